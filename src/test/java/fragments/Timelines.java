package fragments;

import static org.junit.Assert.assertEquals;
import static support.AppTestCase.waitFor;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import models.timeline.SessionData;
import models.timelinenew.Ticket;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;
import org.apache.http.Header;
import services.RequestHandlerService;
import utils.MidalorHttpClient;

/** Steps the timeline tests share: the user's taps and gestures, and the account's set-up. */
public final class Timelines {

    /** The stand-in's 28 tickets, fb-1 to rss-7. */
    public static final String[] TICKETS = new String[28];

    static {
        for (int i = 0; i < 28; i++)
            TICKETS[i] = new String[] {"fb-", "li-", "tw-", "rss-"}[i / 7] + (i % 7 + 1);
    }

    static BaseNetworkFragment current(TabsFragmentActivity tabs) {
        Object f = tabs.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f instanceof BaseNetworkFragment ? (BaseNetworkFragment) f : null;
    }

    /** Waits until the list on screen has its view and no page is loading. */
    static BaseNetworkFragment loaded(TabsFragmentActivity tabs) {
        waitFor(() -> current(tabs) != null && current(tabs).getView() != null && !current(tabs).isPageLoading);
        return current(tabs);
    }

    /** The main screen's loadFeed for a network, and its list once loaded. */
    static BaseNetworkFragment openNetwork(TabsFragmentActivity tabs, String network) {
        tabs.loadFeed(network, new UnSelectedTags(), null);
        tabs.getSupportFragmentManager().executePendingTransactions();
        return loaded(tabs);
    }

    static DrawerLayout drawer(TabsFragmentActivity tabs) {
        return (DrawerLayout) tabs.findViewById(R.id.drawer_layout);
    }

    /** Idles until done, drawing the drawers' slide as the host's frames would. */
    static void slide(TabsFragmentActivity tabs, BooleanSupplier done) {
        waitFor(() -> {
            drawer(tabs).computeScroll();
            return done.getAsBoolean();
        });
    }

    /** Left menu, Bookmarks row; the row's action runs once the drawer has slid shut. */
    static BookMarksFragment openBookmarks(TabsFragmentActivity tabs) {
        tabs.findViewById(R.id.entities).performClick();
        slide(tabs, () -> drawer(tabs).isDrawerOpen(GravityCompat.START));
        ListView menu = (ListView) tabs.findViewById(R.id.listView1);
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        slide(tabs, () -> current(tabs) instanceof BookMarksFragment);
        return (BookMarksFragment) loaded(tabs);
    }

    static void scrollToTop(BaseNetworkFragment f) {
        f.mainList.getListView().setSelection(0);
        waitFor(() -> f.mainList.getListView().getFirstVisiblePosition() == 0);
    }

    /** Scrolls to the list's end, where it loads the next page. */
    static void scrollToEnd(BaseNetworkFragment f) {
        ListView list = f.mainList.getListView();
        list.setSelection(list.getCount() - 1);
        waitFor(() -> f.isPageLoading);
        waitFor(() -> !f.isPageLoading);
    }

    /** Back at the list's top, the pull-down gesture's end: the list's refresh listener fires. */
    static void pullToRefresh(BaseNetworkFragment f) throws Exception {
        scrollToTop(f);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(f.mainList)).onRefresh();
        waitFor(() -> !f.isPageLoading);
    }

    static String footerText(BaseNetworkFragment f) {
        return f.mainList.getListView().getFooterViewsCount() == 0 ? null
                : ((TextView) f.ll_footer.findViewById(R.id.txt_notif)).getText().toString();
    }

    /** The service handles this body of a 200 from the server. */
    public static void serverAnswers(Context c, RequestHandlerService.RequestType type, String body) throws Exception {
        Method handle = RequestHandlerService.class.getDeclaredMethod("handleResults", Context.class, byte[].class,
                RequestHandlerService.RequestType.class, boolean.class, UnSelectedTags.class, String.class);
        handle.setAccessible(true);
        handle.invoke(RequestHandlerService.getInstance(), c, body.getBytes(StandardCharsets.UTF_8), type, true,
                new UnSelectedTags(), "https://prod.api.example/feed?source=twitter");
    }

    public static List<String> ids(List<Ticket> tickets) {
        List<String> ids = new ArrayList<>();
        for (Ticket t : tickets)
            ids.add(t.getId());
        return ids;
    }

    /** Bookmarks the tickets one after another. */
    public static void bookmark(String... ids) {
        for (String id : ids)
            post("actions/" + id + "/bookmark", new RequestParams());
    }

    public static void like(String id) {
        post("actions/" + id + "/like", new RequestParams("state", "true"));
    }

    /** Links a network to the account, as its connect class does, and marks the session. */
    public static void connect(String network) {
        SessionData.Session_data session = MidalorApplication.getInstance().getSessionData();
        post(network + "/connect", new RequestParams("code", "c", "oauth_token", "t", "oauth_verifier", "v",
                "accessToken", "fb-" + session.getEmail()));
        session.setLinkedinConnect(session.isLinkedinConnect() || network.equals("linkedin"));
        session.setTwitterConnect(session.isTwitterConnect() || network.equals("twitter"));
        session.setFeedlyConnect(session.isFeedlyConnect() || network.equals("feedly"));
    }

    private static void post(String path, RequestParams params) {
        int[] status = new int[1];
        new MidalorHttpClient().post("https://prod.api.example/" + path, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int code, Header[] headers, byte[] body) {
                status[0] = code;
            }

            public void onFailure(int code, Header[] headers, byte[] body, Throwable error) {
                status[0] = -1;
            }
        });
        waitFor(() -> status[0] != 0);
        assertEquals(path, 200, status[0]);
    }
}
