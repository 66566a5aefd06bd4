/*
 * Shows the Feedly (RSS) timeline, but only when the session reports a Feedly connection.
 * Otherwise the view is the connect screen from constructConnectView and this class sends no
 * request. When connected, it restores the cached first page if no tags are unselected, requests
 * the first page, and wires refresh to the RSS object's since cursor and load-more to its until
 * cursor. Building the view with an empty adapter and no request in flight asks for the first page
 * again. saveFirstPage caches the service's RSS list under its own key.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import models.misc.FormulaObject;
import models.timelinenew.Body;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import services.RequestHandlerService;

import utils.Parser;
import utils.Storage;

import views.MListView;

import webServices.Endpoints;

public class FeedlyFragment extends BaseNetworkFragment {

    private String header_avatar = null;
    private String header_title = "Feedly";
    private String header_description = "All your tags";

    public static FeedlyFragment getInstance(UnSelectedTags ut) {

        FeedlyFragment fragment = new FeedlyFragment();
        fragment.unSelectedTags = ut;

        return fragment;

    }

    /**
     * A null formula keeps the Feedly defaults; the avatar always stays null.
     */
    public static FeedlyFragment getInstance(UnSelectedTags ut, FormulaObject.Network.Formulas formula) {

        FeedlyFragment fragment = new FeedlyFragment();
        fragment.unSelectedTags = ut;
        if (formula != null) {
            fragment.header_title = formula.getName();
            fragment.header_description = formula.getDescription();
        }

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The session chain is read without null checks, so the session and its data must exist
        // before this fragment is created.
        if (MidalorApplication.getInstance().getSession().getResponse().getSession_data().isFeedlyConnect()) {

            if (unSelectedTags.size() == 0) {
                loadLast();

            }

            pageLoaded = 1;
            doRequest(Endpoints.FEEDLY_TIMELINE, true, RequestHandlerService.RequestType.RSS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((TabsFragmentActivity) getActivity()).fragmentCommunicator = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;

        // The connection is checked again here, so a change between onCreate and view creation
        // changes which view is shown; without a connection mainList gets no listener and no
        // header.
        if (!MidalorApplication.getInstance().getSession().getResponse().getSession_data().isFeedlyConnect()) {
            v = constructConnectView(inflater, container);
        } else {
            v = super.onCreateView(inflater, container, savedInstanceState);

            mainList.setOnMListViewListener(new MListView.OnMListViewListener() {
                @Override
                public void onRefresh() {
                    DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    pageLoaded = 1;
                    // Example: since cursor abc requests FEEDLY_TIMELINE&since=abc; without an RSS
                    // object or cursor the plain first page is fetched.
                    if (RequestHandlerService.getInstance().getRssObject() != null
                            && RequestHandlerService.getInstance().getRssObject().getSince()!=null) {

                        doRequest(Endpoints.FEEDLY_TIMELINE+"&since="+RequestHandlerService.getInstance().getRssObject().getSince(), true, RequestHandlerService.RequestType.RSS);
                    }else{
                        doRequest(Endpoints.FEEDLY_TIMELINE, true, RequestHandlerService.RequestType.RSS);

                    }
                }

                @Override
                public void onLoadMore() {
                    DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                    // The spinner is turned on for an empty list before the loading check, so it
                    // also shows while a request is already running.
                    if (meshCardsAdapter.getCount() == 0) mainList.setRefreshing(true);

                    if (!isPageLoading) {
                        if (RequestHandlerService.getInstance().getRssObject().getUntil()!=null) {
                            doRequest(Endpoints.FEEDLY_TIMELINE+"&until="+RequestHandlerService.getInstance().getRssObject().getUntil(), false, RequestHandlerService.RequestType.RSS);
                            pageLoaded = 99;
                        } else {
                            // No cursor yet: load more ends without a request.
                            mainList.setRefreshing(false);
                            mainList.removeAutoLoad();
                        }

                    }
                }
            });

            // An empty adapter with no request in flight triggers a new uncursored first-page
            // request each time the view is built.
            if (meshCardsAdapter.getCount() == 0 && !isPageLoading) {
                Log.d("FRED", "uuuuuuuuUUUUUUUUUUUUU ");
                doRequest(Endpoints.FEEDLY_TIMELINE, true, RequestHandlerService.RequestType.RSS);
            }

            setListHeader(header_title, header_description, header_avatar, null, null);
        }


        return v;
    }

    @Override
    public void saveFirstPage() {
        Log.d("FRED", "Try to save first page");
        super.saveFirstPage();
        Gson gson = new Gson();

        // Only a non-empty limited list is saved, so an empty response keeps the earlier cache;
        // unlike the other feeds, an IllegalStateException from Storage.store is not caught here.
        if (RequestHandlerService.getInstance().getRssObject().getNetw() != null
                && RequestHandlerService.getInstance().getRssObject().getNetworkLimited(10).size() != 0) {
            String json = gson.toJson(RequestHandlerService.getInstance().getRssObject().getNetworkLimited(10));
            Storage.store(context, getString(R.string.lastFirstPageRSS), "{\"response\":" + json + "}");
        }
    }

    @Override
    public String getCurrentTab() {
        return "RSS";
    }

    /**
     * Restores the cached RSS page with the same rules: null, empty or null-parsing data leaves
     * the adapter unchanged.
     */
    public void loadLast() {
        String response = Storage.read(context, getString(R.string.lastFirstPageRSS));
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
}
