/*
 * Tests of a category's read-list screen, plus the static helpers the Favorites and Browse tests
 * also use. The helpers find the fragment in the content frame, wait for grid cards, and read card
 * names, read-list rows (children that have a name view), row names and the resource a star was
 * drawn from. They also open a category or a left-menu entry, ask the backend for the user's
 * favourites, and expire the session's token. The tests cover a category's header, rows and
 * footer, a failed load with retry, starring and unstarring against the backend, and a refused
 * star that flips back with a toast.
 */
package readlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import models.explore.ReadList;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import support.AppTestCase;

import webServices.Endpoints;
import webServices.GenericGSON;

/** A category's read lists: tap on a category card, the list, its retry, and the favourite star. */
public class ReadListFragmentTest extends AppTestCase {

    /**
     * Every helper and test tells which screen is up by the type of this fragment.
     */
    public static Fragment shown(TabsFragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits for the categories grid's cards. */
    static RecyclerView grid(TabsFragmentActivity a) {
        // The fragment's view must exist before the grid can be looked up, and the grid must have
        // cards before callers index them.
        waitFor(() -> shown(a) instanceof ReadListCategoriesFragment && shown(a).getView() != null);
        RecyclerView grid = shown(a).getView().findViewById(R.id.my_recycler_view);
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    /**
     * Reads the card children in order, so only cards laid out in the grid are counted.
     */
    static List<String> cardNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.text)).getText().toString());
        return names;
    }

    /** The read-list rows the list shows (header and footers left out). */
    static List<View> rows(ListView list) {
        // Counts only attached children, so rows scrolled out of the list are left out too.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.name) != null)
                rows.add(list.getChildAt(i));
        return rows;
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    /**
     * Gives the resource id the star's drawable was created from, via Robolectric's shadow, so it
     * can be compared with R.drawable ids.
     */
    static int star(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.btn_favorite)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the category card at that position on Browse and waits for its read lists. */
    static ReadListFragment openCategory(TabsFragmentActivity a, int position) {
        // The second wait needs a visible list with at least one row, so a category whose load
        // fails never returns here; the failed-load test waits in its own way.
        grid(a).getChildAt(position).performClick();
        waitFor(() -> shown(a) instanceof ReadListFragment && ((ReadListFragment) shown(a)).listview != null);
        ReadListFragment f = (ReadListFragment) shown(a);
        waitFor(() -> f.listview.getVisibility() == View.VISIBLE && !rows(f.listview).isEmpty());
        return f;
    }

    /** The rows of the category at that position on Browse, once opened. */
    public static List<View> openCategoryRows(TabsFragmentActivity a, int position) {
        return rows(openCategory(a, position).listview);
    }

    /** Picks a left-menu entry; its action runs once the drawer has closed. */
    static void leftMenu(TabsFragmentActivity a, int position) {
        // The drawer opens without animation so the menu's rows get laid out; the wait ensures the
        // row at that position exists, and the click passes the position again as the item id.
        DrawerLayout drawers = a.findViewById(R.id.drawer_layout);
        View left = a.findViewById(R.id.left_drawer);
        drawers.openDrawer(left, false);
        ListView menu = left.findViewById(R.id.listView1);
        waitFor(() -> menu.getChildCount() > position);
        menu.performItemClick(menu.getChildAt(position), position, position);
        // The drawer's slide is not animated here: it is closed at once, which reports it closed.
        drawers.closeDrawer(left, false);
    }

    /** The user's favourites as the backend serves them, asked through the app's own call. */
    static List<String> backendFavourites() {
        // The callback fills the list and a one-slot flag the wait can read; a failure fails the
        // test. Inside a waitFor, each check makes a new request.
        List<String> names = new ArrayList<>();
        boolean[] answered = {false};
        GenericGSON.getObject(Endpoints.FAVORITE_FORMULAS, ReadList.class, new GenericGSON.GsonResponseInterface() {
            @Override
            public void onSuccess(Object result) {
                for (ReadList.ReadListItem item : ((ReadList) result).getResponse())
                    names.add(item.getName());
                answered[0] = true;
            }

            @Override
            public void onFailure(String error) {
                fail(error);
            }
        });
        waitFor(() -> answered[0]);
        return names;
    }

    /** The backend then refuses the session's token, as it does an expired one. */
    static void expireSession() {
        // Any token string the backend refuses does; tests that need to load again save the real
        // token and put it back.
        MidalorApplication.getInstance().getSessionData().setIdtoken("expired");
    }

    @Test
    public void tapOnCategoryShowsItsReadListsUnderItsHeaderWithMoreContentFooter() {
        signedIn();
        TabsFragmentActivity a = openMainScreen();
        ReadListFragment f = openCategory(a, 0);

        // Header text is trimmed before comparing.
        assertEquals("Gadgets, software e ciência.", f.tv_title.getText().toString().trim());
        List<View> rows = rows(f.listview);
        // Category 0 has two read lists, Gadgets then Ciência.
        assertEquals(2, rows.size());
        assertEquals("Gadgets", name(rows.get(0)));
        assertEquals("Telemóveis, portáteis e tudo o que se liga à corrente.",
                ((TextView) rows.get(0).findViewById(R.id.description)).getText().toString().trim());
        assertEquals("Ciência", name(rows.get(1)));
        assertEquals(R.drawable.formula_favorita_off, star(rows.get(0)));
        // header, two rows, and the "more content" footer of a static category
        assertEquals(4, f.listview.getCount());
        View footer = f.listview.getAdapter().getView(3, null, f.listview);
        assertEquals(a.getString(R.string.readlist_morecontent), ((TextView) footer).getText().toString());
        // The go2social view shows the open category's name.
        assertEquals("Tecnologia", ((TextView) a.findViewById(R.id.go2social)).getText().toString());
    }

    @Test
    public void failedLoadShowsRetryWhichLoadsTheListsAgain() {
        signedIn();
        TabsFragmentActivity a = openMainScreen();
        RecyclerView grid = grid(a);
        String token = MidalorApplication.getInstance().getSessionData().getIdtoken();
        expireSession();
        // The card is tapped directly: openCategory would wait for rows that a refused load never
        // shows.
        grid.getChildAt(1).performClick();
        waitFor(() -> shown(a) instanceof ReadListFragment && ((ReadListFragment) shown(a)).errorLayout != null);
        ReadListFragment f = (ReadListFragment) shown(a);
        waitFor(() -> f.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, f.listview.getVisibility());

        MidalorApplication.getInstance().getSessionData().setIdtoken(token);
        f.errorLayout.findViewById(R.id.btn_tryAgain).performClick();
        waitFor(() -> f.listview.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, f.errorLayout.getVisibility());
        // Receitas is the first read list of category 1, which was opened here.
        assertEquals("Receitas", name(rows(f.listview).get(0)));
    }

    @Test
    public void starMarksAndUnmarksTheFavouriteOnTheBackend() {
        signedIn();
        TabsFragmentActivity a = openMainScreen();
        ReadListFragment f = openCategory(a, 0);
        View gadgets = rows(f.listview).get(0);
        gadgets.findViewById(R.id.btn_favorite).performClick();
        // The star flips at once, before the backend answers; the backend is then checked by
        // polling.
        assertEquals(R.drawable.formula_favorita_on, star(gadgets));
        waitFor(() -> backendFavourites().equals(Arrays.asList("Gadgets")));

        // Back on Browse and into the category again, the list shows it as favourite.
        a.onBackPressed();
        // A fresh list from a new load shows the star on, so the state comes from the backend.
        gadgets = rows(openCategory(a, 0).listview).get(0);
        assertEquals(R.drawable.formula_favorita_on, star(gadgets));
        gadgets.findViewById(R.id.btn_favorite).performClick();
        assertEquals(R.drawable.formula_favorita_off, star(gadgets));
        waitFor(() -> backendFavourites().isEmpty());
    }

    @Test
    public void starThatTheBackendRefusesGoesBackWithAToast() {
        signedIn();
        TabsFragmentActivity a = openMainScreen();
        ReadListFragment f = openCategory(a, 0);
        View gadgets = rows(f.listview).get(0), ciencia = rows(f.listview).get(1);
        // With the real token, this first tap marks Gadgets.
        gadgets.findViewById(R.id.btn_favorite).performClick();

        expireSession();
        // With the token expired, unmarking is refused: the star goes off at once, then back on
        // after the error toast.
        gadgets.findViewById(R.id.btn_favorite).performClick();
        assertEquals(R.drawable.formula_favorita_off, star(gadgets));
        // String.valueOf covers the null returned while no toast has been shown yet.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ao desmarcar favorito"));
        assertEquals(R.drawable.formula_favorita_on, star(gadgets));

        // Marking is refused the same way, so Ciência's star goes on and then back off.
        ciencia.findViewById(R.id.btn_favorite).performClick();
        assertEquals(R.drawable.formula_favorita_on, star(ciencia));
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("ao marcar favorito"));
        assertEquals(R.drawable.formula_favorita_off, star(ciencia));
    }
}
