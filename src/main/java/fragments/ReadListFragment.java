/*
 * Shows the timeline of one read list, which reaches the fragment through getInstance and is held
 * both in the shared static item and in the per-instance readListItem. onSaveInstanceState stores
 * readListItem in the bundle so that onCreate can restore both fields before it requests the first
 * page from the item's formula URL. onCreateView copies readListItem back into item, so the
 * refresh and load-more listeners, the top bar and the header all use this fragment's list.
 * loadLast and saveFirstPage work on the bookmarks cache key and on the bookmark object in
 * RequestHandlerService.
 */
package fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import models.explore.ReadList;
import models.timelinenew.Body;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import services.RequestHandlerService;

import utils.Parser;
import utils.Storage;

import views.MListView;

public class ReadListFragment extends BaseNetworkFragment {

    /**
     * The read list last put on screen, which the pager pages; each instance keeps its own in
     * readListItem and puts it back here when its view is built again.
     */
    public static ReadList.ReadListItem item;
    /**
     * Keeps this instance's list so that it can be put back into the shared field and saved in the
     * bundle.
     */
    private ReadList.ReadListItem readListItem;

    public ReadListFragment() {
        // Required empty public constructor
    }

    /**
     * The shared field is set as well as the instance field, so the onCreate that follows requests
     * this list.
     */
    public static ReadListFragment getInstance(ReadList.ReadListItem item) {
        ReadListFragment mFragment = new ReadListFragment();
        ReadListFragment.item = item;
        mFragment.readListItem = item;

        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        pageLoaded = 1;

        // After recreation the shared field may no longer hold this fragment's list, so both
        // fields are reloaded from the bundle before the request below.
        if(savedInstanceState != null){
            item = (ReadList.ReadListItem)savedInstanceState.getSerializable("item");
            readListItem = item;
        }

        // The request reads the shared field, so it targets whichever list was set last by
        // getInstance or the restore above.
        doRequest(item.generateFormulaURL(), true, RequestHandlerService.RequestType.READLIST);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the "item" key that onCreate reads back.
        outState.putSerializable("item", readListItem);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ((TabsFragmentActivity)getActivity()).fragmentCommunicator = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Resetting the shared field matters when several of these fragments exist: without it,
        // the listeners and top bar would act on the list of whichever fragment was created last.
        item = readListItem;

        mainList.setOnMListViewListener( new MListView.OnMListViewListener() {

            @Override
            public void onRefresh() {
                if (!isPageLoading) {


                    pageLoaded = 1;

                    // A refresh here has no since marker and reloads the whole first page from the
                    // formula URL.
                    doRequest(item.generateFormulaURL(), true, RequestHandlerService.RequestType.READLIST);
                }
            }

            @Override
            public void onLoadMore() {
                if (!isPageLoading) {

                    if(!isPageLoading) {
                        // Paging stops, ending this load more, while there is no "until" marker.
                        if (RequestHandlerService.getInstance().getReadListObject().getUntil() != null) {
                            // With an until marker of "abc", the request is the formula URL +
                            // "&until=abc", the page older than the last one received.
                            String mRequest = item.generateFormulaURL() + "&until="+RequestHandlerService.getInstance().getReadListObject().getUntil();
                            doRequest(mRequest, false, RequestHandlerService.RequestType.READLIST);
                            pageLoaded = 99;
                        } else {
                            // With no until marker there is no older page, so the indicator is
                            // cleared and auto-loading is removed.
                            mainList.setRefreshing(false);
                            mainList.removeAutoLoad();
                        }
                    }

                }
            }
        });

        ((ComunicatorInterface) context).setTopbarContext(item.getName(), item.getAvatar());
        ((ComunicatorInterface) context).setContentType(TabsFragmentActivity.TabType.READLIST_ITEM);

        // Any exception from the item's getters or from setListHeader is printed, and the view is
        // still returned without a header.
        try {
            setListHeader(item.getName(), item.getDescription(), item.getCover(), item.getOwner(), item.getActions());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public String getCurrentTab() {
        return "readlist";
    }

    public void loadLast() {
        // Reads the bookmarks key, the same key that saveFirstPage writes. A missing, empty or
        // unparsable entry leaves the adapter untouched.
        String json = Storage.read(context, getString(R.string.lastFirstPageBookmarks));

        if (json != null && !json.equals("")) {
            Body b = Parser.getTimelineObject(context, json);

            if (b != null && b.getResponse() != null) {
                meshCardsAdapter.clear();
                meshCardsAdapter.addAll(b.getResponse());
            }
        }
    }

    @Override
    public void saveFirstPage() {
        super.saveFirstPage();

        Gson gson = new Gson();

        // Takes up to 10 items from the bookmark object. If there is no list or it is empty,
        // nothing is stored.
        if (RequestHandlerService.getInstance().getBookMarkObject().getNetw() != null &&
                RequestHandlerService.getInstance().getBookMarkObject().getNetworkLimited(10).size() != 0) {
            String json = gson.toJson(RequestHandlerService.getInstance().getBookMarkObject().getNetworkLimited(10));

            try {
                // The {"response": [...]} wrapper matches the Body shape that loadLast parses. An
                // IllegalStateException here is only logged, leaving the earlier cache in place.
                Storage.store(context, getString(R.string.lastFirstPageBookmarks), "{\"response\":" + json + "}");
                Log.d("FRED", "Saved");
            } catch (IllegalStateException e) {
                Log.d("ERROR", "Combo: saveFirstPage: " + e.getMessage());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
