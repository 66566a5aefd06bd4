/*
 * Shows the timeline of one entity on one network, identified by a network and uid pair that
 * getInstance sets directly on the new fragment. onCreate restores that pair after recreation,
 * builds the master-timeline URL from it and requests the first page at once. Refresh repeats that
 * request, and load-more appends the entity object's until cursor. The name and avatar feed only
 * the top bar.
 */
package fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.TabsFragmentActivity;

import services.RequestHandlerService;

import views.MListView;

import webServices.Endpoints;

@SuppressLint("ValidFragment")
public class EntityFragment extends BaseNetworkFragment {
    private String u_avatar, uid, u_network, u_name;
    private String url;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("DEBUG", "ai");

        context = getActivity();

        // onSaveInstanceState saves only network and uid, so only those two are restored; on a
        // fresh create the values set by getInstance stay in place.
        if (savedInstanceState != null) {

            this.u_network = savedInstanceState.getString("u_network");
            this.uid = savedInstanceState.getString("uid");
        }

        Log.d("FRED", "EntityFragment: " + u_network + " - " + uid);

        // Example: network twitter and uid 42 give MASTER_TIMELINE?source=twitter&entity=42; a
        // null field is concatenated as the text null.
        url = Endpoints.MASTER_TIMELINE + "?source=" + u_network + "&entity=" + uid;
        // The counter starts at 0 here, where the other feeds use 1, and refresh resets it to 0
        // again.
        pageLoaded = 0;
        doRequest(url, true, RequestHandlerService.RequestType.ENTITY);
    }

    public EntityFragment() {
        // Required empty public constructor
    }

    public static EntityFragment getInstance(String network, String uid, String avatar, String uname) {
        EntityFragment fragment = new EntityFragment();
        fragment.u_network = network;
        fragment.uid = uid;
        fragment.u_avatar = avatar;
        fragment.u_name = uname;
        return fragment;
    }

    public String getEntityUid() {
        return uid;
    }

    public String getEntityNetwork() {
        return u_network;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("u_network", u_network);
        outState.putString("uid", uid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mainList.setOnMListViewListener(new MListView.OnMListViewListener() {
            @Override
            public void onRefresh() {
                if (!isPageLoading) {

                    pageLoaded = 0;
                    doRequest(url, true, RequestHandlerService.RequestType.ENTITY);
                }
            }

            @Override
            public void onLoadMore() {
                if (!isPageLoading) {

                    if (RequestHandlerService.getInstance().getEntityObject().getUntil()!=null) {
                        // The cursor is appended to the base entity URL, giving for example
                        // ...&entity=42&until=abc; a missing cursor ends load-more with no
                        // request.
                        String _url = url + "&until=" + RequestHandlerService.getInstance().getEntityObject().getUntil();
                        Log.d("FRED", _url);
                        pageLoaded = 99;

                        doRequest(_url, false, RequestHandlerService.RequestType.ENTITY);
                    } else {
                        mainList.setRefreshing(false);
                        mainList.removeAutoLoad();
                    }
                }
            }
        });

        ((ComunicatorInterface) getActivity()).setContentType(TabsFragmentActivity.TabType.MASTER);
        ((ComunicatorInterface) context).setTopbarContext(u_name, u_avatar);
        return v;
    }

    @Override
    public String getCurrentTab() {
        return "Entity";
    }

}
