/*
 * Drives the InBrowsing activity under Robolectric. open signs in and builds the activity with a
 * "url" extra; visited and finished play the calls a real web engine would make, through the
 * shadow WebView's clients, and drag sends a down-move-up gesture. The tests check that the go
 * button's drawable follows the loading state (cancel while loading, refresh once finished, go
 * once the address is edited), how typed text becomes a URL or a search, history navigation,
 * sharing, tel links, the location prompt, the bottom bar hiding on scroll, and bookmarking for a
 * feed ticket versus any other page.
 */
package inbrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ralleria.TimelineCardsTest.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import fragments.EntityFragment;
import net.midalor.evaristo.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import support.AppTestCase;

/** The in-app browser: its address bar and button, its bottom bar, and its bookmark button. */
public class InBrowsingTest extends AppTestCase {

    private static final String PAGE = "https://sabores.example.org/festival/bilhetes";

    @Test
    public void opensTheUrlAndLoadsWhatIsTypedWhileTheButtonFollowsTheLoading() {
        InBrowsing browser = open(PAGE);
        EditText address = browser.findViewById(R.id.search);
        ImageView go = browser.findViewById(R.id.btn_go);
        assertEquals(PAGE, web(browser).getUrl());
        assertEquals(R.drawable.browsing_cancel, res(go));
        // While a page loads the button shows cancel; clicking it stops the load and the button
        // turns to refresh.
        go.performClick(); // cancel
        assertEquals(R.drawable.browsing_refresh, res(go));
        go.performClick(); // refresh
        // Refresh calls reload exactly once, and the button returns to cancel until finished
        // reports the page loaded.
        assertEquals(1, shadowOf(web(browser)).getReloadInvocations());
        assertEquals(R.drawable.browsing_cancel, res(go));
        finished(browser);
        assertEquals(R.drawable.browsing_refresh, res(go));

        address.setText("www.publico.pt/ciencia");
        // Editing the address switches the button to go, whatever the loading state.
        assertEquals(R.drawable.browsing_go, res(go));
        go.performClick();
        assertEquals("http://www.publico.pt/ciencia", web(browser).getUrl());
        assertEquals(R.drawable.browsing_cancel, res(go));
        address.setText("pastéis & natas");
        address.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Text that is not an address becomes a search URL with the text percent-encoded: the
        // space becomes %20, the ampersand %26, and the accented letter its two UTF-8 bytes
        // %C3%A9.
        assertEquals("http://www.google.pt/search?q=past%C3%A9is%20%26%20natas", web(browser).getUrl());
        assertEquals(R.drawable.browsing_cancel, res(go));
        // A long press opens the address outside the app.
        assertTrue(address.performLongClick());
        // The long press starts an activity whose data is the page's current URL.
        assertEquals("http://www.google.pt/search?q=past%C3%A9is%20%26%20natas", next(browser).getDataString());
        // Words read as a scheme no app opens: the browser stays.
        address.setText("receita: bacalhau");
        // With activity checking on, Robolectric throws when no activity resolves an intent, so
        // the next long press returns true only if the browser copes with the colon making
        // "receita" read as a scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(address.performLongClick());
    }

    @Test
    public void backForwardShareTelLinksLocationAndTheBottomBar() {
        InBrowsing browser = open(PAGE);
        // Only the first page is in history, so back starts disabled.
        visited(browser);
        View back = browser.findViewById(R.id.backButton), forward = browser.findViewById(R.id.forwardButton);
        assertFalse(back.isEnabled());
        ((EditText) browser.findViewById(R.id.search)).setText("www.publico.pt");
        browser.findViewById(R.id.btn_go).performClick();
        visited(browser);
        // With a second entry in history, back is enabled and shows its "on" drawable.
        assertEquals(R.drawable.browsing_backward_on, shadowOf(back.getBackground()).getCreatedFromResId());
        back.performClick();
        assertEquals(PAGE, web(browser).getUrl());
        // Reporting the back navigation loaded ends the loading state before forward is tried.
        finished(browser);
        forward.performClick();
        assertEquals("http://www.publico.pt", web(browser).getUrl());

        browser.findViewById(R.id.share).performClick();
        // Share starts a chooser, so the send intent sits inside EXTRA_INTENT, and its EXTRA_TEXT
        // is the current URL.
        assertEquals("http://www.publico.pt", next(browser).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        WebViewClient client = shadowOf(web(browser)).getWebViewClient();
        // Returning true means the client takes the tel link itself instead of the WebView loading
        // it; it dials instead.
        assertTrue(client.shouldOverrideUrlLoading(web(browser), "tel:+351210000000"));
        assertEquals(Intent.ACTION_DIAL, next(browser).getAction());

        final Boolean[] allowed = new Boolean[1];
        // The lambda plays GeolocationPermissions.Callback and records the allow flag it is given.
        shadowOf(web(browser)).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://mapas.example.org", (o, allow, retain) -> allowed[0] = allow);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("https://mapas.example.org wants to use your location", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Boolean.TRUE.equals(allowed[0]));

        View bar = browser.findViewById(R.id.navBar);
        // Moving the finger up from 400 to 300 hides the bar; moving it down from 100 to 300 shows
        // it again.
        drag(web(browser), 400, 300);
        waitFor(() -> bar.getVisibility() == View.GONE);
        drag(web(browser), 100, 300);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void bookmarkOnAFeedTicketTogglesThatTicketsBookmark() {
        EntityFragment entity = entityOf("fb-1");
        card(entity, "fb-3").findViewById(R.id.go2link).performClick(); // the second row
        InBrowsing browser = Robolectric.buildActivity(InBrowsing.class, browser(entity.getActivity())).setup().get();
        ImageView bookmark = browser.findViewById(R.id.bookmark);
        bookmark.performClick();
        assertEquals(R.drawable.action_favorito_on, res(bookmark));
        // Row 1, the fb-3 ticket, is marked bookmarked in the adapter at once, while the server's
        // state is waited for below.
        assertTrue(entity.getMidalorAdapter().getItem(1).getTags().isBookmarked());
        waitFor(() -> state("fb-3").contains("bookmarked"));
        bookmark.performClick();
        assertEquals(R.drawable.action_favorito, res(bookmark));
        waitFor(() -> !state("fb-3").contains("bookmarked"));
        // Toggling fb-3 leaves the other ticket's bookmark alone.
        assertTrue(state("fb-1").contains("bookmarked"));
    }

    @Test
    public void bookmarkOnAnyOtherPageAddsItToTheBookmarksAndRemovesIt() {
        ImageView bookmark = open(PAGE).findViewById(R.id.bookmark);
        // Two rounds check that adding after a removal works, not only the first time.
        for (int round = 0; round < 2; round++) {
            bookmark.performClick();
            assertEquals(R.drawable.action_favorito_on, res(bookmark));
            // InBrowsing.isBookmarked is static, and the first served pipeline entry must carry
            // this page's URL.
            waitFor(() -> InBrowsing.isBookmarked && served("pipeline").iterator().next().getAsJsonObject().get("url").getAsString().equals(PAGE));
            bookmark.performClick();
            assertEquals(R.drawable.action_favorito, res(bookmark));
            // Removing the page empties the pipeline again.
            waitFor(() -> !InBrowsing.isBookmarked && !served("pipeline").iterator().hasNext());
        }
    }

    private static InBrowsing open(String url) {
        signedIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InBrowsing.class).putExtra("url", url);
        return Robolectric.buildActivity(InBrowsing.class, i).setup().get();
    }

    private static WebView web(InBrowsing browser) {
        return browser.findViewById(R.id.webView1);
    }

    /** The web engine's part: the page loads as a new history entry. */
    private static void visited(InBrowsing browser) {
        // The shadow does not record history on its own, so the last loaded URL is pushed as the
        // new entry.
        shadowOf(web(browser)).pushEntryToHistory(shadowOf(web(browser)).getLastLoadedUrl());
        finished(browser);
    }

    /** The web engine's part: it reports the current page loaded. */
    private static void finished(InBrowsing browser) {
        WebView web = web(browser);
        // The order started, progress 100, finished is what a real engine reports, and the
        // button's drawable is driven by it.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    private static void drag(View v, float fromY, float toY) {
        // The three events share one down time and stand 20 ms apart, at a fixed x of 100.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
