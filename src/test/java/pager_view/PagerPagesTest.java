/*
 * Drives PagerActivity end to end. Each test bookmarks tickets on the server, opens the bookmarks
 * timeline and taps a card to start the pager. It then swipes between pages, taps their views and
 * checks the intents each tap starts. Article pages are checked through the WebView shadow:
 * article waits for the HTML given to loadDataWithBaseURL, html parses it with Jsoup, follow hands
 * a URL to the page's WebViewClient, and fromScript calls the page's JavaScript interface. The
 * assertions expect the latest bookmark at position 0, so the order of the ids passed in decides
 * which ticket each position shows.
 */
package pager_view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import models.timelinenew.Pictures;
import models.timelinenew.Ticket;
import net.midalor.evaristo.R;
import photoView.PhotoViewActivity;
import services.RequestHandlerService;
import utils.MidalorHttpClient;
import webServices.Endpoints;

public class PagerPagesTest extends PagerTestCase {

    /**
     * Searches the page fragment's own view tree. The fragment must already have a view, otherwise
     * getView() returns null and this throws.
     */
    static View view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /**
     * Asserts the intent targets the photo viewer and returns the large picture URL from its
     * "pictures" extra. If a tap started nothing, the intent is null and this fails with a
     * NullPointerException.
     */
    static String picture(Intent viewer) {
        assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
        return ((Pictures) viewer.getSerializableExtra("pictures")).getLarge();
    }

    /**
     * The expand frame fills its child after the page is shown, so this polls until the first
     * child exists and holds a title view. It only waits for the title to exist, not to be
     * visible; a page without a title keeps it GONE.
     */
    static View preview(Fragment page) {
        FrameLayout frame = (FrameLayout) view(page, R.id.expandFrame);
        waitFor(() -> frame.getChildCount() > 0 && frame.getChildAt(0).findViewById(R.id.title) != null);
        return frame.getChildAt(0);
    }

    @Test
    public void facebookAndMidalorPagesShowThePostAndOpenLinkPictureAndVideo() {
        // The three bookmarks are made by hand instead of through openBookmarks because a URL
        // bookmark is added after the ticket bookmarks and before the list is shown, which makes
        // it the newest one.
        signedIn();
        bookmark("fb-4", "fb-3");
        // A page bookmarked in the in-app browser comes back as a "midalor" link ticket.
        call(h -> new MidalorHttpClient().post(Endpoints.ENDPOINT + "/browsing/url/bookmark/", new RequestParams("url", "https://ciencia.example.org/telescopio"), h));
        showBookmarks();
        // Card 1 is fb-3, because the later URL bookmark takes position 0. The pager opens on that
        // item, so page(pager, 1) already exists and needs no swipe.
        PagerActivity pager = tapCard(1);
        Fragment page = page(pager, 1);
        assertEquals("Ana Sousa partilhou uma ligação.", text(page, R.id.txt_Story));
        // Each tap pops the next started intent. A link in a page opens the in-app browser with
        // the address in its "url" extra.
        assertEquals("https://sabores.example.org/receitas/pasteis-de-nata", tap(pager, view(page, R.id.txt_linkName)).getStringExtra("url"));
        assertEquals("https://prod.api.example/img/link-pasteis.png", picture(tap(pager, view(page, R.id.img_content))));

        Intent player = tap(pager, view(swipe(pager, 2), R.id.img_content));
        assertEquals("https://videos.example.org/musichall/sabado.mp4", player.getDataString());
        assertEquals("video/*", player.getType());

        // Back at position 0 is the page saved from the in-app browser. It shows the page's title
        // as its link name, and its go-to-link button opens the bookmarked address.
        page = swipe(pager, 0);
        assertEquals("Portugal inaugura novo telescópio", text(page, R.id.txt_linkName));
        assertEquals("https://ciencia.example.org/telescopio", tap(pager, view(page, R.id.btn_go2link)).getStringExtra("url"));
    }

    @Test
    public void twitterPagesPreviewTheLinkFromTheIndexOrThePageAndTheirActionBarWorks() {
        openBookmarks("tw-4", "tw-2", "tw-5", "tw-7", "tw-3");
        PagerActivity pager = tapCard(0);
        // The preview loads asynchronously; text() below then reads the title inside it, since
        // findViewById searches descendants of the page view.
        preview(page(pager, 0));
        assertEquals("Receita: pastéis de nata caseiros", text(page(pager, 0), R.id.title));
        View photo = preview(swipe(pager, 1));
        assertEquals("Portugal inaugura novo telescópio", text(page(pager, 1), R.id.title));
        assertEquals("https://prod.api.example/img/page-telescopio.png", picture(tap(pager, photo.findViewById(R.id.image))));
        // Page 2 has nothing to preview, so its frame is expected to end GONE rather than stay
        // empty.
        View none = view(swipe(pager, 2), R.id.expandFrame);
        waitFor(() -> none.getVisibility() == View.GONE);

        Fragment page = swipe(pager, 3);
        // Page 3's preview is expected to be a clickable photo. It is read without waiting because
        // the page was already built as a neighbour of page 2.
        assertEquals("https://prod.api.example/img/photo-festival.png", picture(tap(pager, ((FrameLayout) view(page, R.id.expandFrame)).getChildAt(0))));
        assertEquals("https://twitter.example/posts/tw-2", tap(pager, view(page, R.id.go2twitter)).getStringExtra("url"));
        assertEquals(Intent.ACTION_CHOOSER, tap(pager, view(page, R.id.share)).getAction());
        // The read click is checked against the server's pipeline, not against the icon, so the
        // test waits for the request to land.
        view(page, R.id.read).performClick();
        waitFor(() -> read("tw-2"));
        view(page, R.id.favorite).performClick();
        // fb-2 starts bookmarked, so the favorite click turns it off. The icon switches at once to
        // the off drawable, while removal on the server is awaited after.
        assertEquals(R.drawable.action_favorito, shadowOf(((ImageView) view(page, R.id.favorite)).getDrawable()).getCreatedFromResId());
        waitFor(() -> !bookmarked("tw-2"));

        View video = preview(swipe(pager, 4)); // its page has no title
        assertEquals(View.GONE, video.findViewById(R.id.title).getVisibility());
        assertEquals("https://videos.example.org/noticias/cimeira.mp4", tap(pager, video.findViewById(R.id.image)).getDataString());
    }

    @Test
    public void linkedInPagesAreMarkedReadOnlyWhenShownAndOpenTheirLinks() {
        openBookmarks("li-1", "li-4", "li-3");
        PagerActivity pager = tapCard(0);
        // Opening on li-3 marks it read on the server as soon as it is shown. li-4 stays unread
        // even though the pager may already have built position 1 as a neighbour, so marking has
        // to follow display rather than page creation.
        waitFor(() -> read("li-3"));
        assertFalse(read("li-4"));
        Fragment page = page(pager, 0);
        // These pages hide the like button. The header button opens the post itself and go2link
        // opens the shared address, both in the in-app browser.
        assertEquals(View.GONE, view(page, R.id.like).getVisibility());
        assertEquals("https://linkedin.example/posts/li-3", tap(pager, view(page, R.id.go2facebook)).getStringExtra("url"));
        assertEquals("https://tecblog.example.org/artigos/bons-testes", tap(pager, view(page, R.id.go2link)).getStringExtra("url"));

        page = swipe(pager, 1);
        waitFor(() -> read("li-4"));
        assertEquals("Parque eólico do Alto Minho", text(page, R.id.txt_linkName));
        // li-4 has no external link, so its go2link button is hidden.
        assertEquals(View.GONE, view(page, R.id.go2link).getVisibility());
        assertTrue(text(swipe(pager, 2), R.id.message).startsWith("Hoje começo um novo projeto"));
    }

    /**
     * Polls until the page has handed HTML to the WebView. It then checks that the base URL is the
     * app's asset folder, which is what lets relative names such as ./style.css and play_audio.png
     * resolve to bundled files.
     */
    static WebView article(Fragment page) {
        WebView web = (WebView) view(page, R.id.webView1);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        return web;
    }

    static Document html(WebView web) {
        return Jsoup.parse(shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /**
     * The WebViewClient must claim the URL by returning true, so the WebView does not load it; the
     * app's intent is then popped from the pager. The result is null when the client claims the
     * URL but starts nothing.
     */
    static Intent follow(PagerActivity pager, WebView web, String url) {
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        return shadowOf(pager).getNextStartedActivity();
    }

    /** Calls in from another thread, as the page's script calls the app's JavaScript interface. */
    static void fromScript(WebView web, Consumer<JavaScriptInterface> call) throws Exception {
        // The interface is the one the page registered under the name "JSInterface"; a different
        // name gives null and the call throws.
        JavaScriptInterface js = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("JSInterface");
        CompletableFuture.runAsync(() -> call.accept(js)).get();
    }

    @Test
    public void articleIsStyledWithHeaderTitleAndReadMoreAndMediaBecomeThumbnails() {
        openBookmarks("rss-5", "rss-4", "rss-1");
        PagerActivity pager = tapCard(0);
        // Position 0 is rss-1, the last bookmarked. The generated page links the stylesheet, puts
        // the source in a header, makes the title a link to the article and ends with a read-more
        // button to the same address.
        Document doc = html(article(page(pager, 0)));
        assertEquals("./style.css", doc.select("head link[rel=stylesheet]").attr("href"));
        assertEquals("Blog de Tecnologia", doc.select("header.header_entity .name").text());
        assertEquals("Notas da semana", doc.select("a.titlelink[href=https://tecblog.example.org/notas-da-semana]").text());
        assertEquals("https://tecblog.example.org/notas-da-semana", doc.select("a.buttonm").attr("href"));

        doc = html(article(swipe(pager, 1)));
        // A video embed link gets the thumbnail derived from its video id ("portatil-2w" maps to
        // the id's sddefault.jpg). A direct video file instead shows the ticket's picture from the
        // API server.
        assertEquals("http://img.youtube.com/vi/portatil-2w/sddefault.jpg", doc.select("a[href$=embed/portatil-2w] img.mvideo").attr("src"));
        assertEquals("https://prod.api.example/img/video-portatil.png", doc.select("a[href$=portatil.mp4] img.mvideo").attr("src"));

        doc = html(article(swipe(pager, 2)));
        // Audio links get the bundled play icon. This ticket has no read-more button, so the
        // button is optional.
        assertEquals("play_audio.png", doc.select("a[href$=telescopio.mp3] img").attr("src"));
        assertTrue(doc.select("a.buttonm").isEmpty());
    }

    @Test
    public void anArticlesVideoAfterAnotherFrameAndItsImageByARelativePathAreShown() throws Exception {
        openBookmarks("rss-1");
        // expandInfo is private, so reflection replaces the body of the only bookmarked ticket
        // before its card is tapped. The pager then renders this markup instead of the body the
        // server sent.
        Field body = Ticket.class.getDeclaredField("expandInfo");
        body.setAccessible(true); // the article as its feed sends it
        body.set(RequestHandlerService.getInstance().getBookMarkObject().getNetw().get(0), "<iframe src=\"https://mapas.example.org/embed/porto\"></iframe>"
                + "<iframe src=\"https://www.youtube.com/embed/semana-1\"></iframe><p><img src=\"img/semana.png\" alt=\"A semana\"></p>");
        Document doc = html(article(page(tapCard(0), 0)));
        // The video frame follows an unrelated map frame, so the thumbnail lookup must not stop at
        // the first iframe.
        assertEquals("http://img.youtube.com/vi/semana-1/sddefault.jpg", doc.select("a[href$=embed/semana-1] img.mvideo").attr("src"));
        // The relative img/semana.png is expected to be resolved against the article's own site
        // into an absolute address, and the image is wrapped in a link to that address.
        String image = "https://tecblog.example.org/img/semana.png";
        assertEquals(image, doc.select("a[href=" + image + "] > img[alt=A semana]").attr("src"));
    }

    @Test
    public void articleLinksOpenTheViewerPlayersBrowserOrOutsideApp() {
        openBookmarks("rss-7", "rss-5", "rss-4", "rss-2");
        PagerActivity pager = tapCard(0);
        WebView web = article(page(pager, 0));
        // The link around the article's photo is followed, and the viewer must receive that same
        // address as its large picture.
        String photo = html(web).select("a:has(img[src$=photo-sabores.png])").attr("href");
        assertEquals(photo, picture(follow(pager, web, photo)));
        assertEquals("https://sabores.example.org/festival", follow(pager, web, html(web).select("a.buttonm").attr("href")).getStringExtra("url"));

        web = article(swipe(pager, 1));
        assertEquals("video/*", follow(pager, web, "https://videos.example.org/tecblog/portatil.mp4").getType());
        web = article(swipe(pager, 2));
        assertEquals("audio/*", follow(pager, web, html(web).select("a:has(img[src=play_audio.png])").attr("href")).getType());
        web = article(swipe(pager, 3));
        // An anchor with class ms-external starts an implicit ACTION_VIEW with no component, so it
        // leaves the app instead of opening the in-app browser.
        Intent outside = follow(pager, web, html(web).select("a.ms-external").attr("href"));
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(null, outside.getComponent());
    }

    @Test
    public void bannerPingsAndOpensItsPageAndVoucherIsSentOnceThenTellsItWasIssued() throws Exception {
        openBookmarks("rss-3", "rss-2");
        PagerActivity pager = tapCard(0);
        WebView web = article(page(pager, 0));
        // The banner's onclick calls two page functions named after the trigger id with its dash
        // replaced, so "banner-sabores" gives go2landingSpot_banner_sabores and
        // justPing_banner_sabores.
        assertEquals("go2landingSpot_banner_sabores(); justPing_banner_sabores();", html(web).select("img[src$=banner-festival.png]").attr("onclick"));
        fromScript(web, js -> js.go2landingSpot("banner-sabores"));
        fromScript(web, js -> js.justPing("banner-sabores"));
        // The landing-page open and the ping give nothing to poll for, so the test waits a fixed
        // second of real time before reading the started intent and the server's ping count.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("https://sabores.example.org/festival/bilhetes", shadowOf(pager).getNextStartedActivity().getStringExtra("url"));
        // Two views are expected for the trigger once both calls have been made.
        assertTrue(served("/triggers/banner-sabores/ping").contains("\"views\":2"));

        WebView form = article(swipe(pager, 1));
        Document doc = html(form);
        // The form arrives prefilled, so the email is read from the page and reused in the
        // requests.
        String email = doc.select("input[type=email]").attr("value");
        assertEquals("Ana Silva", doc.select("input[type=text]").attr("value"));
        assertEquals("Quero o cupão", doc.select("button").text());
        // An empty name is refused with a toast, and no dialog is shown.
        fromScript(form, js -> js.voucherRequest("voucher-sabores", email, ""));
        waitFor(() -> "Nome ou email invalido".equals(ShadowToast.getTextOfLatestToast()));
        fromScript(form, js -> js.voucherRequest("voucher-sabores", email, "Ana Silva"));
        // A valid request shows a progress dialog first and then the answer; answer() skips the
        // progress one.
        AlertDialog issued = answer(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(shadowOf(issued).getMessage().toString().startsWith("Parabéns! O seu cupão foi enviado"));
        issued.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> !issued.isShowing());
        // The same user asking again gets a second answer dialog, distinct from the first, saying
        // the voucher was already issued.
        fromScript(form, js -> js.voucherRequest("voucher-sabores", email, "Ana Silva"));
        assertEquals("Já foi emitido um cupão para este utilizador!", shadowOf(answer(issued)).getMessage().toString());
    }

    /** The dialog that answers a voucher request (after its progress dialog). */
    static AlertDialog answer(AlertDialog before) {
        // ProgressDialog extends AlertDialog, so without the instanceof test the progress dialog
        // shown first would be taken as the answer. Comparing to before skips a dialog already
        // seen.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
