/*
 * Tests of the Favorites screen, opened from the left menu, that reuse the helpers of
 * ReadListFragmentTest. One test expires the session so the first load fails, then restores the
 * saved token and retries; the now-empty list shows the feedback panel, whose button returns to
 * the categories grid. The other test stars a read list on a category, finds it on Favorites,
 * follows the list's footer back to Browse, then signs in again and checks that the main screen
 * opens straight on Favorites. The application's session token is shared state, swapped out and
 * restored inside each test.
 */
package readlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static readlist.ReadListFragmentTest.backendFavourites;
import static readlist.ReadListFragmentTest.expireSession;
import static readlist.ReadListFragmentTest.grid;
import static readlist.ReadListFragmentTest.leftMenu;
import static readlist.ReadListFragmentTest.name;
import static readlist.ReadListFragmentTest.openCategory;
import static readlist.ReadListFragmentTest.rows;
import static readlist.ReadListFragmentTest.shown;
import static readlist.ReadListFragmentTest.star;

import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import models.timeline.SessionData;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import org.junit.Test;

import support.AppTestCase;

import utils.Storage;

import webServices.SessionWS;

/** The Favorites screen: its empty panel, the favourites it lists, and its way back to Browse. */
public class FavoriteReadlistsFragmentTest extends AppTestCase {

    /**
     * Waits until the content frame holds the Favorites fragment with its list bound, then until
     * its progress bar is gone, so callers see the finished load (list, panel or error), never the
     * loading state.
     */
    static FavoriteReadlistsFragment favorites(TabsFragmentActivity a) {
        waitFor(() -> shown(a) instanceof FavoriteReadlistsFragment && ((FavoriteReadlistsFragment) shown(a)).listview != null);
        FavoriteReadlistsFragment f = (FavoriteReadlistsFragment) shown(a);
        waitFor(() -> f.progressbar.getVisibility() == View.GONE);
        return f;
    }

    @Test
    public void failedLoadRetriesThenWithoutFavouritesTheEmptyPanelLeadsToBrowse() {
        signedIn();
        TabsFragmentActivity a = openMainScreen();
        grid(a);
        // The real token is kept so it can be put back after expireSession makes the backend
        // refuse the load.
        String token = MidalorApplication.getInstance().getSessionData().getIdtoken();
        expireSession();
        // Entry 0 of the left menu is the one that brings up Favorites.
        leftMenu(a, 0);
        FavoriteReadlistsFragment f = favorites(a);
        assertEquals(View.VISIBLE, f.errorLayout.getVisibility());

        // The token goes back before the retry tap; otherwise the retry would be refused like the
        // first load.
        MidalorApplication.getInstance().getSessionData().setIdtoken(token);
        f.errorLayout.findViewById(R.id.btn_tryAgain).performClick();
        waitFor(() -> f.listview.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, f.errorLayout.getVisibility());
        View panel = f.getView().findViewById(R.id.feedbackview);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // This account has no favourites yet, so the list holds no read-list rows and the panel
        // shows instead.
        assertTrue(rows(f.listview).isEmpty());

        panel.findViewById(R.id.btn_go2content).performClick();
        // Three cards, one for each category the backend serves.
        assertEquals(3, grid(a).getChildCount());
    }

    @Test
    public void favouriteStarredOnBrowseIsListedAndOpensTheAppOnFavorites() {
        SessionData session = signedIn();
        TabsFragmentActivity a = openMainScreen();
        // Category 1's first row is Receitas; the test waits on the backend rather than the star
        // because Favorites loads its list from the backend.
        rows(openCategory(a, 1).listview).get(0).findViewById(R.id.btn_favorite).performClick();
        waitFor(() -> backendFavourites().equals(Arrays.asList("Receitas")));

        leftMenu(a, 0);
        FavoriteReadlistsFragment f = favorites(a);
        assertEquals("Feeds ao seu gosto", f.tv_title.getText().toString());
        waitFor(() -> !rows(f.listview).isEmpty());
        List<View> rows = rows(f.listview);
        assertEquals(1, rows.size());
        assertEquals("Receitas", name(rows.get(0)));
        assertEquals(R.drawable.formula_favorita_on, star(rows.get(0)));
        assertEquals(View.GONE, f.getView().findViewById(R.id.feedbackview).getVisibility());
        // header, the row, and the "add" footer, which leads to Browse
        ListView list = f.listview;
        // Three entries: the header at 0, the one row at 1, and the footer at 2.
        assertEquals(3, list.getCount());
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals(3, grid(a).getChildCount());

        // Signed in again, the session says there are favourites: the app opens on them.
        SessionData[] again = new SessionData[1];
        // Signs in again with the same account; the callback stores the session in a one-slot
        // array the lambda below can read, and a failure leaves it null so the wait never ends.
        SessionWS.loginWithEvaristo(session.getResponse().getSession_data().getEmail(), "secret1", new SessionWS.LoginCallback() {
            @Override
            public void onSuccess(SessionData s) {
                again[0] = s;
            }

            @Override
            public void onFailure(int code, byte[] body) {
            }
        });
        waitFor(() -> again[0] != null);
        // The new session is set both in memory and in storage before the main screen is opened
        // again.
        MidalorApplication.getInstance().setSession(again[0]);
        Storage.storeSession(MidalorApplication.getInstance(), again[0]);
        // No left-menu tap here: Favorites being shown at once is what the test checks.
        FavoriteReadlistsFragment first = favorites(openMainScreen());
        waitFor(() -> !rows(first.listview).isEmpty());
        assertEquals("Receitas", name(rows(first.listview).get(0)));
    }
}
