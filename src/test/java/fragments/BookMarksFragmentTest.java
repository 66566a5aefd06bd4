/*
 * Tests the bookmarks list in three cases. With no bookmarks, the empty panel's button leads to
 * the read-list categories. With the full bookmark set, the list pages as 25 then 3, ends with a
 * footer notice, and a refresh returns to the first page and caches it. With bookmarks added from
 * network cards after an empty list was opened, those bookmarks are listed and a refresh still
 * completes.
 */
package fragments;

import static fragments.Timelines.TICKETS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;

import models.timelinenew.Body;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;
import readlist.ReadListCategoriesFragment;
import services.RequestHandlerService;
import support.AppTestCase;
import utils.Parser;
import utils.Storage;

public class BookMarksFragmentTest extends AppTestCase {

    @Test
    public void withoutBookmarksTheEmptyPanelLeadsToBrowse() {
        signedIn();
        TabsFragmentActivity tabs = openMainScreen();
        BookMarksFragment bookmarks = Timelines.openBookmarks(tabs);

        assertEquals(0, bookmarks.getMidalorAdapter().getCount());
        FrameLayout panel = (FrameLayout) bookmarks.getView().findViewById(R.id.feedbackview);
        panel.findViewById(R.id.btn_go2content).performClick();
        waitFor(() -> tabs.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ReadListCategoriesFragment);
    }

    @Test
    public void bookmarksLoadMoreToTheEndAndRefreshStoresTheFirstPage() throws Exception {
        signedIn();
        Timelines.bookmark(TICKETS);
        TabsFragmentActivity tabs = openMainScreen();
        BookMarksFragment bookmarks = Timelines.openBookmarks(tabs);
        // The first page holds 25 bookmarks starting with rss-7, and there is no footer until the
        // end is reached.
        assertEquals(25, bookmarks.getMidalorAdapter().getCount());
        assertEquals("rss-7", bookmarks.getMidalorAdapter().getItem(0).getId());
        assertNull(Timelines.footerText(bookmarks));

        // Scrolling to the end loads the remaining 3, ending with fb-1 at index 27. The footer
        // then says there are no more bookmarks.
        Timelines.scrollToEnd(bookmarks);
        assertEquals(28, bookmarks.getMidalorAdapter().getCount());
        assertEquals("fb-1", bookmarks.getMidalorAdapter().getItem(27).getId());
        assertEquals(tabs.getString(R.string.no_more_bookmarks), Timelines.footerText(bookmarks));

        // A refresh drops the list back to 25 items. The first page stored under
        // lastFirstPageBookmarks holds 10 tickets starting with the same rss-7, and auto-loading
        // is active again.
        Timelines.pullToRefresh(bookmarks);
        assertEquals(25, bookmarks.getMidalorAdapter().getCount());
        Body cached = Parser.getTimelineObject(tabs,
                Storage.read(MidalorApplication.getInstance(), tabs.getString(R.string.lastFirstPageBookmarks)));
        assertEquals(10, cached.getResponse().size());
        assertEquals("rss-7", cached.getResponse().get(0).getId());
        assertTrue(bookmarks.mainList.isAutoLoadingActive());
    }

    @Test
    public void bookmarksMadeOnCardsAfterAnEmptyListAreListedAndTheListStillRefreshes() throws Exception {
        signedIn();
        Timelines.connect("twitter");
        TabsFragmentActivity tabs = openMainScreen();
        Timelines.openBookmarks(tabs); // empty: no cursor for a next page
        BaseNetworkFragment twitter = Timelines.openNetwork(tabs, "twitter");
        // Taps the favourite button on the first two twitter cards, each view built fresh from the
        // adapter. The service's bookmark object should then hold both.
        for (int i = 0; i < 2; i++)
            twitter.getMidalorAdapter().getView(i, null, twitter.mainList.getListView()).findViewById(R.id.favorite).performClick();
        waitFor(() -> RequestHandlerService.getInstance().getBookMarkObject().getNetw().size() == 2);

        // The reopened list shows the two new bookmarks. A refresh without a cursor must still
        // finish: the footer closes the list, refreshing stops, and both items remain.
        BookMarksFragment bookmarks = Timelines.openBookmarks(tabs);
        assertEquals(2, bookmarks.getMidalorAdapter().getCount());
        Timelines.pullToRefresh(bookmarks);
        assertEquals(tabs.getString(R.string.no_more_bookmarks), Timelines.footerText(bookmarks));
        assertFalse(bookmarks.mainList.isRefreshing());
        assertEquals(2, bookmarks.getMidalorAdapter().getCount());
    }
}
