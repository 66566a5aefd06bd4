/*
 * Opens a read list's feed from the first row of the first category, using helpers shared with
 * readlist.ReadListFragmentTest. One test reads the feed's header, owner and first ticket text,
 * then the chooser intent started by the share button. The other opens a second read list on top,
 * goes back, and checks that the first still shows and refreshes its own feed. text() trims a
 * TextView's text for comparison.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static readlist.ReadListFragmentTest.openCategoryRows;
import static readlist.ReadListFragmentTest.shown;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import models.explore.ReadList;

import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import org.junit.Test;

import support.AppTestCase;

import views.MListView;

/** A read list's feed, opened from its row in a category. */
public class ReadListFragmentTest extends AppTestCase {

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void tapOnReadListOpensItsFeedUnderItsHeader() {
        signedIn();
        TabsFragmentActivity a = openMainScreen();
        openCategoryRows(a, 0).get(0).performClick();
        // Waits for both the fragment and its view, since the view exists only once the fragment
        // has been created.
        waitFor(() -> shown(a) instanceof ReadListFragment && shown(a).getView() != null);
        View screen = shown(a).getView();
        ListView list = ((MListView) screen.findViewById(R.id.mainListView)).getListView();
        // The header and the cards are list rows, so the test waits until a ticket message is
        // present before reading them. findViewById on the list returns the first match.
        waitFor(() -> list.findViewById(R.id.txt_message) != null);

        assertEquals("Gadgets", ((TextView) a.findViewById(R.id.go2social)).getText().toString());
        assertEquals("Gadgets", text(list, R.id.header_title));
        assertEquals("Telemóveis, portáteis e tudo o que se liga à corrente.", text(list, R.id.header_description));
        assertEquals("Blog de Tecnologia", text(list, R.id.owner_name));
        // The feed holds the read list's tickets: about phones and laptops.
        assertTrue(text(list, R.id.txt_message).contains("telemóvel"));

        list.findViewById(R.id.share_formula).performClick();
        // The share starts a chooser, and the real share intent sits inside it as EXTRA_INTENT,
        // with the link in EXTRA_TEXT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.app-invite.example/readlist/gadgets", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backFromASecondReadListTheFirstShowsAndRefreshesItsOwnFeed() throws Exception {
        signedIn();
        TabsFragmentActivity a = openMainScreen();
        openCategoryRows(a, 0).get(0).performClick();
        waitFor(() -> shown(a) instanceof ReadListFragment && shown(a).getView() != null);
        BaseNetworkFragment gadgets = Timelines.loaded(a);
        // Records the first feed's ids so they can be compared after coming back.
        List<String> feed = Timelines.ids(gadgets.getMidalorAdapter());
        // Another read list opened on top, as a favourites row does.
        a.loadReadListFeed(new Gson().fromJson("{\"idformula\":\"ciencia\",\"name\":\"Ciência\",\"requestFields\":[\"idformula\"]}", ReadList.ReadListItem.class));
        waitFor(() -> shown(a) != gadgets);
        Timelines.loaded(a);

        // Back pops the second read list. The first must show again under its own title, and a
        // refresh must give the same ids, not those of the list opened on top.
        a.onBackPressed();
        waitFor(() -> shown(a) == gadgets && gadgets.getView() != null);
        assertEquals("Gadgets", ((TextView) a.findViewById(R.id.go2social)).getText().toString());
        Timelines.pullToRefresh(gadgets);
        assertEquals(feed, Timelines.ids(gadgets.getMidalorAdapter()));
    }
}
