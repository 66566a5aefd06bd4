/*
 * Shows the user's LinkedIn timeline in the list that this class inherits, or a connect view when
 * the session reports LinkedIn as not connected. When connected, onCreate may first fill the
 * adapter from the cached first page and then requests the first page. onCreateView then wires
 * refresh to fetch newer items using the "since" marker and load more to fetch older ones using
 * the "until" marker. Both markers come from the LinkedIn object held by RequestHandlerService.
 * saveFirstPage writes up to 10 items in the shape that loadLast parses back, and the inherited
 * pageLoaded, isPageLoading, mainList and meshCardsAdapter carry state between these calls.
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

public class LinkedInFragment extends BaseNetworkFragment {

    /**
     * The header defaults are passed to setListHeader unless a formula replaces the title and
     * description; header_avatar is not assigned in this class, so it reaches setListHeader as
     * null.
     */
    private String header_title = "LinkedIn";
    private String header_avatar;
    private String header_description = "+linkedin +connections +company";

    public LinkedInFragment() {
        // Required empty public constructor
    }

    /**
     * The fields are set after the empty constructor runs, so the tag filter arrives through this
     * factory rather than through constructor arguments.
     */
    public static LinkedInFragment getInstance(UnSelectedTags ut) {
        LinkedInFragment mFragment = new LinkedInFragment();
        mFragment.unSelectedTags = ut;
        return mFragment;
    }

    public static LinkedInFragment getInstance(UnSelectedTags ut, FormulaObject.Network.Formulas formula){
        LinkedInFragment mFragment = new LinkedInFragment();
        mFragment.unSelectedTags = ut;

        // With a null formula the default title and description are kept.
        if(formula != null) {
            mFragment.header_title = formula.getName();
            mFragment.header_description = formula.getDescription();
        }

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This session check must agree with the one in onCreateView: when it is false, no request
        // is made here and the view is the connect view.
        if (MidalorApplication.getInstance().getSession().getResponse().getSession_data().isLinkedinConnect()) {

            // The cached page is shown only when no tag is unselected; with any unselected tag the
            // list stays empty until the request returns.
            if(unSelectedTags.size() == 0)
                loadLast();

            // pageLoaded is reset to 1 for a first-page load; the true flag is the one used for
            // first-page and refresh requests, and false is used only for load more.
            pageLoaded = 1;
            doRequest(Endpoints.LINKEDIN_TIMELINE, true, RequestHandlerService.RequestType.LINKEDIN);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires a TabsFragmentActivity host, and the last fragment attached becomes
        // the activity's fragmentCommunicator.
        super.onAttach(activity);

        ((TabsFragmentActivity)getActivity()).fragmentCommunicator = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        // Returning early leaves mainList without a listener and skips the header and the request
        // below.
        if(!MidalorApplication.getInstance().getSession().getResponse().getSession_data().isLinkedinConnect()){
            view = constructConnectView(inflater, container);
            return view;
        }
        else
            view = super.onCreateView(inflater, container, savedInstanceState);

        mainList.setOnMListViewListener( new MListView.OnMListViewListener() {

            @Override
            public void onRefresh() {
                // The isPageLoading guard keeps a refresh from starting while another request is
                // running.
                if (!isPageLoading) {
                    DateUtils.formatDateTime(getActivity(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    pageLoaded = 1;

                    // With a since marker of, say, "123", the URL becomes LINKEDIN_TIMELINE +
                    // "&since=123", so only newer items are requested; the "&" joins it to a query
                    // already in the endpoint.
                    if( (RequestHandlerService.getInstance().getLinkedInObject() != null) && (RequestHandlerService.getInstance().getLinkedInObject().getSince() != null) ){
                            doRequest(Endpoints.LINKEDIN_TIMELINE + "&since=" + RequestHandlerService.getInstance().getLinkedInObject().getSince(), true, RequestHandlerService.RequestType.LINKEDIN);
                    }
                    else
                        doRequest(Endpoints.LINKEDIN_TIMELINE, true, RequestHandlerService.RequestType.LINKEDIN);

                }
            }

            @Override
            public void onLoadMore() {
                if (!isPageLoading) {

                    DateUtils.formatDateTime(getActivity(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);


                    // An empty list shows the refreshing indicator while the older page loads.
                    if(meshCardsAdapter.getCount() == 0)
                        mainList.setRefreshing(true);

                    // Paging continues from the "until" marker of the last LinkedIn response. With
                    // none yet, load more ends without a request.
                    if (RequestHandlerService.getInstance().getLinkedInObject().getUntil() != null)
                        doRequest(Endpoints.LINKEDIN_TIMELINE + "&until=" + RequestHandlerService.getInstance().getLinkedInObject().getUntil(), false, RequestHandlerService.RequestType.LINKEDIN);
                    else {
                        // removeAutoLoad stops the list from triggering further load-more calls
                        // once there is no older page to ask for.
                        mainList.setRefreshing(false);
                        mainList.removeAutoLoad();
                    }
                }
            }
        });

        // The first page is fetched when the view is rebuilt with nothing shown and no request
        // running.
        if(meshCardsAdapter.getCount() == 0 && !isPageLoading) {
        	Log.d("FRED", "uuuuuuuuUUUUUUUUUUUUU ");
            doRequest(Endpoints.LINKEDIN_TIMELINE, true, RequestHandlerService.RequestType.LINKEDIN);
        }
        setListHeader(header_title, header_description, header_avatar, null, null);
        return view;
    }

    /**
     * Reads the cache written by saveFirstPage. A missing, empty or unparsable entry leaves the
     * adapter as it is, and a parsed page replaces its contents.
     */
    public void loadLast(){
        String json = Storage.read(context, getString(R.string.lastFirstPageLinkedIn));
        
        if(json != null && !json.equals("")) {
            Body f = Parser.getTimelineObject(context, json);

            if(f != null && f.getResponse() != null) {
                meshCardsAdapter.clear();
                meshCardsAdapter.addAll(f.getResponse());
            }
        }
    }

    @Override
    public String getCurrentTab() {
        return "LinkedIn";
    }

    @Override
    public void saveFirstPage() {
        // Up to 10 items are stored after the parent class's save. If there is no network list or
        // it is empty, nothing is written and the previous cache stays.
        super.saveFirstPage();

        Gson gson = new Gson();

        if (RequestHandlerService.getInstance().getLinkedInObject().getNetw() != null &&
                RequestHandlerService.getInstance().getLinkedInObject().getNetworkLimited(10).size() != 0) {
            String json = gson.toJson(RequestHandlerService.getInstance().getLinkedInObject().getNetworkLimited(10));
            // Wrapping the array as {"response": [...]} gives the Body shape that loadLast hands
            // to Parser.getTimelineObject.
            Storage.store(context, getString(R.string.lastFirstPageLinkedIn), "{\"response\":" + json + "}");
        }
    }
}
