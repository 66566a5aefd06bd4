/*
 * Exercises the network timelines, one author's timeline, and the notices a list shows for server
 * errors. Each test signs in, connects networks through Timelines, opens the main screen and then
 * a timeline, and checks tickets by count and source after loading and after pull-to-refresh. The
 * error test feeds a server answer straight to the list's broadcast receiver. The indexing test
 * sets a system property only around the first open of each timeline.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;
import services.RequestHandlerService.RequestType;
import support.AppTestCase;
import views.MButton;

/** The network timelines (7 tickets each on the stand-in), an author's timeline, and the lists' notices. */
public class NetworkTimelinesTest extends AppTestCase {

    @Test
    public void eachNetworkLoadsRefreshesAndShowsItsCachedPageNextTime() throws Exception {
        signedIn();
        String[] networks = {"facebook", "twitter", "linkedin", "feedly"};
        // Every network is connected before the main screen opens.
        for (String network : networks)
            Timelines.connect(network);
        TabsFragmentActivity tabs = openMainScreen();

        for (String network : networks) {
            BaseNetworkFragment timeline = Timelines.openNetwork(tabs, network);
            assertTickets(timeline, network);
            assertEquals(tabs.getString(R.string.no_more_content_msg), Timelines.footerText(timeline));
            // The header title is lower-cased so it can be compared with the network name.
            assertEquals(network, ((TextView) timeline.getView().findViewById(R.id.header_title)).getText().toString().toLowerCase());

            Timelines.pullToRefresh(timeline);
            assertTickets(timeline, network);

            // The next visit shows the stored first page before the server has answered.
            tabs.loadFeed(network, new UnSelectedTags(), null);
            tabs.getSupportFragmentManager().executePendingTransactions();
            assertTickets(Timelines.current(tabs), network);
            Timelines.loaded(tabs);
        }
    }

    @Test
    public void tapOnACardsAuthorOpensTheirTimeline() throws Exception {
        signedIn();
        Timelines.connect("twitter");
        TabsFragmentActivity tabs = openMainScreen();
        BaseNetworkFragment twitter = Timelines.openNetwork(tabs, "twitter");

        // The newest tweet is Pedro Costa's.
        View card = twitter.getMidalorAdapter().getView(0, null, twitter.mainList.getListView());
        // Tapping the card's author area swaps the timeline for an EntityFragment.
        card.findViewById(R.id.entity_wrapper).performClick();
        waitFor(() -> Timelines.current(tabs) instanceof EntityFragment);
        BaseNetworkFragment entity = Timelines.loaded(tabs);

        // The top bar shows the author's name, and the master tab button's image must become a
        // Picasso-loaded drawable, checked by its class name.
        assertEquals("Pedro Costa", ((TextView) tabs.findViewById(R.id.go2social)).getText().toString());
        ImageView avatar = ((MButton) tabs.findViewById(R.id.btn_master)).getTabImage();
        waitFor(() -> avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // The author's timeline holds exactly three tickets, all from the same author id, both
        // before and after a refresh.
        assertAuthorOnly(entity);
        assertEquals(tabs.getString(R.string.no_more_content_msg), Timelines.footerText(entity));
        Timelines.pullToRefresh(entity);
        assertAuthorOnly(entity);
    }

    @Test
    public void noDataTroubleAndThrottleNotices() throws Exception {
        signedIn();
        Timelines.connect("twitter");
        TabsFragmentActivity tabs = openMainScreen();
        BaseNetworkFragment twitter = Timelines.openNetwork(tabs, "twitter");

        // Each answer is an error with an empty response. Code 13 puts the sync notice in the
        // header and stops auto-loading, 6 puts a trouble message in the footer, and 12 puts the
        // throttle notice in the header. The seven tickets loaded earlier stay in the adapter
        // through all three.
        answer(tabs, twitter, 13);
        assertEquals(tabs.getString(R.string.syncfeed), header(twitter));
        assertFalse(twitter.mainList.isAutoLoadingActive());
        answer(tabs, twitter, 6);
        assertEquals(tabs.getString(R.string.trouble_loading), Timelines.footerText(twitter));
        answer(tabs, twitter, 12);
        assertEquals(tabs.getString(R.string.throtled_msg), header(twitter));
        assertEquals(7, twitter.getMidalorAdapter().getCount());
    }

    @Test
    public void aTimelineShownWhileTheServerStillIndexesAsksNoPageWithoutACursorAndRefreshesLater() throws Exception {
        signedIn();
        String[] networks = {"twitter", "linkedin", "feedly"};
        for (String network : networks)
            Timelines.connect(network);
        TabsFragmentActivity tabs = openMainScreen();
        for (String network : networks) {
            // finally clears the property even when the assertion fails, so no later network or
            // test sees it.
            System.setProperty("backend.indexing", "600000");
            try {
                BaseNetworkFragment timeline = Timelines.openNetwork(tabs, network); // answered 102 twice: empty
                assertEquals(network, 0, timeline.getMidalorAdapter().getCount());
            } finally {
                System.clearProperty("backend.indexing");
            }
            BaseNetworkFragment timeline = Timelines.loaded(tabs);
            // No request logged under the FRED tag may carry until=null, which means no page was
            // asked for while the list had no cursor.
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("FRED"))
                assertFalse(log.msg, log.msg.contains("until=null"));
            // A refresh after the property is cleared must load the full seven tickets.
            Timelines.pullToRefresh(timeline);
            assertTickets(timeline, network);
        }
    }

    /**
     * The network name is the assertion message, so a failure names the network.
     */
    private static void assertTickets(BaseNetworkFragment timeline, String network) {
        assertEquals(network, 7, timeline.getMidalorAdapter().getCount());
        for (int i = 0; i < 7; i++)
            assertEquals(network, timeline.getMidalorAdapter().getItem(i).getSource());
    }

    private static void assertAuthorOnly(BaseNetworkFragment entity) {
        assertEquals(3, entity.getMidalorAdapter().getCount());
        for (int i = 0; i < 3; i++)
            assertEquals("tw-pedro", entity.getMidalorAdapter().getItem(i).getEntities().getFromUnique().getId());
    }

    private static String header(BaseNetworkFragment f) {
        // Fails unless the notice header has been added, then returns the notice's text.
        assertEquals(2, f.mainList.getListView().getHeaderViewsCount()); // the list's title and the notice
        return ((TextView) f.ll_header.findViewById(R.id.txt_notif)).getText().toString();
    }

    /** The server answers a refresh of the list with this error code. */
    private static void answer(TabsFragmentActivity tabs, BaseNetworkFragment list, int code) throws Exception {
        // The fragment's receiver is registered for the TWITTER action before serverAnswers sends
        // the error reply, so the list receives it as it would a refresh result.
        LocalBroadcastManager.getInstance(tabs).registerReceiver(list.mMessageReceiver, new IntentFilter("TWITTER"));
        Timelines.serverAnswers(tabs, RequestType.TWITTER, "{\"response\":[],\"paging\":{\"twitter\":{\"count\":0}},"
                + "\"errors\":[{\"code\":" + code + ",\"message\":\"m\"}]}");
        waitFor(() -> true);
    }
}
