/*
 * Shows one network feed as a pull-to-refresh list of tickets and serves as the base for
 * per-network fragments, which supply the tab name through getCurrentTab. doRequest stores the
 * request, registers mMessageReceiver for the action named after the request type and asks
 * RequestHandlerService to load it. The receiver then either retries or fills meshCardsAdapter
 * from the service's list for that type, and sets footer, header or empty-state notices from the
 * intent's extras. Excluded tags live in unSelectedTags, which is shared with the adapter and the
 * service and kept in saved state. onActivityResult refreshes the list after an item screen
 * returns, and finishes the LinkedIn, Twitter and Feedly connect flows.
 */
package fragments;

import ralleria.CommonAdapter;
import ralleria.MeshAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.squareup.picasso.Picasso;

import connects.FeedlyConnect;
import connects.FeedlyWebViewActivity;
import connects.LinkedInConnect;
import connects.TwitterConnect;

import images.DrawableRetrieve;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import models.explore.ReadList;
import models.organization.MyOrganizationObject;
import models.organization.TagType;
import models.timeline.SessionData;
import models.timelinenew.Ticket;

import net.midalor.evaristo.ComunicatorInterface;
import net.midalor.evaristo.MainFragmentsAnimations;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import org.apache.commons.lang3.StringUtils;

import pager_view.PagerAdapter;

import services.RequestHandlerService;

import utils.AppStrings;
import utils.CustomLinkMovementMethod;
import utils.Logger;

import views.MListView;

import webServices.Endpoints;

/**
 * Classe responsável por mostrar as informações das redes sociais (LinkedIn,
 * Twitter, Facebook e RSS)
 *
 */

public class BaseNetworkFragment extends MainFragmentsAnimations implements FragmentCommunicator {

    /**
     * Static, so every instance shares it; onCreate sets it from the end_point string resource.
     */
    public static String endPointURL;
    /**
     * Static user token; onCreate takes it from the live session, or from saved state when no
     * session exists.
     */
    public static String UID;
    /**
     * Static; onResume sets it to the resumed fragment's tab name.
     */
    public static String TAB;
    /**
     * Tags the user has excluded. It is saved under "ut" and restored in onCreate, passed with
     * each timeline request, and applied to the adapter after each refill.
     */
    public UnSelectedTags unSelectedTags;
    ProgressDialog dialog;
    /**
     * Set by setSelectedTag and cleared by unSetTag; while true, doRequest adds tagSelected as a
     * filter parameter and onResume shows the tag icon as active.
     */
    public boolean isTagSelected = false;
    public String tagSelected = "";
    protected Context context;
    protected FrameLayout tag_selected;
    protected FrameLayout feedbackView;
    /**
     * Created once in onCreate, so it outlives view rebuilds; onCreateView only wraps it in a new
     * animation adapter.
     */
    protected MeshAdapter meshCardsAdapter;
    /**
     * Set to true by doRequest and cleared when a result arrives; onCreateView reads it to restore
     * the refresh spinner on a rebuilt view.
     */
    public boolean isPageLoading;
    /**
     * Set by the receiver on the BOOKMARK tab only: true after an empty result, false after any
     * other result.
     */
    protected boolean noBookmark;
    /**
     * Set on the BOOKMARK tab when the result carries "eop", and cleared when a later result does
     * not.
     */
    protected boolean noMoreBookmarks;
    /**
     * onCreate finds ll_footer and ll_header by the same id in one inflated layout, so both fields
     * point to one view and share one text and one image.
     */
    protected RelativeLayout ll_footer;
    protected RelativeLayout ll_header;
    protected View v;
    /**
     * Assigned in onCreateView; it is null before the first view is built.
     */
    MListView mainList;
    /**
     * Static pointer to the last instance that ran onCreate, onResume, onCreateView or
     * refreshContext.
     */
    public static BaseNetworkFragment contextBaseNetworkFragament;
    
    /**
     * URL as passed to doRequest, before the tag filter is added, so a retry adds the filter again
     * exactly once.
     */
    private String lastRequest;
    private RequestHandlerService.RequestType lastRequestType;
    /**
     * Text view inside ll_footer; because ll_header is the same view, setting this also changes
     * the header text.
     */
    private TextView footer;
    /**
     * Handles the one result broadcast for the request made by doRequest. An invalid result is
     * retried or ends loading; a valid result refills the adapter and adds notices from the
     * extras.
     */
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctx, Intent intent) {

            Log.d("JONAS", "REsultados Fresquinhos");
            // Unregistering first means each doRequest registration gets at most one delivery; the
            // retry path and later requests register again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
            if (mainList != null) {
                setListRefreshCompleted();
                // A missing "valid" extra counts as a failed result.
                Boolean valid = intent.getBooleanExtra("valid", false);

                if (valid == false) {

                    // Retries only when the result asks for it. numAutoRetry rises 1 to 7 over
                    // seven retries, each 2 s apart; the eighth failure resets it to 0 and stops
                    // auto-load.
                    if (intent.getBooleanExtra("retry", false)) {
                        if (numAutoRetry < 7) {
                            numAutoRetry++;
                            // LocalBroadcastManager delivers on the main thread, so this Handler
                            // posts the retry to the main looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("JONAS", "Retrying");
                                    // Reuses the stored URL and type with reset false; doRequest
                                    // registers the receiver again before asking the service.
                                    doRequest(lastRequest, false, lastRequestType);
                                }
                            }, 2000);
                        } else {
                            numAutoRetry = 0;
                            mainList.removeAutoLoad();
                            mainList.setRefreshing(false);
                            meshCardsAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // A failure without "retry" stops right away: counter reset, auto-load off
                        // and spinner hidden.
                        numAutoRetry = 0;
                        mainList.removeAutoLoad();
                        mainList.setRefreshing(false);
                        meshCardsAdapter.notifyDataSetChanged();
                    }

                    isPageLoading = false;

                    if (mainList != null && mainList.isRefreshing()) {
                        mainList.setRefreshing(false);
                    }

                } else {
					/*
                     * Contador referente al paginado
					 */
                    pageLoaded++;
                    // The pager update can throw IllegalStateException; it is ignored so the
                    // result is still shown.
                    try {
                        PagerAdapter.notifyDataChangedSet();
                    } catch (IllegalStateException e) {
                    }
                    Log.d("JONAS", "pageLoaded++");
                    numAutoRetry = 0;
                    // autoLoadDistance is 1 by default and set by doRequest to 1 with a tag filter
                    // or 10 without one.
                    mainList.enableAutoLoad(autoLoadDistance);
                    mainList.setRefreshing(false);
                    meshCardsAdapter.notifyDataSetChanged();

                    ArrayList<Ticket> rObjects = null;
                    // The action equals the request type's name, because doRequest registers the
                    // receiver with an IntentFilter built from rt.name(). An action not in the
                    // list below leaves rObjects null.
                    String action = intent.getAction();

                    if (action.equals(RequestHandlerService.RequestType.COMBO.name())) {
                        rObjects = RequestHandlerService.getInstance().getComboObject().getNetw();
                    } else if (action.equals(RequestHandlerService.RequestType.RSS.name())) {
                        rObjects = RequestHandlerService.getInstance().getRssObject().getNetw();
                    } else if (action.equals(RequestHandlerService.RequestType.FACEBOOK.name())) {
                        rObjects = RequestHandlerService.getInstance().getFacebookObject().getNetw();
                    } else if (action.equals(RequestHandlerService.RequestType.LINKEDIN.name())) {
                        rObjects = RequestHandlerService.getInstance().getLinkedInObject().getNetw();
                    } else if (action.equals(RequestHandlerService.RequestType.TWITTER.name())) {
                        rObjects = RequestHandlerService.getInstance().getTwitterObject().getNetw();
                    } else if (action.equals(RequestHandlerService.RequestType.ENTITY.name())) {
                        rObjects = RequestHandlerService.getInstance().getEntityObject().getNetw();
                    } else if (action.equals(RequestHandlerService.RequestType.BOOKMARK.name())) {
                        rObjects = RequestHandlerService.getInstance().getBookMarkObject().getNetw();
                    } else if (action.equals(RequestHandlerService.RequestType.READLIST.name())) {
                        rObjects = RequestHandlerService.getInstance().getReadListObject().getNetw();
                    }

                    // The adapter is emptied and refilled with the whole list the service holds
                    // for that type, so the rows shown match that list.
                    if (rObjects != null) {
                        meshCardsAdapter.clear();
                        meshCardsAdapter.addAll(rObjects);
                    } else {
                        Log.d("JONAS", "Chegou mas pouquinho");
                    }

                    // "save" defaults to true; isAdded keeps saveFirstPage from running for a
                    // detached fragment. Its errors are logged and shown in a toast.
                    if (intent.getBooleanExtra("save", true) && isAdded()) {
                        try {
                            saveFirstPage();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "BOOM: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    if (mainList == null) {
                        Log.d("JONAS", "mainList = null");
                    } else {

                        if (ll_footer == null) {
                            Log.d("JONAS", "ll_footer = null");
                        }

                        // Any earlier notices are removed before the extras below decide which
                        // ones to add again.
                        mainList.getListView().removeFooterView(ll_footer);
                        mainList.getListView().removeHeaderView(ll_header);

                        // Excluded tags are applied to the new content only when at least one
                        // filter is held.
                        if (unSelectedTags.filterCount() != 0) {
                            meshCardsAdapter.excludeTags(unSelectedTags);
                        }

                        Log.d("JONAS", "MESHCARDADAPTER COUNT : " + meshCardsAdapter.getCount());

                        // With "eop", the footer shows an end-of-content message and auto-load
                        // stops. On the BOOKMARK tab the bookmark text and icon are used and
                        // noMoreBookmarks is set.
                        if (intent.getBooleanExtra("eop", false)) {

                            ImageView img = (ImageView) ll_footer.findViewById(R.id.img_notif);

                            if (getCurrentTab().equals("BOOKMARK")) {
                                footer.setText(AppStrings.get(R.string.no_more_bookmarks));
                                img.setImageResource(R.drawable.feedback_bookmarks);
                                noMoreBookmarks = true;
                            } else {
                                footer.setText(AppStrings.get(R.string.no_more_content_msg));
                                img.setImageResource(R.drawable.feedback_info);
                            }
                            mainList.getListView().addFooterView(ll_footer);
                            mainList.setRefreshing(false);
                            mainList.removeAutoLoad();
                            meshCardsAdapter.notifyDataSetChanged();
                        } else {
                            if (getCurrentTab().equals("BOOKMARK")) {
                                noMoreBookmarks = false;
                            }
                        }

                        // "sww" puts the trouble-loading message in the footer and stops
                        // auto-load.
                        if (intent.getBooleanExtra("sww", false)) {

                            footer.setText(AppStrings.get(R.string.trouble_loading));
                            ((ImageView) ll_footer.findViewById(R.id.img_notif))
                                    .setImageResource(R.drawable.feedback_info);
                            mainList.getListView().addFooterView(ll_footer);
                            mainList.setRefreshing(false);
                            mainList.removeAutoLoad();
                            meshCardsAdapter.notifyDataSetChanged();
                        }

                        // "throttled" shows the throttle message and icon at the top of the list;
                        // auto-load stays on.
                        if (intent.getBooleanExtra("throttled", false)) {
                            TextView header = (TextView) ll_header.findViewById(R.id.txt_notif);
                            header.setText(AppStrings.get(R.string.throtled_msg));
                            ((ImageView) ll_header.findViewById(R.id.img_notif))
                                    .setImageResource(R.drawable.feedback_throttle);
                            mainList.getListView().addHeaderView(ll_header);
                            mainList.setRefreshing(false);
                            meshCardsAdapter.notifyDataSetChanged();
                        }

                        if (getCurrentTab().equals("BOOKMARK")) {
                            // On the BOOKMARK tab, an empty result replaces the list with an
                            // empty-state view. Its button opens the read-list categories through
                            // the activity, and the tag icon is hidden.
                            if (intent.getBooleanExtra("nodata", false)) {
                                // A view is inflated on every empty bookmark result; feedbackView is
                                // cleared first, so repeated empty results do not stack these views.
                                View v = getActivity().getLayoutInflater().inflate(R.layout.bookmarks_empty, null);
                                v.findViewById(R.id.btn_go2content).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((ComunicatorInterface) context).go2readlistCategories();
                                    }
                                });
                                feedbackView.removeAllViews();
                                feedbackView.addView(v);
                                feedbackView.setVisibility(View.VISIBLE);
                                mainList.setRefreshing(false);
                                mainList.removeAutoLoad();
                                ((ComunicatorInterface) context).hideTagIcon();
                                noBookmark = true;
                            } else {
                                noBookmark = false;
                            }
                        } else {
                            // On other tabs, an empty result shows the sync message as a list
                            // header and stops auto-load.
                            if (intent.getBooleanExtra("nodata", false)) {
                                TextView header = (TextView) ll_header.findViewById(R.id.txt_notif);
                                header.setText(AppStrings.get(R.string.syncfeed));
                                ((ImageView) ll_header.findViewById(R.id.img_notif))
                                        .setImageResource(R.drawable.feedback_info);
                                mainList.getListView().addHeaderView(ll_header);
                                mainList.setRefreshing(false);
                                mainList.removeAutoLoad();
                            }
                        }

                        // Loading ends here on the valid path, after all notices are placed.
                        if (isPageLoading) {
                            isPageLoading = false;
                        }

                        if (mainList != null && mainList.isRefreshing()) {
                            mainList.setRefreshing(false);
                        }

                        // The pager can throw IllegalStateException here too; it is ignored as above.
                        try {
                            PagerAdapter.notifyDataChangedSet();
                        } catch (IllegalStateException e) {
                        }
                    }

                }

            } else {
                Log.e("JONAS", "mainList cant be null");
            }
        }
    };

	/**
	 * Request codes compared in onActivityResult; connectSource starts the Feedly screen with
	 * FEEDLY_AUTH.
	 */
	private int LINKEDIN_AUTH = 1;
	private int TWITTER_AUTH = 2;
	private int FEEDLY_AUTH = 3;

    /**
     * Auto-load distance used when the receiver turns auto-load back on.
     */
    private int autoLoadDistance = 1;
    /**
     * Counts consecutive retried failures; reset on success and after giving up.
     */
    private int numAutoRetry = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before the adapter, the inflater and the application lookups below,
        // which all use it.
        context = getActivity();
        contextBaseNetworkFragament = this;
        endPointURL = getString(R.string.end_point);
        meshCardsAdapter = new MeshAdapter(context);


        if (savedInstanceState != null) {
            try {
                // A failed cast is only logged; the null check below then starts with an empty
                // set.
                unSelectedTags = (UnSelectedTags) savedInstanceState.getSerializable("ut");
            } catch (Exception e) {
                Log.e("JONAS", "Problems restore unSelelectedTags: " + e.getMessage());
            }
        }
        if (unSelectedTags == null) {
            unSelectedTags = new UnSelectedTags();
        }


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The notice layout is inflated once per fragment and reused for every footer and header
        // notice.
        View view = inflater.inflate(R.layout.timeline_notif, null);
        ll_footer = (RelativeLayout) view.findViewById(R.id.ll_notif);
        ll_header = (RelativeLayout) view.findViewById(R.id.ll_notif);

        footer = (TextView) ll_footer.findViewById(R.id.txt_notif);

        // The live session wins. Without one, both "uui" and "session" must be in the saved state,
        // and the saved session is put back into the application. If neither holds, the static UID
        // keeps its previous value.
        if (((MidalorApplication) context.getApplicationContext()).getSessionData() != null) {
            UID = ((MidalorApplication) context.getApplicationContext()).getSessionData().getIdtoken();
        } else if (savedInstanceState != null && savedInstanceState.getSerializable("uui") != null
                && savedInstanceState.getSerializable("session") != null) {
            UID = (String) savedInstanceState.getSerializable("uui");
            ((MidalorApplication) context.getApplicationContext())
                    .setSession((SessionData) savedInstanceState.getSerializable("session"));
        }
    }

    /**
     * Points the static instance reference back at this fragment.
     */
    public void refreshContext() {
        contextBaseNetworkFragament = this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((ComunicatorInterface) getActivity()).setComunnicator(this);
        Log.d("JONAS", "onAtach: " + getCurrentTab());
    }

    @Override
    public void onResume() {
        // Becomes the static current fragment and records its tab, then sets the activity's tag
        // icon to match isTagSelected.
        super.onResume();

        Log.d("JONAS", "onResume: " + getCurrentTab());

        contextBaseNetworkFragament = this;
        TAB = getCurrentTab();

        ((ComunicatorInterface) getActivity()).setComunnicator(this);
        if (!isTagSelected) {
            ((ComunicatorInterface) context).setTagIconState(false);
            isTagSelected = false;
        } else {
            ((ComunicatorInterface) context).setTagIconState(true);
            isTagSelected = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here are the ones onCreate reads back: "uui", "session" and "ut".
        super.onSaveInstanceState(outState);
        outState.putSerializable("uui", UID);
        outState.putSerializable("session", ((MidalorApplication) context.getApplicationContext()).getSession());
        outState.putSerializable("ut", unSelectedTags);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds a new list view on each call, for example after reloadFragment; the adapter and
        // its items are kept.
        v = inflater.inflate(R.layout.activity_main, container, false);

        Log.d("JONAS", "onCreateView");

        ((ComunicatorInterface) context).showTagIcon();

        // The adapter is wrapped in a swing-in animation adapter bound to the inner list view,
        // then set on mainList.
        mainList = (MListView) v.findViewById(R.id.mainListView);

        SwingBottomInAnimationAdapter anim = new SwingBottomInAnimationAdapter(meshCardsAdapter, 50);
        anim.setAbsListView(mainList.getListView());
        mainList.setColorSchemeResources(R.color.sr_color1, R.color.sr_color2, R.color.sr_color3, R.color.sr_color4);
        mainList.setAdapter(anim);

        // If a request is still running when the view is rebuilt, the spinner is shown again; the
        // receiver hides it when the result arrives.
        if (isPageLoading) {
            mainList.setRefreshing(true);
        } else {
            setListRefreshCompleted();
        }

        ((ComunicatorInterface) getActivity()).setComunnicator(this);
        ((ComunicatorInterface) getActivity()).setContentType(TabsFragmentActivity.TabType.SOCIAL);

        contextBaseNetworkFragament = this;

        // Container for the empty-bookmarks view that the receiver adds.
        feedbackView = (FrameLayout) v.findViewById(R.id.feedbackview);

        return v;
    }

    /**
     * Builds a feed header from header_feed and adds it to the list. The share link is hidden
     * without a share action, the image loads only for a non-empty avatar URL, and only the first
     * owner is shown.
     */
    public void setListHeader(final String title, final String description, final String avatar,
                       List<ReadList.ReadListItem.Owner> owner, final ReadList.ReadListItem.Actions actions) {

        RelativeLayout header = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.header_feed,
                null);
        ImageView header_img = (ImageView) header.findViewById(R.id.imageView1);
        TextView header_title = (TextView) header.findViewById(R.id.header_title);
        TextView header_description = (TextView) header.findViewById(R.id.header_description);
        View header_filter = header.findViewById(R.id.filter_layer);
        TextView header_share = (TextView) header.findViewById(R.id.share_formula);
        RelativeLayout header_owner_layout = (RelativeLayout) header.findViewById(R.id.owner_layout);
        TextView header_owner_name = (TextView) header.findViewById(R.id.owner_name);
        TextView header_owner_description = (TextView) header.findViewById(R.id.owner_description);
        ImageView header_owner_avatar = (ImageView) header.findViewById(R.id.owner_avatar);

        // Share is shown only when actions exist and carry a non-empty share value; tapping passes
        // it to CommonAdapter.shareLink.
        if (actions != null && !StringUtils.isEmpty(actions.getShare())) {

            header_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonAdapter.shareLink(actions.getShare(), context);
                }
            });

        } else {
            header_share.setVisibility(View.GONE);
        }

        if (title != null) {
            header_title.setText(title);
        }

        if (description != null) {
            // Description is read as HTML, then web URLs in it are made clickable through
            // CustomLinkMovementMethod.
            header_description.setText(Html.fromHtml(description));
            Linkify.addLinks(header_description, Linkify.WEB_URLS);
            header_description.setMovementMethod(new CustomLinkMovementMethod(context) {

                @Override
                public void onTextViewClick() {
                    super.onTextViewClick();
                }

                @Override
                public void onLinkClick(String url) {
                    super.onLinkClick(url);
                }
            });
        }

        // With no avatar URL, the filter layer over the image is hidden as well.
        if (avatar != null && !avatar.equals("")) {
            Picasso.with(context).load(avatar).into(header_img);
        } else {
            header_filter.setVisibility(View.GONE);
        }

        // A null or empty owner list hides the owner block; otherwise only element 0 is used, and
        // its avatar loads only when non-empty.
        if (owner == null || owner.size() == 0) {
            header_owner_layout.setVisibility(View.GONE);
        } else {
            header_owner_name.setText(owner.get(0).getName());
            header_owner_description.setText(owner.get(0).getDescription());
            if (StringUtils.isNotEmpty(owner.get(0).getAvatar())) {
                Picasso.with(context).load(owner.get(0).getAvatar()).into(header_owner_avatar);
            }
        }

        mainList.addHeader(header);
        meshCardsAdapter.notifyDataSetChanged();
    }

    /**
     * Starts loading a timeline and sends its result to mMessageReceiver. It records the request
     * for retries, clears old notices and auto-load, adds the tag filter, registers the receiver,
     * then calls the service. reset is passed through to requestTimeline.
     */
    protected void doRequest(String url, boolean reset, RequestHandlerService.RequestType rt) {

        // Stored before the filter is added, so the receiver's retry does not repeat it.
        lastRequest = url;
        lastRequestType = rt;
        isPageLoading = true;

        if (mainList != null) {
            mainList.getListView().removeFooterView(ll_footer);
            mainList.getListView().removeHeaderView(ll_header);

        }

        // Whether auto-load was on before it is removed below; the distance changes only then.
        boolean autoLoading = mainList != null && mainList.isAutoLoadingActive();

        // Auto-load stays off while the request is running; the receiver turns it back on after a
        // valid result.
        if (footer != null & mainList != null) {
            mainList.getListView().removeFooterView(ll_footer);
            mainList.removeAutoLoad();
        }

        // The filter is added with "&": with tag "news", "…?a=1" becomes "…?a=1&filter=news". The
        // distance becomes 1 with a filter and 10 without, but only if auto-load was on.
        if (isTagSelected) {
            url += "&filter=" + tagSelected;
            if (autoLoading) {
                autoLoadDistance = 1;
            }
        } else {
            if (autoLoading) {
                autoLoadDistance = 10;
            }
        }

        // Registered before the request starts, so the result broadcast finds the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter(rt.name()));

        if (RequestHandlerService.getInstance() != null) {
            try {
                RequestHandlerService.getInstance().requestTimeline(context, rt, reset, url, unSelectedTags);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                // A socket timeout is sent as an invalid result without "retry", so the receiver
                // stops loading and resets the list state.
                Intent intent = new Intent(rt.name());
                intent.putExtra("valid", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } else {
            // With no service instance nothing is requested, so loading state and the registration
            // are undone here.
            setPageLoading(false);
            if (mainList != null) {
                setListRefreshCompleted();
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        }
    }

    /**
     * Hook run by the receiver after a valid result whose "save" extra is true or missing.
     */
    public void saveFirstPage() {
        // do nothing, overriden method
    }

    /**
     * resultCode 10 is checked before requestCode. It refills the list from the service's data for
     * the current tab, applies exclusions again and scrolls back. Other cases finish a LinkedIn,
     * Twitter or Feedly connect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("DEBUG", "BASENetwork onActivityresult");

        // Tab names here are matched exactly; a tab not listed leaves the adapter empty before
        // exclusions are applied.
        if (resultCode == 10 && !getCurrentTab().equals("Entity")) {

            meshCardsAdapter.clear();
            if (getCurrentTab().equals("RSS")) {
                meshCardsAdapter.addAll(RequestHandlerService.getInstance().getRssObject().getNetw());
            } else if (getCurrentTab().equals("Twitter")) {
                meshCardsAdapter.addAll(RequestHandlerService.getInstance().getTwitterObject().getNetw());
            } else if (getCurrentTab().equals("Facebook")) {
                meshCardsAdapter.addAll(RequestHandlerService.getInstance().getFacebookObject().getNetw());
            } else if (getCurrentTab().equals("LinkedIn")) {
                meshCardsAdapter.addAll(RequestHandlerService.getInstance().getLinkedInObject().getNetw());
            } else if (getCurrentTab().equals("BOOKMARK")) {
                meshCardsAdapter.addAll(RequestHandlerService.getInstance().getBookMarkObject().getNetw());
            } else if (getCurrentTab().equals("readlist")) {
                meshCardsAdapter.addAll(RequestHandlerService.getInstance().getReadListObject().getNetw());
            }

            meshCardsAdapter.excludeTags(unSelectedTags);
            meshCardsAdapter.notifyDataSetChanged();
            Log.d("JONAS", "POSITION LAST NIGHT = " + data.getIntExtra("position", 0));
            // One is added to the returned position: position 4 selects row 5. The Entity branch
            // below uses the position as is.
            setListViewPosition(data.getIntExtra("position", 0) + 1);

        } else if (resultCode == 10 && getCurrentTab().equals("Entity")) {

            meshCardsAdapter.clear();
            meshCardsAdapter.addAll(RequestHandlerService.getInstance().getEntityObject().getNetw());

            meshCardsAdapter.excludeTags(unSelectedTags);
            meshCardsAdapter.notifyDataSetChanged();
            Log.d("JONAS", "POSITION LAST NIGHT = " + data.getIntExtra("position", 0));
            setListViewPosition(data.getIntExtra("position", 0));

        } else if (requestCode ==
                LINKEDIN_AUTH) {/* new activity for the LinkedinConnect */
            if (resultCode == Activity.RESULT_OK) {
                if (!getActivity().isFinishing()) {
                    dialog = ProgressDialog.show(context, "", "Connecting. Please wait...", true);
                }

                LinkedInConnect lc = new LinkedInConnect((Activity) context);
                lc.getResults(context, data, new LinkedInConnect.LinkedInInterface() {

                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        Log.d("JONAS", "SUCESSO_ LINEKDIN");
                        MidalorApplication.getInstance().getSession().getResponse().getSession_data()
                                .setLinkedinConnect(true);
                        // On success the session flag is set, the view is rebuilt, the LinkedIn
                        // timeline is loaded with reset true, and the dashboard cache is cleared.
                        reloadFragment();
                        doRequest(Endpoints.LINKEDIN_TIMELINE, true, RequestHandlerService.RequestType.LINKEDIN);
                        MidalorApplication.getInstance().setDashboard(null);
                    }

                    @Override
                    public void onFailure() {
                        Log.e("JONAS", "LINKEDIN LOGIN FAILURE: ");
                        dialog.dismiss();
                        Toast.makeText(context, AppStrings.get(R.string.unexpeced_error), Toast.LENGTH_LONG).show();

                    }
                });
            }

        } else if (requestCode == TWITTER_AUTH) {
            if (resultCode == Activity.RESULT_OK) {

                // Twitter result follows the same order: set the flag, rebuild, reload with reset
                // true, clear the dashboard.
                dialog = ProgressDialog.show(context, "", "Connecting. Please wait...", true);

                TwitterConnect tc = new TwitterConnect((Activity) context);
                tc.getResultsTwitter(context, data, new TwitterConnect.TwitterInterface() {

                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        MidalorApplication.getInstance().getSession().getResponse().getSession_data()
                                .setTwitterConnect(true);
                        reloadFragment();
                        doRequest(Endpoints.TWITTER_TIMELINE, true, RequestHandlerService.RequestType.TWITTER);
                        MidalorApplication.getInstance().setDashboard(null);
                    }

                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                        Toast.makeText(context, "Sorry, an unexpected error has occurred, try again later!",
                                Toast.LENGTH_LONG).show();

                    }
                });
            }
        } else if (requestCode == FEEDLY_AUTH) {
            if (resultCode == Activity.RESULT_OK) {
                dialog = ProgressDialog.show(context, "", "Connecting. Please wait...", true);
                // The Feedly token comes from the "feedly_oauth" extra; on success the Feedly
                // timeline loads under the RSS request type.
                FeedlyConnect.connectFeedly(context, data.getStringExtra("feedly_oauth"),
                        new FeedlyConnect.FeedlyInterface() {

                    @Override
                    public void onSuccess() {

                        dialog.dismiss();

                        MidalorApplication.getInstance().getSession().getResponse().getSession_data()
                                .setFeedlyConnect(true);
                        reloadFragment();
                        doRequest(Endpoints.FEEDLY_TIMELINE, true, RequestHandlerService.RequestType.RSS);
                        MidalorApplication.getInstance().setDashboard(null);
                    }

                    @Override
                    public void onFailure() {
                        Log.d("JONAS", "PROBLEMAS");
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("JONAS", "FRAGMENT ON DESTROY");
        // Stops a late result from reaching this fragment and cancels the service request in
        // progress.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        RequestHandlerService.getInstance().cancelRequest();
        super.onDestroy();
    }

    /**
     * Detaching then attaching in one transaction rebuilds the view through onCreateView, while
     * this instance, its adapter and its fields stay.
     */
    private void reloadFragment() {
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        ft.detach(this);
        ft.attach(this);
        ft.commit();
    }

    @Override
    public void setSelectedTag(String tag) {
        isTagSelected = true;
        tagSelected = tag;
    }

    public int pageLoaded;

    @Override
    public void setListRefreshCompleted() {
        mainList.setRefreshing(false);
    }

    @Override
    public void setPageLoading(boolean loading) {
        isPageLoading = loading;
    }

    @Override
    public boolean isTagSelected() {
        return isTagSelected;
    }

    @Override
    public void openTabs() {
        ((ComunicatorInterface) context).toggleSlidingTab();
    }

    @Override
    public void unSetTag() {
        isTagSelected = false;
        mainList.getListView().removeFooterView(ll_footer);
    }

    @Override
    public void setListViewPosition(int pos) {
        // Does nothing before the view exists.
        if (mainList != null)
            mainList.getListView().setSelection(pos);
    }

    @Override
    public void filter(String tag) {
        // Hands the tag to the adapter; unSelectedTags and the service lists are not changed.
        meshCardsAdapter.filter(tag);

    }

    @Override
    public String getSelectedTag() {
        return tagSelected;
    }

    @Override
    public void clearFilter() {
        meshCardsAdapter.clearFilters();

    }

    @Override
    public MeshAdapter getMidalorAdapter() {
        return meshCardsAdapter;
    }

    // This method is meant to be overridden by subclasses.
    @Override
    public String getCurrentTab() {
        // Callers run equals on this value against names such as "BOOKMARK", "RSS" and "Entity",
        // so a subclass must return a non-null tab name.
        return null;
    }

    @Override
    public int getCurrentPage() {
        return pageLoaded;
    }

    @Override
    public void setCurrentPage(int page) {
        pageLoaded = page;
    }

    @Override
    public void excludeTag(String group, TagType tagType) {
        Log.d("DEBUG", "BaseFrag: exclude");
        unSelectedTags.add(group, tagType);

        meshCardsAdapter.excludeTag(group, tagType);

        if (meshCardsAdapter.getCount() == 0 && getCurrentTab().equals("Entity")) {
            ((TextView) ll_header.findViewById(R.id.txt_notif)).setText("No data for this formula");
            ((ImageView) ll_header.findViewById(R.id.img_notif)).setImageResource(R.drawable.feedback_info);
            mainList.getListView().addHeaderView(ll_header);
            mainList.setRefreshing(false);
            mainList.removeAutoLoad();
        }

    }

	/*
     * Metodo para incluir uma tag selecionada
	 */

    @Override
    public void includeTag(String group, TagType tagType) {
        // Removes a tag from the exclusions, trims the service's list for this tab, and refills
        // the adapter from it. Items that are still excluded are filtered out again, and auto-load
        // is set to 6.
        Log.d("DEBUG", "BaseFrag: include");

        if (mainList != null) {
            mainList.getListView().removeHeaderView(ll_header);
        }

        // Both loops use this one iterator over the group's exclusions; a tag type is either
        // SIMPLE or GROUP, so only one loop runs.
        Iterator<TagType> iter = unSelectedTags.getUnselectedTagsByGroup(group).iterator();

        // SIMPLE: removes every stored exclusion whose name matches.
        if (tagType.getType() == MyOrganizationObject.Type.SIMPLE) {
            while (iter.hasNext()) {
                if (iter.next().getName().equals(tagType.getName())) {

                    iter.remove();

                }

            }

        }

        // GROUP: takes the included tags out of the stored entry's group tags. Stored [x, y, z]
        // with [x, y] included keeps [z]; including [z] later empties it and the entry is removed.
        // An entry with null group tags is removed too.
        if (tagType.getType() == MyOrganizationObject.Type.GROUP) {

            while (iter.hasNext()) {
                TagType tt = iter.next();

                if (tt.getName().equals(tagType.getName())) {

                    for (String s : tagType.getGroupTags()) {
                        if (tt.getGroupTags() != null && tt.getGroupTags().contains(s)) {
                            tt.getGroupTags().remove(s);
                        }

                    }

                    if (tt.getGroupTags() != null && tt.getGroupTags().isEmpty()) {
                        iter.remove();
                    } else {
                        if (tt.getGroupTags() == null) {
                            iter.remove();
                        }
                    }
                }

            }

        }

        Logger.printDebug(unSelectedTags.toString());
        // The tab's list is cut to its first num items, num being capped at the list size: num 5
        // and 20 items keeps 5, num 30 and 20 items keeps all 20.
        int num = RequestHandlerService.getInstance().getNetworByTag(getCurrentTab()).getNumberOfUnfiltered();
        int maxsize = RequestHandlerService.getInstance().getNetworByTag(getCurrentTab()).getNetw()
                .size();

        if (num >= maxsize) {
            num = maxsize;
        }

        ArrayList<Ticket> subLIst = new ArrayList<Ticket>();

        for (int i = 0; i < num; i++) {
            subLIst.add(RequestHandlerService.getInstance().getNetworByTag(getCurrentTab()).getNetw().get(i));
        }

        RequestHandlerService.getInstance().getNetworByTag(getCurrentTab()).setNetw(subLIst);
        RequestHandlerService.Network network = RequestHandlerService.getInstance().getNetworByTag(getCurrentTab());

        // "until" is set to the id of the last remaining ticket; an empty list leaves it
        // unchanged.
        int size = network.getNetw().size() - 1;
        if (size > -1)
            network.setUntil(network.getNetw().get(size).getId());

        // The adapter is refilled from the trimmed list, then still-excluded tags are removed from
        // view.
        meshCardsAdapter.clear();
        meshCardsAdapter.addAll(RequestHandlerService.getInstance().getNetworByTag(getCurrentTab()).getNetw());
        meshCardsAdapter.notifyDataSetChanged();
        meshCardsAdapter.excludeTags(unSelectedTags);

        if (mainList != null) {
            // Trigger and auto-load distance are both set to 6.
            mainList.setAutoLoadTrigger(6);
        }

        Logger.printDebug(unSelectedTags.getUnselectedTagsByGroup(group).toString());

        mainList.enableAutoLoad(6);
    }

    @Override
    public UnSelectedTags getUnSelectedTags() {
        return unSelectedTags;
    }

    /**
     * Builds the "not connected" view for the current tab: the source logo, the tab name, and a
     * message that names RSS as Feedly. Tapping the switch calls connectSource.
     */
    protected View constructConnectView(LayoutInflater inflater, ViewGroup container) {
        View v = LayoutInflater.from(context).inflate(R.layout.connect_timeline, container, false);
        TextView text = (TextView) v.findViewById(R.id.txt_conncet);
        ImageView img = (ImageView) v.findViewById(R.id.img_source);
        TextView sourcename = (TextView) v.findViewById(R.id.source);

        img.setImageResource(DrawableRetrieve.getSourceLogo(getCurrentTab()));

        sourcename.setText(getCurrentTab());
        String source_name = getCurrentTab();
        if (source_name.equals("RSS")) {
            source_name = "Feedly";
        }

        text.setText("Your " + source_name
                + " is not connected.\nMake the most of Midalor by addding all your social accounts.");

        ImageView connect = (ImageView) v.findViewById(R.id.switch1);

        connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                connectSource();
            }
        });

        return v;
    }

    @Override
    public void connectSource() {

        // Picks the connect flow from the tab name; other tab names do nothing.
        String source = getCurrentTab();

        if (source.equals("LinkedIn")) {
            LinkedInConnect lc = new LinkedInConnect((Activity) context);

            try {
                // An exception from authenticate is shown as a timezone-check toast, not thrown.
                lc.authenticate();
            } catch (Exception e) {
                Toast.makeText(context, "Something is wrong, check your device timezone", Toast.LENGTH_LONG).show();
            }

        }

        if (source.equals("Twitter")) {
            TwitterConnect tc = new TwitterConnect((Activity) context);
            tc.authenticate();
        }

        if (source.equals("RSS")) {
            // Starts the Feedly web view with FEEDLY_AUTH; onActivityResult matches this code and
            // reads the "feedly_oauth" extra.
            Intent i = new Intent(context, FeedlyWebViewActivity.class);
            ((Activity) context).startActivityForResult(i, FEEDLY_AUTH);
        }

    }

}
