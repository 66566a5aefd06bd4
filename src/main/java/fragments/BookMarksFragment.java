/*
 * Shows the user's bookmark timeline in the list built by the base network fragment. A cached
 * first page fills the adapter at creation. When the view is built, the list held by the
 * RequestHandlerService singleton replaces that cache if the list exists. Refresh and load-more
 * requests go through doRequest with the bookmark request type. View setup adds an empty-state
 * header and panel when noBookmark is set, and an end-of-list footer when noMoreBookmarks is set.
 * saveFirstPage writes the service's list back to storage in the shape loadLast reads.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import models.timelinenew.Body;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import services.RequestHandlerService;

import utils.AppStrings;
import utils.Parser;
import utils.Storage;

import views.MListView;

import webServices.Endpoints;

public class BookMarksFragment extends BaseNetworkFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cached page goes into the adapter before any network data; onCreateView later
        // overwrites it with the service's list when that list exists.
        loadLast();

        pageLoaded = 1;

        // A request is sent here only when the service already holds a bookmark object whose list
        // is present but empty; a null service, object or list sends nothing.
        if (RequestHandlerService.getInstance() != null
                && RequestHandlerService.getInstance().getBookMarkObject() != null
                && RequestHandlerService.getInstance().getBookMarkObject().getNetw() != null
                && RequestHandlerService.getInstance().getBookMarkObject().getNetw().size() == 0) {
            // Requests passing true here and on refresh carry no cursor; the load-more path passes
            // false and appends an until cursor.
            doRequest(Endpoints.BOOKMARKS_TIMELINE, true, RequestHandlerService.RequestType.BOOKMARK);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registers this fragment as the host activity's fragmentCommunicator, so the host must be a
     * TabsFragmentActivity or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((TabsFragmentActivity) getActivity()).fragmentCommunicator = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d("FRED", "ONCREATEVIEW BOOKMARKS");
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mainList.setOnMListViewListener(new MListView.OnMListViewListener() {
            @Override
            public void onRefresh() {

                Log.d("FRED", "BOOKMARKS: OmnRfresh");
                // A refresh is dropped, and only logged, while a page request is in flight;
                // otherwise the page counter goes back to 1 and the uncursored first page is
                // requested.
                if (isPageLoading)
                    Log.d("FRED", "Bookmarks: is page already laoding");
                else {
                    pageLoaded = 1;
                    doRequest(Endpoints.BOOKMARKS_TIMELINE, true, RequestHandlerService.RequestType.BOOKMARK);
                }

            }

            @Override
            public void onLoadMore() {

                if (!isPageLoading) {
                    DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    if (!isPageLoading) {
                        // With no "until" cursor there is no further page, so load more ends
                        // without a request.
                        if (RequestHandlerService.getInstance().getBookMarkObject().getUntil() != null) {

                            // Example: with until cursor abc the URL becomes BOOKMARKS_TIMELINE
                            // followed by &until=abc, asking for the page after the last one
                            // received.
                            String url = Endpoints.BOOKMARKS_TIMELINE + "&until=" + RequestHandlerService.getInstance().getBookMarkObject().getUntil();
                            doRequest(url, false, RequestHandlerService.RequestType.BOOKMARK);
                            pageLoaded = 99;
                        } else {
                            mainList.setRefreshing(false);
                            mainList.removeAutoLoad();
                        }

                    }
                }
            }
        });

        // Rebuilds the adapter from the service's bookmark list, replacing whatever loadLast put
        // there, but only when the service, the object and the list all exist.
        if (RequestHandlerService.getInstance() != null
                && RequestHandlerService.getInstance().getBookMarkObject() != null
                && RequestHandlerService.getInstance().getBookMarkObject().getNetw() != null) {
            meshCardsAdapter.clear();
            meshCardsAdapter.addAll(RequestHandlerService.getInstance().getBookMarkObject().getNetw());
        }

        // Exclusion runs after the refill so it applies to the fresh contents; with no unselected
        // tags it is skipped.
        if ((unSelectedTags.filterCount() != 0)) {
            meshCardsAdapter.excludeTags(unSelectedTags);
        }
        // If nothing is shown and a request is still in flight, the cached page is put back so the
        // list is not blank while waiting.
        if (meshCardsAdapter.getCount() == 0 && isPageLoading) {
            loadLast();
        }
        // Empty-state branch: the header's notice text and image are set to the bookmark notice,
        // and refreshing and auto-load are stopped. An inflated panel adds a button that sends the
        // user to the read-list categories through the host's ComunicatorInterface.
        if (noBookmark) {

            TextView footer = (TextView) ll_header.findViewById(R.id.txt_notif);
            footer.setText(R.string.bookmarks_noMoreBookmarks);

            ImageView img = (ImageView) ll_header.findViewById(R.id.img_notif);
            img.setImageResource(R.drawable.feedback_bookmarks);

            mainList.getListView().addHeaderView(ll_header);

            mainList.setRefreshing(false);
            mainList.removeAutoLoad();

            View feedback = getActivity().getLayoutInflater().inflate(R.layout.bookmarks_empty, null);
            feedback.findViewById(R.id.btn_go2content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ComunicatorInterface) context).go2readlistCategories();
                }
            });
            feedbackView.addView(feedback);
            feedbackView.setVisibility(View.VISIBLE);

            ((ComunicatorInterface) context).hideTagIcon();
        } else {
            mainList.setRefreshing(false);
        }

        // At the end of the bookmarks, the same notice layout is added as a footer and auto-load
        // is removed.
        if (noMoreBookmarks) {
            TextView footer = (TextView) ll_footer.findViewById(R.id.txt_notif);
            footer.setText(AppStrings.get(R.string.no_more_bookmarks));

            ImageView img = (ImageView) ll_footer.findViewById(R.id.img_notif);
            img.setImageResource(R.drawable.feedback_bookmarks);

            mainList.getListView().addFooterView(ll_footer);
            mainList.setRefreshing(false);

            mainList.removeAutoLoad();
        }

        // Any card in the adapter removes the empty-state header again, so the header stays only
        // while the adapter is empty.
        if (meshCardsAdapter.getCount() != 0) {

            mainList.getListView().removeHeaderView(ll_header);
        }


        ((ComunicatorInterface) getActivity()).setContentType(TabsFragmentActivity.TabType.BOOKMARKS);
        ((ComunicatorInterface) context).setTopbarContext(AppStrings.get(R.string.left_drawer_bookmarks), R.drawable.sidebar_left_bookmarks);
        ((ComunicatorInterface) context).setContentType(TabsFragmentActivity.TabType.BOOKMARKS);
        return v;
    }

    @Override
    public String getCurrentTab() {
        return "BOOKMARK";
    }


    /**
     * Restores the last saved first page. A null or empty stored string, a null parse, or a body
     * without a response list leaves the adapter untouched; otherwise the adapter's contents are
     * replaced.
     */
    public void loadLast() {
        String response = Storage.read(context, getString(R.string.lastFirstPageBookmarks));
        if (response != null) {
            if (!response.equals("")) {
                final Body f = Parser.getTimelineObject(context, response);
                if (f != null) {
                    if (f.getResponse() != null) {
                        meshCardsAdapter.clear();
                        meshCardsAdapter.addAll(f.getResponse());
                    }
                }
            }
        }
    }


    @Override
    public void saveFirstPage() {
        super.saveFirstPage();

        Gson gson = new Gson();

        // Only a null list is skipped; an empty list is still written, so an emptied bookmark list
        // replaces the older cache with an empty one.
        if (RequestHandlerService.getInstance().getBookMarkObject().getNetw() != null) {

            // The list from getNetworkLimited(10) is wrapped as {"response": [...]}, the shape
            // loadLast parses back into a Body whose getResponse yields the cards.
            String json = gson.toJson(RequestHandlerService.getInstance().getBookMarkObject().getNetworkLimited(10));
            try {
                Storage.store(context, getString(R.string.lastFirstPageBookmarks), "{\"response\":" + json + "}");
                Log.d("FRED", "Saved");
            } catch (IllegalStateException e) {
                Log.d("ERROR", "Combo: saveFirstPage: " + e.getMessage());
            }
        }

    }
}
