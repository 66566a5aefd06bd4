/*
 * A ReadListFragment variant that lists the user's favourite readlists from the favourites
 * endpoint. onViewCreated reuses items the fragment already holds, or fetches them through
 * getReadLists. Both paths fill the inherited adapter. They then show either an empty-state view
 * in feedbackView or a list footer, and both lead to the categories screen through the host's
 * ComunicatorInterface. The code relies on views from the superclass (listview, progressbar,
 * errorLayout, tv_title, img_cover) and on the host activity implementing ComunicatorInterface.
 */
package readlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.explore.ReadList;
import models.explore.RealistCategories;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import utils.AppStrings;

import webServices.Endpoints;
import webServices.GenericGSON;

public class FavoriteReadlistsFragment extends ReadListFragment {
    /**
     * Set in both onCreate and onCreateView, and cast to Activity and to ComunicatorInterface
     * wherever it is used.
     */
    private Context context;
    /**
     * Container for the empty-state view; it is assigned in onCreateView and stays hidden until a
     * load returns no entries.
     */
    FrameLayout feedbackView;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("KIRA", "FAVORITE: On CreateView");
        // The superclass creates tv_title and img_cover, so this call must run before they are
        // used below.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        context = getActivity();
        tv_title.setText("Feeds ao seu gosto");
        Picasso.with(context).load(R.drawable.formulas_favoritas_header).into(img_cover);
        feedbackView = (FrameLayout) v.findViewById(R.id.feedbackview);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("KIRA", "FAVORITE: On Create");
        context = getActivity();
    }

    @Override
    public void getReadLists() {
        // The response callback replaces the adapter contents and decides between the empty-state
        // view and the footer.
        GenericGSON.getObject(Endpoints.FAVORITE_FORMULAS, ReadList.class, new GenericGSON.GsonResponseInterface() {
            @Override
            public void onSuccess(Object object) {
                // Clearing first keeps a retry or reload from duplicating entries.
                FavoriteReadlistsFragment.this.adapter.clear();
                if (object != null && ((ReadList) object).getResponse() != null) {
                    // items keeps its own copy of the response so that a later onViewCreated on
                    // this instance can rebuild the list through inflateItems without a request.
                    items = new ArrayList<>();
                    items.addAll(((ReadList) object).getResponse());
                    adapter.addAll(((ReadList) object).getResponse());
                    adapter.notifyDataSetChanged();
                    if (adapter.getCount() == 0) {
                        // getActivity() can return null once the fragment is detached; any
                        // exception here is dropped, and the empty-state view is then not shown.
                        try {
                            View v = getActivity().getLayoutInflater().inflate(R.layout.readlist_favorite_empty, null);
                            v.findViewById(R.id.btn_go2content).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((ComunicatorInterface) context).go2readlistCategories();
                                }
                            });
                            feedbackView.addView(v);
                            feedbackView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }

                    } else {
                        // A non-empty list gets a footer row that opens the readlist categories.
                        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.readlist_favorite_add_item, null);
                        v.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((ComunicatorInterface) context).go2readlistCategories();

                            }
                        });
                        listview.addFooterView(v);
                    }
                } else {
                    // A null response or a null list is handled as a failure; the return skips the
                    // visibility changes below because onFailure sets its own.
                    onFailure(null);
                    return;
                }
                progressbar.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String error) {
                // The error layout replaces both the spinner and the list until the user retries.
                errorLayout.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                listview.setVisibility(View.GONE);
                ImageButton retry = (ImageButton) errorLayout.findViewById(R.id.btn_tryAgain);
                // Each failure sets the listener again, and setOnClickListener replaces the old
                // one, so only one retry handler is active.
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressbar.setVisibility(View.VISIBLE);
                        errorLayout.setVisibility(View.GONE);
                        // A retry re-runs the whole request, and that request clears the adapter
                        // again before filling it.
                        getReadLists();
                    }
                });
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mReadList is inherited; it is restored only when there is a saved state.
        if (savedInstanceState != null)
            mReadList = (RealistCategories.ReadListItem) savedInstanceState.getSerializable("readlist");
        // items survives view recreation on the same instance, so the list is rebuilt without a
        // new request; otherwise the favourites are fetched.
        if (items != null) {
            inflateItems();
        } else {
            getReadLists();
        }

        ((ComunicatorInterface) context).setTopbarContext(AppStrings.get(R.string.left_drawer_favorite), R.drawable.sidebar_left_meusinteresses);
        ((ComunicatorInterface) context).hideTagIcon();
        ((ComunicatorInterface) context).setContentType(TabsFragmentActivity.TabType.FAVORITE);
    }

    /**
     * Shows the list before choosing between the empty-state view and the footer, in contrast to
     * the network path; an exception here is printed rather than dropped.
     */
    @Override
    public void inflateItems() {
        Log.d("KIRA", "BILO");
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
        progressbar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        if (adapter.getCount() == 0) {
            try {
                View v = getActivity().getLayoutInflater().inflate(R.layout.readlist_favorite_empty, null);
                v.findViewById(R.id.btn_go2content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ComunicatorInterface) context).go2readlistCategories();
                    }
                });
                feedbackView.addView(v);
                feedbackView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("KIRA", "BILO 1 ");
            View v = ((Activity) context).getLayoutInflater().inflate(R.layout.readlist_favorite_add_item, null);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((ComunicatorInterface) context).go2readlistCategories();
                }
            });
            listview.addFooterView(v);
        }
    }
}
