/*
 * Shows the Facebook timeline under a list header whose title and description are fixed defaults
 * or come from a formula. At creation it may restore the cached first page, then it always
 * requests the first page. Refresh asks only for newer items when the service's Facebook object
 * has a since cursor, and load-more asks for older items with its until cursor. saveFirstPage
 * caches the service's list for the next loadLast.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import models.misc.FormulaObject;
import models.timelinenew.Body;

import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import services.RequestHandlerService;

import utils.Parser;
import utils.Storage;

import views.MListView;

import webServices.Endpoints;

public class FacebookFragment extends BaseNetworkFragment {
    private String header_avatar = null;
    private String header_title = "Facebook";
    private String header_description = "+facebook +friends +pages";

    public static FacebookFragment getInstance(UnSelectedTags ut) {

        FacebookFragment fragment = new FacebookFragment();
        fragment.unSelectedTags = ut;

        return fragment;

    }

    /**
     * A null formula keeps the default title and description; the avatar is never assigned and
     * stays null.
     */
    public static FacebookFragment getInstance(UnSelectedTags ut, FormulaObject.Network.Formulas formula) {

        FacebookFragment fragment = new FacebookFragment();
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

        // The cache is restored only when no tags are unselected, so a filtered session starts
        // from the network request alone.
        if (unSelectedTags.size() == 0) {
            loadLast();

        }

        pageLoaded = 1;
        doRequest(Endpoints.FACEBOOK_TIMELINE, true, RequestHandlerService.RequestType.FACEBOOK);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((TabsFragmentActivity) getActivity()).fragmentCommunicator = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mainList.setOnMListViewListener(new MListView.OnMListViewListener() {
            @Override
            public void onRefresh() {
                if (!isPageLoading) {
                    pageLoaded = 1;
                    // Example: since cursor abc requests FACEBOOK_TIMELINE&since=abc; with no
                    // object or no cursor the plain first page is fetched.
                    if (RequestHandlerService.getInstance().getFacebookObject() != null
                            && RequestHandlerService.getInstance().getFacebookObject().getSince()!=null) {
                        doRequest(Endpoints.FACEBOOK_TIMELINE + "&since=" + RequestHandlerService.getInstance().getFacebookObject().getSince(), true, RequestHandlerService.RequestType.FACEBOOK);
                    } else {
                        doRequest(Endpoints.FACEBOOK_TIMELINE, true, RequestHandlerService.RequestType.FACEBOOK);
                    }

                }
            }

            @Override
            public void onLoadMore() {

                if (!isPageLoading) {

                    // An empty list shows the refresh spinner while the older page loads.
                    if (meshCardsAdapter.getCount() == 0) mainList.setRefreshing(true);
                    String until = RequestHandlerService.getInstance().getFacebookObject().getUntil();
                    // Unlike the bookmark and Feedly lists, a missing until cursor still sends a
                    // request, with an empty until value.
                    doRequest(Endpoints.FACEBOOK_TIMELINE + "&until=" + (until == null ? "" : until), false, RequestHandlerService.RequestType.FACEBOOK);
                }
            }
        });

        setListHeader(header_title, header_description, header_avatar, null, null);

        return v;
    }

    @Override
    public String getCurrentTab() {
        return "Facebook";
    }

    /**
     * Applies the same restore rules as the other feeds under the Facebook key: missing, empty or
     * null-parsing data leaves the adapter as it was.
     */
    public void loadLast() {
        String response = Storage.read(context, getString(R.string.lastFirstPageFacebook));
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
        // Nothing is written when the limited list is empty, so an empty response keeps the
        // previous cache.
        if (RequestHandlerService.getInstance().getFacebookObject().getNetw() != null
                &&RequestHandlerService.getInstance().getFacebookObject().getNetworkLimited(10).size()!=0) {

            String json = gson.toJson(RequestHandlerService.getInstance().getFacebookObject().getNetworkLimited(10));
            try {
                // Uses the same {"response": [...]} wrapping that loadLast parses; an
                // IllegalStateException from storage is only logged.
                Storage.store(context, getString(R.string.lastFirstPageFacebook), "{\"response\":" + json + "}");
            } catch (IllegalStateException e) {
                Log.d("ERROR", "Combo: saveFirstPage: " + e.getMessage());
            }
        }
    }

}
