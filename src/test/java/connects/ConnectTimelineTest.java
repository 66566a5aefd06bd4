/*
 * Each test signs in and opens a network's timeline before that network is connected. It then
 * drives the connect flow end to end: the switch starts a sign-in activity for a result, the
 * page's WebView client is handed the callback URL with the network's answer appended, and the
 * page's result is fed back to the main screen. Finally it waits for the timeline to fill, checks
 * that every ticket comes from that network, and returns the session so the caller can check the
 * network's connect flag.
 */
package connects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import fragments.BaseNetworkFragment;
import fragments.UnSelectedTags;
import models.timeline.SessionData;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;
import support.AppTestCase;

/** A network's connect panel: the switch, the sign-in page's answer (its redirect to the app's callback), the timeline. */
public class ConnectTimelineTest extends AppTestCase {

    @Test
    public void linkedInConnectsAndShowsItsTimeline() {
        // Each network's switch must start the sign-in page with its own request code, passed here
        // as 1, 2 and 3.
        assertTrue(connect("linkedin", 1, "?code=li-code&state=x").isLinkedinConnect());
    }

    @Test
    public void twitterConnectsAndShowsItsTimeline() {
        assertTrue(connect("twitter", 2, "?oauth_token=tw-token&oauth_verifier=tw-verifier").isTwitterConnect());
    }

    @Test
    public void feedlyConnectsAndShowsItsTimeline() {
        assertTrue(connect("feedly", 3, "?code=feedly-code&state=x").isFeedlyConnect());
    }

    private static BaseNetworkFragment openTimeline(TabsFragmentActivity tabs, String network) {
        tabs.loadFeed(network, new UnSelectedTags(), null);
        // executePendingTransactions applies loadFeed's fragment transaction now, so
        // findFragmentById returns the new timeline.
        tabs.getSupportFragmentManager().executePendingTransactions();
        return (BaseNetworkFragment) tabs.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static SessionData.Session_data connect(String network, int requestCode, String answer) {
        signedIn();
        TabsFragmentActivity tabs = openMainScreen();
        BaseNetworkFragment timeline = openTimeline(tabs, network);
        // An unconnected timeline has no list yet.
        assertNull(timeline.getView().findViewById(R.id.mainListView));

        timeline.getView().findViewById(R.id.switch1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The captured intent is replayed into a FeedlyWebViewActivity built by Robolectric. Its
        // WebView is taken as the first child of the content view.
        FeedlyWebViewActivity page = Robolectric.buildActivity(FeedlyWebViewActivity.class, started.intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The client must claim the callback URL, returning true, and the page must then finish;
        // this is how the sign-in answer ends the flow.
        assertTrue(shadowOf(web).getWebViewClient()
                .shouldOverrideUrlLoading(web, FeedlyWebViewActivity.getCallbackUrl(page) + answer));
        assertTrue(page.isFinishing());

        // Robolectric does not deliver activity results by itself, so the page's result code and
        // intent are handed back to the tabs activity here.
        shadowOf(tabs).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Waits for a list that exists, holds tickets and is no longer loading, so the source
        // checks below see a settled adapter.
        waitFor(() -> timeline.getView().findViewById(R.id.mainListView) != null
                && timeline.getMidalorAdapter().getCount() > 0 && !timeline.isPageLoading);
        for (int i = 0; i < timeline.getMidalorAdapter().getCount(); i++)
            assertEquals(network, timeline.getMidalorAdapter().getItem(i).getSource());
        return MidalorApplication.getInstance().getSessionData();
    }
}
