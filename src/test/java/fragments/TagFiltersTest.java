/*
 * Checks tag filtering on timelines, both through the right drawer and through the fragment's
 * exclude and include calls. Tapping a format tag's switch removes its tickets from the list and
 * from later pages, and a second tap brings them back. A whole group tag behaves the same way, a
 * network's drawer lists that network's tags, and a gap row survives every exclusion. The tag
 * helpers search only the organization's BOOKMARK format tags.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import models.organization.MyOrganizationObject;
import models.organization.TagType;
import models.timelinenew.Tag;
import models.timelinenew.Ticket;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;
import services.RequestHandlerService;
import support.AppTestCase;

/** The right drawer's tag filters on the bookmarks list (28 bookmarks: a first page of 25, then 3). */
public class TagFiltersTest extends AppTestCase {

    @Test
    public void excludedTagsLeaveTheListAndLaterPagesUntilIncludedAgain() {
        signedIn();
        Timelines.bookmark(Timelines.TICKETS);
        TabsFragmentActivity tabs = openMainScreen();
        BookMarksFragment bookmarks = Timelines.openBookmarks(tabs);

        tapTag(tabs, "photo");
        // Excluding photo removes 3 of the first 25, and the last page adds 2 of its 3. fb-2 is
        // also gone from the service's bookmark list, not just hidden.
        assertEquals(22, bookmarks.getMidalorAdapter().getCount());
        assertFalse(formats(bookmarks).contains("photo"));
        Timelines.scrollToEnd(bookmarks);
        assertEquals(24, bookmarks.getMidalorAdapter().getCount());
        assertFalse(Timelines.ids(RequestHandlerService.getInstance().getBookMarkObject().getNetw()).contains("fb-2"));

        // A second tap restores the first page's 25, and after scrolling to the end fb-2 sits at
        // index 26.
        Timelines.scrollToTop(bookmarks);
        tapTag(tabs, "photo");
        assertEquals(25, bookmarks.getMidalorAdapter().getCount());
        assertTrue(formats(bookmarks).contains("photo"));
        Timelines.scrollToEnd(bookmarks);
        assertEquals("fb-2", bookmarks.getMidalorAdapter().getItem(26).getId());

        // A whole group, as the drawer hands over the organization's own.
        bookmarks.excludeTag("format", tag("activity"));
        // Excluding the activity group hides its share tickets. Including it again restores all 28
        // and leaves no filter, and the group still lists its 4 member tags.
        assertFalse(formats(bookmarks).contains("share"));
        bookmarks.includeTag("format", tag("activity"));
        assertEquals(28, bookmarks.getMidalorAdapter().getCount());
        assertEquals(0, bookmarks.getUnSelectedTags().filterCount());
        assertEquals(4, tag("activity").getGroupTags().size());
    }

    @Test
    public void aNetworksDrawerListsThatNetworksOwnTags() {
        signedIn();
        Timelines.connect("twitter");
        TabsFragmentActivity tabs = openMainScreen();
        Timelines.openNetwork(tabs, "twitter");
        // Opens the drawer from the top bar, and Timelines.slide waits until it is open.
        tabs.findViewById(R.id.currentTags).performClick();
        Timelines.slide(tabs, () -> Timelines.drawer(tabs).isDrawerOpen(GravityCompat.END));
        ExpandableListAdapter tags = ((ExpandableListView) tabs.findViewById(R.id.expandableListView1)).getExpandableListAdapter();
        // Twitter's: six formats and the retweet activity; only the accounts followed.
        assertEquals(7, tags.getChildrenCount(0));
        assertEquals(1, tags.getChildrenCount(1));
    }

    @Test
    public void aGapStaysWhateverTagIsExcludedAndClearingBringsBackEveryExcludedRow() {
        // Builds a bookmarks list of three tickets with helpers from ralleria.TimelineCardsTest,
        // then inserts a gap ticket with id 250 at position 1.
        BaseNetworkFragment bookmarks = ralleria.TimelineCardsTest.shown(ralleria.TimelineCardsTest.bookmarksOf("fb-1", "fb-2", "fb-3"));
        bookmarks.getMidalorAdapter().add(1, new Ticket("250", "250", "gap", "")); // as the service marks a gap
        // These two exclusions remove none of the four rows, and the gap stays between fb-3 and
        // fb-2.
        bookmarks.excludeTag("entity", simple("company"));
        bookmarks.excludeTag("state", simple("liked"));
        assertEquals(List.of("fb-3", "250", "fb-2", "fb-1"), Timelines.ids(bookmarks.getMidalorAdapter()));

        // Excluding photo and link together leaves only fb-1 among the real tickets, yet the gap
        // row 250 stays. clearFilter then restores every excluded row in its earlier order.
        UnSelectedTags two = new UnSelectedTags();
        two.add("format", tag("photo"));
        two.add("format", tag("link"));
        bookmarks.getMidalorAdapter().excludeTags(two);
        assertEquals(List.of("250", "fb-1"), Timelines.ids(bookmarks.getMidalorAdapter()));
        bookmarks.clearFilter();
        assertEquals(List.of("fb-3", "250", "fb-2", "fb-1"), Timelines.ids(bookmarks.getMidalorAdapter()));
    }

    private static TagType simple(String name) {
        TagType t = new TagType();
        t.setName(name);
        t.setType(MyOrganizationObject.Type.SIMPLE);
        return t;
    }

    private static List<TagType> formatTags() {
        return MidalorApplication.getInstance().getOrganizationTags().getTagsBySource("BOOKMARK").getFormat().getTags();
    }

    /**
     * Fails the test with the tag's name when it is not among the BOOKMARK format tags.
     */
    private static TagType tag(String name) {
        for (TagType t : formatTags())
            if (t.getName().equals(name))
                return t;
        throw new AssertionError(name);
    }

    /** Opens the right drawer from the top bar's tag button and taps the switch of a "format" tag's row. */
    private static void tapTag(TabsFragmentActivity tabs, String name) {
        tabs.findViewById(R.id.currentTags).performClick();
        Timelines.slide(tabs, () -> Timelines.drawer(tabs).isDrawerOpen(GravityCompat.END));
        ExpandableListView list = (ExpandableListView) tabs.findViewById(R.id.expandableListView1);
        // The child position is the tag's index in formatTags(), so the drawer's group 0 must list
        // the format tags in that same order.
        list.getExpandableListAdapter().getChildView(0, formatTags().indexOf(tag(name)), false, null, list)
                .findViewById(R.id.threestate).performClick();
        Timelines.drawer(tabs).closeDrawer(GravityCompat.END);
        Timelines.slide(tabs, () -> !Timelines.drawer(tabs).isDrawerVisible(GravityCompat.END));
    }

    /**
     * Collects the format tag name of every shown ticket, duplicates included.
     */
    private static List<String> formats(BaseNetworkFragment f) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < f.getMidalorAdapter().getCount(); i++)
            for (Tag t : f.getMidalorAdapter().getItem(i).getTags().getFormat())
                names.add(t.getName());
        return names;
    }
}
