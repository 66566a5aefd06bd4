/*
 * Shows readlist categories in a grid whose column count depends on screen size and density. The
 * data comes from a cache in MidalorApplication, from the saved instance state, or from the
 * categories endpoint. A network load stores its result both in rc, which is saved with the
 * instance state, and in the application cache. Pull-to-refresh and a GCM flag checked in onResume
 * force a network reload. onViewCreated points the host's top bar at this screen and may prompt
 * for an app rating.
 */
package readlist;

import adapters.ReadlistCategoriesAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import gcm.GCMUpdateStates;

import models.explore.RealistCategories;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.MainFragmentsAnimations;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import notifications.AppRater;

import utils.AppStrings;
import utils.ScreenQualifier;

import views.MySwipeRefreshLayout;

import webServices.Endpoints;
import webServices.GenericGSON;

public class ReadListCategoriesFragment extends MainFragmentsAnimations {
    private Context context;
    @InjectView(R.id.my_recycler_view)
    RecyclerView recyclerView;
    /**
     * Created with null data and filled later through updateAdapter.
     */
    ReadlistCategoriesAdapter adapter;
    @InjectView(R.id.progressBar1)
    ProgressBar progressbar;
    /**
     * Set only from the saved state or by a successful network load; serving from the application
     * cache leaves it unchanged.
     */
    RealistCategories rc;
    @InjectView(R.id.refreshlayout)
    MySwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so a reload that fails is not retried on the next
        // resume.
        if (GCMUpdateStates.getInstance().isCategoriesNeedUpdate()) {
            GCMUpdateStates.getInstance().setCategoriesNeedUpdate(false);
            // refreshLayout is injected in onCreateView, which has already run by the time
            // onResume is called.
            refreshLayout.setRefreshing(true);
            getCategories(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.readlist_categories_layout, null);
        // Injection must come before any use of recyclerView, progressbar or refreshLayout below.
        ButterKnife.inject(this, v);
        recyclerView.setHasFixedSize(true);
        int nCols = calcNumberOfCols();
        recyclerView.setLayoutManager(new GridLayoutManager(context, nCols));
        adapter = new ReadlistCategoriesAdapter(context, null);
        recyclerView.setAdapter(adapter);
        if (savedInstanceState != null)
            rc = (RealistCategories) savedInstanceState.getSerializable("readlist_categories");
        // Without restored data, the categories come from the cache or the network, and the
        // progress bar stays visible until loadCategories hides it.
        if (rc == null)
            getCategories(false);
        else {
            adapter.updateAdapter(rc.getResponse());
            progressbar.setVisibility(View.GONE);
        }
        // A user refresh always passes force, which bypasses the application cache.
        refreshLayout.setCallback(new MySwipeRefreshLayout.OnMListViewListener() {
            @Override
            public void onRefresh() {
                getCategories(true);

            }
        });
        return v;
    }

    /**
     * SMALL gives 2 columns and LARGE gives 3. NORMAL gives 2, or 3 at XXHIGH and XXXHIGH density.
     * XLARGE gives 3 at LOW, MEDIUM and UNKNOWN density and 4 at HIGH and above. Any other size
     * gives 2. For example, a NORMAL screen at XXHIGH density gets 3 columns.
     */
    public int calcNumberOfCols() {
        int nCols = 3;
        ScreenQualifier.SizeQualifier sizeQualifier = ScreenQualifier.getSizeQualifier(context);
        ScreenQualifier.DensityQualifier densityQualifier = ScreenQualifier.getDensityQualifier(context);
        switch (sizeQualifier) {
            case SMALL:
                nCols = 2;
                break;
            case NORMAL:
                switch (densityQualifier) {
                    case LOW:
                    case MEDIUM:
                        nCols = 2;
                        break;
                    case HIGH:
                        nCols = 2;
                        break;
                    case XHIGH:
                        nCols = 2;
                        break;
                    case XXHIGH:
                        nCols = 3;
                        break;
                    case XXXHIGH:
                        nCols = 3;
                        break;
                    case UNKNOWN:
                        nCols = 2;
                        break;
                }
                break;
            case LARGE:
                nCols = 3;
                break;
            case XLARGE:
                switch (densityQualifier) {
                    case LOW:
                    case MEDIUM:
                        nCols = 3;
                        break;
                    case HIGH:
                        nCols = 4;
                        break;
                    case XHIGH:
                        nCols = 4;
                        break;
                    case XXHIGH:
                        nCols = 4;
                        break;
                    case XXXHIGH:
                        nCols = 4;
                        break;
                    case UNKNOWN:
                        nCols = 3;
                        break;
                }
                break;
            default:
                nCols = 2;
                break;
        }
        return nCols;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // rc may be null when the categories came from the cache or have not loaded yet; on
        // restore, onCreateView then falls back to getCategories(false).
        outState.putSerializable("readlist_categories", rc);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ComunicatorInterface) context).setTopbarContext(AppStrings.get(R.string.left_drawer_explore), null);
        ((ComunicatorInterface) context).setContentType(TabsFragmentActivity.TabType.READLIST_CATEGORIE);
        ((ComunicatorInterface) context).hideTagIcon();
        // Runs each time the view is created; whether the rating prompt actually appears is up to
        // AppRater.
        AppRater.tryLaunch(context);
    }

    public void getCategories(boolean force) {
        // Without force, any cached categories are used and no request is made.
        RealistCategories explore = MidalorApplication.getInstance().getExplore();
        if (explore != null && !force) {
            loadCategories(explore);
        } else {

            GenericGSON.getObject(Endpoints.FORMULAS_CATEGORIES, RealistCategories.class, new GenericGSON.GsonResponseInterface() {
                @Override
                public void onSuccess(Object object) {
                    // A null result is handled as a failure and keeps the saved categories.
                    if (object != null) {
                        rc = (RealistCategories) object;
                        MidalorApplication.getInstance().setExplore(rc);
                        loadCategories(rc);
                        // The refresh indicator is stopped only after the grid has been updated.
                        refreshLayout.setRefreshing(false);
                    } else
                        onFailure(null);

                }

                @Override
                public void onFailure(String error) {
                    // A failure only stops the refresh indicator, so on a first load the progress
                    // bar stays up and the grid stays empty.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Needs the adapter created in onCreateView, so it must not run before the view exists.
     */
    private void loadCategories(RealistCategories categories) {
        adapter.updateAdapter(categories.getResponse());
        adapter.notifyDataSetChanged();
        progressbar.setVisibility(View.GONE);
    }
}
