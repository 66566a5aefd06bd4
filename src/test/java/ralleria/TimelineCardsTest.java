/*
 * Checks the timeline cards the adapter builds on the bookmarks and entity screens, and what their
 * views do. Tests start from bookmarksOf, which signs in a new user, bookmarks tickets one at a
 * time and steps the drawer to the bookmarks screen. card then builds a laid-out row straight from
 * the adapter for a ticket id, so taps and drawables can be checked without scrolling. Outcomes
 * are read from the intents the activity started (next, browser, pager) and from the server
 * through served and state. The public helpers are shared with the viewer test.
 */
package ralleria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fragments.BaseNetworkFragment;
import fragments.BookMarksFragment;
import fragments.EntityFragment;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import models.timelinenew.Ticket;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import services.RequestHandlerService;
import support.AppTestCase;
import views.MListView;
import webServices.Actions;

/** The timeline cards (MeshAdapter and its delegates) and what they do, on the bookmarks and entity timelines. */
public class TimelineCardsTest extends AppTestCase {

    /**
     * END is the API base and ends in a slash, so paths passed to served and actions have none.
     * NATA is the link fb-3 and tw-3 point to.
     */
    private static final String END = "https://prod.api.example/", NATA = "https://sabores.example.org/receitas/pasteis-de-nata";

    @Test
    public void aCardOfEachContentTypeShowsItsTicket() {
        BaseNetworkFragment screen = shown(bookmarksOf("fb-1", "fb-2", "fb-3", "fb-4", "fb-5", "fb-6"));
        View status = card(screen, "fb-1"), link = card(screen, "fb-3");
        assertEquals("Ana Sousa", text(status, R.id.fromName));
        assertTrue(text(status, R.id.txt_message).startsWith("Que dia bonito em Lisboa!"));
        assertEquals("Receita: pastéis de nata caseiros", text(link, R.id.txt_linkName));
        assertEquals("Ana Sousa partilhou uma ligação.", text(link, R.id.txt_Story));
        assertEquals("share", text(link, R.id.tag2_text));
        // fb-3 is bookmarked, so its favorite icon starts in the on state.
        assertEquals(R.drawable.action_favorito_on, res(link.findViewById(R.id.favorite)));
        for (String id : new String[] {"fb-2", "fb-3", "fb-4", "fb-5", "fb-6"}) {
            ImageView pic = card(screen, id).findViewById(R.id.img_content);
            // Each picture counts as loaded from the server only once the image view holds the
            // image library's own drawable, whatever placeholder it showed before.
            waitFor(() -> pic.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")); // loaded from the server
        }
        // A gap the service puts into a timeline (RequestHandlerService.constructGap) is a tiled strip.
        screen.getMidalorAdapter().add(new Ticket("1700000000", "1700000000", "gap", ""));
        View gap = card(screen, "1700000000");
        assertTrue(((ImageView) gap.findViewById(R.id.tiledx)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void aCardReusedWhileItsFacebookPictureIsCheckedKeepsItsNewPicture() {
        BaseNetworkFragment screen = shown(bookmarksOf("fb-2", "li-2"));
        ListView list = ((MListView) screen.getView().findViewById(R.id.mainListView)).getListView();
        ImageView fb2 = card(screen, "fb-2").findViewById(R.id.img_content), li2 = card(screen, "li-2").findViewById(R.id.img_content);
        waitFor(() -> picture(fb2) != null && picture(li2) != null);
        // fb-2's picture is checked with Facebook again, and its card is reused for li-2 before the answer.
        String url = screen.getMidalorAdapter().getItem(position(screen, "fb-2")).getMedia().getPictures().getOne();
        // Dropping the cached redirect makes fb-2's picture be checked again when its row is
        // built. The row is then handed to li-2 at once, and the test waits until the check
        // answers before comparing bitmaps.
        MidalorApplication.getInstance().getUrlRedirectCache().remove(url);
        View reused = screen.getMidalorAdapter().getView(position(screen, "fb-2"), null, list);
        screen.getMidalorAdapter().getView(position(screen, "li-2"), reused, list);
        waitFor(() -> MidalorApplication.getInstance().getUrlRedirectCache().get(url) != null);
        assertSame(picture(li2), picture(reused.findViewById(R.id.img_content)));
    }

    private static android.graphics.Bitmap picture(ImageView v) {
        // Returns the loaded bitmap, or null while the view holds nothing or only a placeholder.
        // The drawable is recognised by class name and read as a BitmapDrawable.
        return v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")
                ? ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    @Test
    public void aTicketWithoutContentTypeIsAStatusCardAndARecycledAudioRowWithoutPictureKeepsItsPlaceholder() {
        BaseNetworkFragment screen = shown(bookmarksOf("fb-5"));
        ListView list = ((MListView) screen.getView().findViewById(R.id.mainListView)).getListView();
        Gson gson = new Gson();
        // The first ticket is copied through its JSON tree, so the copy has the same id and media
        // but no contentType.
        JsonObject audio = gson.toJsonTree(screen.getMidalorAdapter().getItem(0)).getAsJsonObject(), untyped = audio.deepCopy();
        untyped.remove("contentType");
        screen.getMidalorAdapter().add(0, gson.fromJson(untyped, Ticket.class));
        // Two passes of measure and layout make the list lay its rows out again and reuse them for
        // other positions.
        for (int i = 0; i < 2; i++) { // the list lays its rows out again, recycling them
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
        }
        // Both rows share the id fb-5, and position() returns the first match, so this is the
        // untyped copy at index 0. A status card has no picture view.
        assertNull(card(screen, "fb-5").findViewById(R.id.img_content)); // a status card

        // A row still loading its picture is handed to an audio ticket with none.
        audio.getAsJsonObject("media").add("pictures", new JsonParser().parse("{\"large\":\"" + END + "img/late-" + System.nanoTime() + ".png\"}"));
        Ticket late = gson.fromJson(audio, Ticket.class);
        audio.getAsJsonObject("media").add("pictures", new JsonObject());
        screen.getMidalorAdapter().clear();
        screen.getMidalorAdapter().add(late);
        screen.getMidalorAdapter().add(gson.fromJson(audio, Ticket.class));
        // The row starts loading late's picture and is then reused for the audio ticket with no
        // pictures. A fresh row for late waits until that load has finished.
        View row = screen.getMidalorAdapter().getView(0, null, list);
        screen.getMidalorAdapter().getView(1, row, list);
        ImageView other = screen.getMidalorAdapter().getView(0, null, list).findViewById(R.id.img_content);
        waitFor(() -> other.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        // The finished load must not land in the reused row, which keeps the audio placeholder.
        assertEquals(R.drawable.audio_placeholder, res(row.findViewById(R.id.img_content)));
    }

    @Test
    public void headerTapOpensTheAuthorsEntityTimeline() {
        EntityFragment entity = entityOf("fb-2");
        // The header tap opens the author's timeline, and its second ticket is by that same
        // author.
        assertEquals("fb-rui", entity.getEntityUid());
        assertEquals("facebook", entity.getEntityNetwork());
        assertEquals("fb-rui", entity.getMidalorAdapter().getItem(1).getEntities().getFromUnique().getId());
    }

    @Test
    public void bodyTextAndExpandButtonOpenThePagerOnThatTicket() {
        TabsFragmentActivity activity = bookmarksOf("fb-1", "fb-3");
        BaseNetworkFragment screen = shown(activity);
        // The body wrapper, the expand button and plain text in the message or story all open the
        // pager. Its "item" extra is the ticket's adapter position.
        card(screen, "fb-1").findViewById(R.id.content_wrapper).performClick();
        assertEquals(position(screen, "fb-1"), pager(activity));
        card(screen, "fb-1").findViewById(R.id.expand).performClick();
        assertEquals(position(screen, "fb-1"), pager(activity));
        tap(card(screen, "fb-1").findViewById(R.id.txt_message), 3);
        assertEquals(position(screen, "fb-1"), pager(activity));
        // Offset 28 is in plain story text, so the tap opens the pager instead of a link.
        tap(card(screen, "fb-3").findViewById(R.id.txt_Story), 28);
        assertEquals(position(screen, "fb-3"), pager(activity));
    }

    @Test
    public void linksInMessageAndStoryOpenInTheInAppBrowser() {
        TabsFragmentActivity activity = bookmarksOf("tw-3", "fb-3");
        // Offset 45 falls inside the link in tw-3's message, while offset 2 of fb-3's story falls
        // on the linked author name, which opens the author's profile.
        tap(card(shown(activity), "tw-3").findViewById(R.id.txt_message), 45);
        assertEquals(NATA, browser(activity).getStringExtra("url"));
        tap(card(shown(activity), "fb-3").findViewById(R.id.txt_Story), 2);
        assertEquals("https://profiles.example.org/fb-ana", browser(activity).getStringExtra("url"));
    }

    @Test
    public void pictureSourceAndLinkButtonsOpenViewerPlayerOrBrowser() {
        TabsFragmentActivity activity = bookmarksOf("fb-2", "fb-3", "fb-4", "fb-5");
        BaseNetworkFragment screen = shown(activity);
        card(screen, "fb-2").findViewById(R.id.img_content).performClick();
        Intent photo = next(activity);
        assertEquals("photoView.PhotoViewActivity", photo.getComponent().getClassName());
        assertEquals("Ensaio de hoje com a orquestra da escola.", photo.getStringExtra("msg"));
        card(screen, "fb-3").findViewById(R.id.img_content).performClick();
        assertEquals("photoView.PhotoViewActivity", next(activity).getComponent().getClassName());
        card(screen, "fb-4").findViewById(R.id.img_content).performClick();
        Intent video = next(activity);
        assertEquals("https://videos.example.org/musichall/sabado.mp4", video.getDataString());
        assertEquals("video/*", video.getType());
        card(screen, "fb-5").findViewById(R.id.img_content).performClick();
        assertEquals("audio/*", next(activity).getType());

        card(screen, "fb-3").findViewById(R.id.go2face).performClick();
        assertEquals("https://facebook.example/posts/fb-3", browser(activity).getStringExtra("url"));
        card(screen, "fb-3").findViewById(R.id.go2link).performClick();
        Intent link = browser(activity);
        assertEquals(NATA, link.getStringExtra("url"));
        // The link button also passes the bookmark action path, without the base URL, and the
        // ticket's current bookmark state, so the browser can show and toggle it.
        assertEquals("actions/fb-3/bookmark", link.getStringExtra("bookmark"));
        assertTrue(link.getBooleanExtra("isBookmarked", false));
    }

    @Test
    public void likeBookmarkAndReadReachTheServerAndShowInItsNextPage() {
        EntityFragment entity = entityOf("fb-2");
        View fb2 = card(entity, "fb-2");
        // fb-7 is the author's other ticket on this timeline; it starts without a bookmark, so its
        // favorite click adds one.
        ImageView like = fb2.findViewById(R.id.like), read = fb2.findViewById(R.id.read), bookmark = card(entity, "fb-7").findViewById(R.id.favorite);
        like.performClick();
        read.performClick();
        bookmark.performClick();
        // The icons switch as soon as they are clicked, before the server answers.
        assertEquals(R.drawable.action_unlike, res(like));
        assertEquals(R.drawable.action_read_on, res(read));
        assertEquals(R.drawable.action_favorito_on, res(bookmark));
        // The app's bookmarks list gets the new bookmark first, and the new state of its own copy of fb-2.
        List<Ticket> bookmarks = RequestHandlerService.getInstance().getBookMarkObject().getNetw();
        waitFor(() -> bookmarks.get(0).getId().equals("fb-7"));
        assertTrue(bookmarks.get(1).getTags().isLiked() && bookmarks.get(1).getTags().isRead());

        waitFor(() -> state("fb-2").contains("liked") && state("fb-2").contains("read") && state("fb-7").contains("bookmarked"));
        // After the refresh, the first item must be a new object, which shows the timeline was
        // reloaded from the server rather than redrawn from the old tickets.
        Ticket before = entity.getMidalorAdapter().getItem(0);
        refresh(entity);
        waitFor(() -> entity.getMidalorAdapter().getCount() == 2 && entity.getMidalorAdapter().getItem(0) != before);
        fb2 = card(entity, "fb-2");
        assertEquals(R.drawable.action_unlike, res(fb2.findViewById(R.id.like)));
        assertEquals(R.drawable.action_read_on, res(fb2.findViewById(R.id.read)));
        assertEquals(R.drawable.action_favorito_on, res(card(entity, "fb-7").findViewById(R.id.favorite)));
        // A second like click removes the like on the server.
        fb2.findViewById(R.id.like).performClick(); // and back
        waitFor(() -> !state("fb-2").contains("liked"));
    }

    @Test
    public void failedActionsRollBackWithAToast() {
        EntityFragment entity = entityOf("fb-1");
        View card = card(entity, "fb-3");
        ImageView like = card.findViewById(R.id.like), read = card.findViewById(R.id.read), bookmark = card.findViewById(R.id.favorite);
        // A session the server no longer knows: each action is refused (401).
        String token = MidalorApplication.getInstance().getSessionData().getIdtoken();
        MidalorApplication.getInstance().getSessionData().setIdtoken("expired");
        // The clicks are made while the bad token is set, and the real one is restored before the
        // answers arrive.
        like.performClick();
        read.performClick();
        bookmark.performClick();
        MidalorApplication.getInstance().getSessionData().setIdtoken(token);

        // Each refused action puts its icon back to the off state and shows its own toast, three
        // in all.
        waitFor(() -> res(like) == R.drawable.action_like && res(read) == R.drawable.action_read_off && res(bookmark) == R.drawable.action_favorito);
        assertEquals("Action failed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
        Ticket fb3 = entity.getMidalorAdapter().getItem(1);
        assertFalse(fb3.getTags().isLiked() || fb3.getTags().isRead() || fb3.getTags().isBookmarked());
        // The server still holds an empty state array for fb-3, and the adapter's ticket has all
        // three flags cleared.
        assertEquals("[]", state("fb-3"));
    }

    @Test
    public void shareOpensTheChooserAndALongPressOnTheDateMailsTheTicket() {
        TabsFragmentActivity activity = bookmarksOf("fb-3");
        View card = card(shown(activity), "fb-3");
        card.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the send intent it wraps carries the ticket's link as text
        // and its link name as subject.
        Intent send = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(NATA, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Receita: pastéis de nata caseiros", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // A long press on the date starts a second chooser, whose text holds the ticket as JSON.
        assertTrue(card.findViewById(R.id.date).performLongClick());
        Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\"id\":\"fb-3\""));
    }

    // ---- helpers, also used by the viewer, browser and share tests ----

    /** A new user who bookmarked these tickets (in this order), on the app's bookmarks screen. */
    public static TabsFragmentActivity bookmarksOf(String... ids) {
        signedIn();
        for (String id : ids) {
            final boolean[] done = new boolean[1];
            // Each bookmark is awaited before the next, so the server receives the bookmarks in
            // the given order. A refused one fails the test with its id.
            Actions.bookmark(END + "actions/" + id + "/bookmark", null, new Actions.ActionResponse() {
                public void onSuccess() {
                    done[0] = true;
                }

                public void onFail() {
                    fail(id);
                }
            });
            waitFor(() -> done[0]);
        }
        TabsFragmentActivity activity = openMainScreen();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.entities).performClick(); // the left menu slides open
        waitFor(() -> {
            drawer.computeScroll(); // a frame of the slide, which Robolectric does not draw
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        ((ListView) activity.findViewById(R.id.listView1)).performItemClick(null, 2, 2); // Bookmarks
        waitFor(() -> {
            drawer.computeScroll();
            // Waits for the bookmarks screen and a count equal to the number of ids, which relies
            // on the new user having no other bookmarks.
            return shown(activity) instanceof BookMarksFragment && shown(activity).getMidalorAdapter().getCount() == ids.length;
        });
        return activity;
    }

    /** The timeline of the author of this ticket (who has two), opened by a tap on its card's header. */
    public static EntityFragment entityOf(String id) {
        TabsFragmentActivity activity = bookmarksOf(id);
        card(shown(activity), id).findViewById(R.id.entity_wrapper).performClick();
        // The author's timeline is ready once it lists its two tickets.
        waitFor(() -> shown(activity) instanceof EntityFragment && shown(activity).getMidalorAdapter().getCount() == 2);
        return (EntityFragment) shown(activity);
    }

    public static BaseNetworkFragment shown(TabsFragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Returns null while the content frame is empty or shows a screen that is not a network
        // timeline.
        return f instanceof BaseNetworkFragment ? (BaseNetworkFragment) f : null;
    }

    /**
     * Finds the first ticket with this id by linear scan, and fails the test when the id is not in
     * the timeline.
     */
    private static int position(BaseNetworkFragment screen, String id) {
        for (int i = 0; i < screen.getMidalorAdapter().getCount(); i++)
            if (screen.getMidalorAdapter().getItem(i).getId().equals(id))
                return i;
        throw new AssertionError(id + " not shown");
    }

    /** The row the list shows for this ticket, laid out. */
    public static View card(BaseNetworkFragment screen, String id) {
        // The row is built detached from the list, with no view to reuse. It is measured 480 px
        // wide with unbounded height, so it takes its natural height; the layout also gives its
        // TextViews the Layout that tap() needs.
        View v = screen.getMidalorAdapter().getView(position(screen, id), null, ((MListView) screen.getView().findViewById(R.id.mainListView)).getListView());
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 480, v.getMeasuredHeight());
        return v;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    public static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** A finger tap on the character at this offset of the text. */
    public static void tap(TextView tv, int offset) {
        // getLayout() is null until the text view has been laid out, so the view must come from
        // card() or a shown screen.
        Layout layout = tv.getLayout();
        int line = layout.getLineForOffset(offset);
        // One pixel past the character's left edge keeps the tap on that character. y is the
        // middle of its line, both shifted by the view's padding.
        float x = layout.getPrimaryHorizontal(offset) + tv.getTotalPaddingLeft() + 1;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        tv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static Intent next(Activity activity) {
        // Each call consumes one started intent, so calls must follow the order of the starts. An
        // empty queue fails with a message.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", i);
        return i;
    }

    public static Intent browser(Activity activity) {
        Intent i = next(activity);
        assertEquals("inbrowser.InBrowsing", i.getComponent().getClassName());
        return i;
    }

    private static int pager(Activity activity) {
        Intent i = next(activity);
        assertEquals("pager_view.PagerActivity", i.getComponent().getClassName());
        // Returns the pager's "item" extra, or -1 when the pager intent has none.
        return i.getIntExtra("item", -1);
    }

    /** A pull on the list, as the refresh gesture ends. */
    private static void refresh(BaseNetworkFragment screen) {
        try {
            // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection
            // from the list's view and called directly. That skips the pull animation; the cast
            // requires that view to be a SwipeRefreshLayout.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.getView().findViewById(R.id.mainListView))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The state tags (liked, bookmarked, read) the server now gives this Facebook ticket. */
    public static String state(String id) {
        // Scans the served feed for the id and returns its state array as JSON text, for example
        // "[]" when nothing is set. It fails if the feed does not include the ticket.
        for (JsonElement t : served("feed?source=facebook&types=status,photo,link"))
            if (t.getAsJsonObject().get("id").getAsString().equals(id))
                return t.getAsJsonObject().getAsJsonObject("tags").get("state").toString();
        throw new AssertionError(id + " not served");
    }

    /** The tickets the server now serves the signed-in user at this path. */
    public static Iterable<JsonElement> served(String path) {
        try {
            URLConnection c = new URL(END + path).openConnection();
            // Sends the session token in the "MidaLor" header, so the server answers for the
            // signed-in user, and returns the "response" array of the JSON body.
            c.setRequestProperty("MidaLor", "MidaLor " + MidalorApplication.getInstance().getSessionData().getIdtoken());
            return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject().getAsJsonArray("response");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
