/*
 * Tests the full-screen ticket pager opened from a card list: the page it opens on, swiping,
 * pulling to load older or newer tickets, skipped gap pages, placeholder pages, its options menu
 * and the result it hands back to the list. Most tests fill the bookmarks with openBookmarks and
 * open the pager with tapCard. Cards show the last bookmarked id first: after
 * openBookmarks("li-3", "fb-3"), card 0 is fb-3 and card 1 is li-3. The tabs and list fields carry
 * the main screen and its card list between the helpers.
 */
package pager_view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;

import fragments.BaseNetworkFragment;
import fragments.TwitterFragment;
import fragments.UnSelectedTags;
import models.organization.TagType;
import models.timelinenew.Ticket;
import net.midalor.evaristo.Frag1;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import services.RequestHandlerService;
import tutorial.AdvancedTutorialActivity;
import utils.MidalorHttpClient;
import webServices.Endpoints;

public class PagerActivityTest extends PagerTestCase {

    /**
     * 26 ids: seven fb, six li, seven tw and six rss. They are bookmarked in this order, so fb-1
     * ends up last, beyond what the first load brings.
     */
    static final String[] OLDEST_26 = {"fb-1", "fb-2", "fb-3", "fb-4", "fb-5", "fb-6", "fb-7", "li-1", "li-2", "li-3", "li-4", "li-5", "li-6",
            "tw-1", "tw-2", "tw-3", "tw-4", "tw-5", "tw-6", "tw-7", "rss-1", "rss-2", "rss-3", "rss-4", "rss-5", "rss-6"};

    @Test
    public void cardTapOpensThatTicketAndTheListScrollsToTheLastPageSeen() {
        openBookmarks("li-3", "fb-3", "tw-3", "rss-2");
        PagerActivity pager = tapCard(2);
        // The pager opens on the tapped card's index.
        assertEquals(2, pages(pager).getCurrentItem());
        assertEquals("Vou experimentar este fim de semana.", text(page(pager, 2), R.id.message));

        swipe(pager, 3);
        // Swiping sets result code 10 with the page that was seen. Handed to the main screen, that
        // scrolls the list: reaching page 3 here leaves the list's selection at 4.
        assertEquals(10, shadowOf(pager).getResultCode());
        shadowOf(tabs).receiveResult(opened, 10, shadowOf(pager).getResultIntent());
        // A condition that already holds just gives queued work a turn, so the scroll runs before
        // the check.
        waitFor(() -> true);
        assertEquals(4, list.getSelectedItemPosition());
    }

    @Test
    public void aBrandTicketsSavedStateCanBeParcelledWhenThePagerIsLeft() {
        openBookmarks("rss-3");
        PagerActivity pager = tapCard(0);
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(pager, state);
        // The saved ticket for the rss item has triggers, so the parcel step below has them to
        // write.
        assertFalse(((Ticket) state.getSerializable("currentTicket")).getTriggers().isEmpty());
        Parcel parcel = Parcel.obtain();
        // writeToParcel serializes the Serializable ticket and throws if anything inside it cannot
        // be serialized; a pass means the whole state can be written.
        state.writeToParcel(parcel, 0);
        parcel.recycle();
    }

    @Test
    public void gapPagesAreSkippedBothWaysAndExpiredOnesShowThePlaceholder() {
        openBookmarks("li-3", "fb-3", "tw-3", "rss-2");
        // What the service puts in a list for a gap and for an expired network token.
        RequestHandlerService.getInstance().getBookMarkObject().addItem(new Ticket("1", "1", "gap", ""), 2);
        // With the gap at index 2 and this entry at 5, the pager's list holds six items.
        RequestHandlerService.getInstance().getBookMarkObject().addItem(new Ticket("expired", "Twitter_error", "expired", "Sessão expirada"), 5);
        PagerActivity pager = tapCard(3);

        // From page 3, a swipe to the gap at 2 carries on to 1, even though page 2 exists as a
        // Frag1. From 1, the same swipe carries on to 3. The expired entry at 5 is shown as a
        // Frag1 placeholder.
        swipe(pager, 2);
        assertEquals(1, pages(pager).getCurrentItem());
        assertTrue(page(pager, 2) instanceof Frag1);
        swipe(pager, 2);
        assertEquals(3, pages(pager).getCurrentItem());
        assertTrue(swipe(pager, 5) instanceof Frag1);
    }

    @Test
    public void pullUpOnTheLastPageLoadsOlderTicketsAndPullDownTheNewest() {
        openBookmarks(OLDEST_26);
        // Card 24 is the last card loaded. Pulling up on its page fetches older tickets, adds fb-1
        // as page 25 and moves there.
        PagerActivity pager = tapCard(24);
        pull(pager, false);
        assertEquals(26, pages(pager).getAdapter().getCount());
        assertEquals(25, pages(pager).getCurrentItem());
        assertEquals("fb-1", ((BasePagerFragment) page(pager, 25)).recent.getId());

        swipe(pager, 1);
        swipe(pager, 0);
        // This is bookmarked after the pager opened, so only the pull down fetches it. The new
        // ticket then sits at page 0.
        bookmark("li-7");
        pull(pager, true);
        assertEquals(0, pages(pager).getCurrentItem());
        // The new page's view is created later, so the test waits for it before reading its text.
        waitFor(() -> page(pager, 0).getView() != null);
        assertEquals("TechLab abre escritório em Coimbra", text(page(pager, 0), R.id.txt_linkName));
    }

    @Test
    public void withPhotosFilteredOutPullUpAddsTheOlderTicketsToThePages() {
        openBookmarks(OLDEST_26);
        BaseNetworkFragment bookmarks = (BaseNetworkFragment) shown();
        // Excludes the photo format tag on the bookmarks fragment, which shrinks the card list.
        for (TagType t : MidalorApplication.getInstance().getOrganizationTags().getTagsBySource("BOOKMARK").getFormat().getTags())
            if (t.getName().equals("photo"))
                bookmarks.excludeTag("format", t);
        int shown = bookmarks.getMidalorAdapter().getCount();
        PagerActivity pager = tapCard(shown - 1);
        pull(pager, false);
        // One more page than the filtered card count, with fb-1 at index shown, so the older
        // ticket is added even with the filter on.
        assertEquals(shown + 1, pages(pager).getAdapter().getCount());
        assertEquals("fb-1", ((BasePagerFragment) swipe(pager, shown)).recent.getId());
    }

    @Test
    public void aCardTappedWhileTheServicesListIsEmptyOpensAlone() {
        openBookmarks("li-3", "fb-3");
        RequestHandlerService.getInstance().getBookMarkObject().getNetw().clear(); // as a new service holds it
        PagerActivity pager = tapCard(1);
        // With nothing to page through, the pager shows only the tapped ticket.
        assertEquals(1, pages(pager).getAdapter().getCount());
        assertEquals("li-3", ((BasePagerFragment) page(pager, 0)).recent.getId());
    }

    @Test
    public void aListLoadWhileThePagerIsOpenRefreshesIt() {
        openBookmarks(OLDEST_26);
        PagerActivity pager = tapCard(24);
        list.setSelection(list.getCount() - 1); // the list behind loads its next page
        // The open pager picks up the grown list without a pull: it reaches 26 pages, with fb-1
        // last.
        waitFor(() -> pages(pager).getAdapter().getCount() == 26);
        assertEquals("fb-1", ((BasePagerFragment) swipe(pager, 25)).recent.getId());
    }

    @Test
    public void pullDownOnATwitterTimelineStaysOnTheFirstPage() {
        signedIn();
        // The connect call goes to the server first. The session flag below mirrors it on the
        // device.
        call(h -> new MidalorHttpClient().post(Endpoints.ENDPOINT + "/twitter/connect", new RequestParams("oauth_token", "t", "oauth_verifier", "v"), h));
        tabs = openMainScreen();
        MidalorApplication.getInstance().getSession().getResponse().getSession_data().setTwitterConnect(true); // as the connect flow does
        tabs.loadFeed("twitter", new UnSelectedTags(), null);
        waitFor(() -> shown() instanceof TwitterFragment);
        showList();
        PagerActivity pager = tapCard(0);
        // Pulling down reloads the newest tickets and keeps the pager on page 0.
        pull(pager, true);
        assertEquals(0, pages(pager).getCurrentItem());
    }

    @Test
    public void menuTogglesReadAndBookmarkOnTheServerSharesAndOpensSiteAndSource() {
        openBookmarks("li-3", "fb-3");
        PagerActivity pager = tapCard(0);
        // Item 1123's title flips between the read and unread labels, and read polls the server's
        // state. Item 1122 does the same for the bookmark, and a second tap restores it.
        assertEquals("Marcar como lido", menuItem(pager, 1123).getTitle());
        tapMenu(pager, 1123);
        assertEquals("Marcar como não lido", menuItem(pager, 1123).getTitle());
        waitFor(() -> read("fb-3"));
        assertEquals("Remover artigo guardado", menuItem(pager, 1122).getTitle());
        tapMenu(pager, 1122);
        assertEquals("Salvar artigo", menuItem(pager, 1122).getTitle());
        waitFor(() -> !bookmarked("fb-3"));
        tapMenu(pager, 1122);
        waitFor(() -> bookmarked("fb-3"));

        // Item 1124 starts a share chooser. Items 1125 and 1126 start the browser screen with the
        // ticket's site link and its source link in the "url" extra.
        tapMenu(pager, 1124);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(pager).getNextStartedActivity().getAction());
        tapMenu(pager, 1125);
        assertEquals("https://sabores.example.org/receitas/pasteis-de-nata", shadowOf(pager).getNextStartedActivity().getStringExtra("url"));
        tapMenu(pager, 1126);
        assertEquals("https://facebook.example/posts/fb-3", shadowOf(pager).getNextStartedActivity().getStringExtra("url"));
        swipe(pager, 2);
        // Home finishes the pager.
        shadowOf(pager).clickMenuItem(android.R.id.home);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void tipRowOpensTheTipsWithoutPullOrActions() {
        signedIn();
        tabs = openMainScreen();
        // Opens the tips screen the same way its menu entry does.
        tabs.onClickAdvancedTutorials(null);
        AdvancedTutorialActivity tips = Robolectric.buildActivity(AdvancedTutorialActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        list = tips.<views.MListView>findViewById(R.id.tutorialList).getListView();
        waitFor(() -> list.getAdapter().getCount() > 2);
        PagerActivity pager = tapRow(tips, 1, R.id.layoutClickable);
        // Opened from the tips, the pager has pull disabled, hides the page's own action bar and
        // shows no menu items.
        assertEquals(PullToRefreshBase.Mode.DISABLED, pager.<PullToRefreshBase<?>>findViewById(R.id.viewpager2).getMode());
        assertEquals(android.view.View.GONE, page(pager, 1).getView().findViewById(R.id.include_actionbar).getVisibility());
        assertEquals(0, shadowOf(pager).getOptionsMenu().size());
    }
}
