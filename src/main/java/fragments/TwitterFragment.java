/*
 * Shows the user's Twitter timeline in the inherited network list, or a connect view when the
 * session marks Twitter as not connected. When connected, onCreate may first show the cached first
 * page and always requests a fresh first page. onCreateView installs refresh, which asks for items
 * newer than the "since" marker, and load more, which asks for items older than the "until"
 * marker. Both markers come from the Twitter object kept by RequestHandlerService. saveFirstPage
 * caches up to 10 items for loadLast, and the inherited pageLoaded, isPageLoading, mainList and
 * meshCardsAdapter link the steps.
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

public class TwitterFragment extends BaseNetworkFragment{

    /**
     * Defaults for the list header; a formula from getInstance may replace the title and
     * description, while header_avatar is not assigned here and stays null.
     */
    private String header_title = "Twitter";
    private String header_avatar;
    private String header_description = "+twitter +following";

    public TwitterFragment() {
        // Required empty public constructor
    }

    /**
     * The tag filter is attached after the empty constructor, since the fragment keeps its public
     * no-argument constructor.
     */
    public static TwitterFragment getInstance(UnSelectedTags ut){
        TwitterFragment mFragment = new TwitterFragment();
        mFragment.unSelectedTags = ut;

        return mFragment;
    }

    public static TwitterFragment getInstance(UnSelectedTags ut, FormulaObject.Network.Formulas formula){
        TwitterFragment mFragment = new TwitterFragment();
        mFragment.unSelectedTags = ut;

        // A null formula keeps the default title and description.
        if(formula != null) {
            mFragment.header_title = formula.getName();
            mFragment.header_description = formula.getDescription();
        }

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same connection check in onCreateView decides whether the timeline or the connect
        // view is built; when it is false, no request is started.
        if(MidalorApplication.getInstance().getSession().getResponse().getSession_data().isTwitterConnect()){

            // The cache is used only when the tag filter is empty; otherwise the list waits for
            // the network response.
            if(unSelectedTags.size() == 0)
                loadLast();

            // Starting at page 1 with the true flag marks this as a first-page load, as opposed to
            // the false flag that load more passes.
            pageLoaded = 1;
            doRequest(Endpoints.TWITTER_TIMELINE, true, RequestHandlerService.RequestType.TWITTER);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a TabsFragmentActivity, or the cast fails, and this fragment replaces
        // whatever fragmentCommunicator the activity held.
        super.onAttach(activity);
        ((TabsFragmentActivity)getActivity()).fragmentCommunicator = this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        // The early return skips the listener, the header and the initial request, so an
        // unconnected tab never touches mainList.
        if(!MidalorApplication.getInstance().getSession().getResponse().getSession_data().isTwitterConnect()){

            view = constructConnectView(inflater, container);

            return view;

        }
        else
            view = super.onCreateView(inflater, container, savedInstanceState);

        mainList.setOnMListViewListener( new MListView.OnMListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh is ignored while a request is already running.
                if (!isPageLoading) {
                    DateUtils.formatDateTime(getActivity(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);

                    pageLoaded = 1;

                    // When a since marker exists, for example "987", the request is
                    // TWITTER_TIMELINE + "&since=987" for newer items only; without a Twitter
                    // object or marker, the whole first page is fetched.
                    if( (RequestHandlerService.getInstance().getTwitterObject() != null) && (RequestHandlerService.getInstance().getTwitterObject().getSince() != null) ){
                            doRequest(Endpoints.TWITTER_TIMELINE + "&since=" + RequestHandlerService.getInstance().getTwitterObject().getSince(), true, RequestHandlerService.RequestType.TWITTER);
                    }
                    else
                        doRequest(Endpoints.TWITTER_TIMELINE, true, RequestHandlerService.RequestType.TWITTER);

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


                    // With nothing in the adapter, the refreshing indicator is shown so the user
                    // sees the older page being loaded.
                    if(meshCardsAdapter.getCount() == 0)
                        mainList.setRefreshing(true);


                    // The "until" marker of the last Twitter response is the cursor for the older
                    // page; with none yet, load more ends without a request.
                    if (RequestHandlerService.getInstance().getTwitterObject().getUntil() != null)
                        doRequest(Endpoints.TWITTER_TIMELINE + "&until=" + RequestHandlerService.getInstance().getTwitterObject().getUntil(), false, RequestHandlerService.RequestType.TWITTER);
                    else {
                        // No until marker means there is no older page, so the indicator is
                        // cleared and auto-loading is turned off.
                        mainList.setRefreshing(false);
                        mainList.removeAutoLoad();
                    }

                }
            }
        });



        // When the view is rebuilt with an empty adapter and no request in progress, the first
        // page is requested again.
        if(meshCardsAdapter.getCount() == 0 && !isPageLoading) {
        	Log.d("FRED", "uuuuuuuuUUUUUUUUUUUUU ");
            doRequest(Endpoints.TWITTER_TIMELINE, true, RequestHandlerService.RequestType.TWITTER);
        }
        // The header is set on each view build, after the listener is installed.
        setListHeader(header_title, header_description, header_avatar, null, null);
        return view;
    }

    /**
     * Restores the page stored by saveFirstPage. An absent, empty or unparsable entry changes
     * nothing, and a parsed one replaces the adapter contents.
     */
    public void loadLast(){
        String json = Storage.read(context, getString(R.string.lastFirstPageTwitter));

        if(json != null && !json.equals("")){
            Body f = Parser.getTimelineObject(context, json);

            if(f != null && f.getResponse() != null) {
                meshCardsAdapter.clear();
                meshCardsAdapter.addAll(f.getResponse());
            }
        }
    }

    @Override
    public String getCurrentTab() {
        return "Twitter";
    }

    @Override
    public void saveFirstPage() {
        // After the parent class's save, at most 10 Twitter items are cached. An absent or empty
        // list writes nothing, so the older cache survives.
        super.saveFirstPage();

        Gson gson = new Gson();

        if(RequestHandlerService.getInstance().getTwitterObject().getNetw() != null &&
                RequestHandlerService.getInstance().getTwitterObject().getNetworkLimited(10).size() != 0){
            String json = gson.toJson(RequestHandlerService.getInstance().getTwitterObject().getNetworkLimited(10));
            // The {"response": [...]} wrapper gives the Body layout that loadLast parses.
            Storage.store(context, getString(R.string.lastFirstPageTwitter), "{\"response\":" + json + "}");
        }
    }
}
