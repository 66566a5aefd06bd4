/*
 * Tests of Browse, the grid of category cards: what a first run shows, refresh by pull and by push
 * message, how a reused card handles pictures, and when the rate prompt appears. staleCache seeds
 * the application's categories with a single one before the screen opens, so a grid of three
 * proves a new fetch and a grid of one proves the cache was drawn as is. ratePrompts picks the
 * rate dialogs out of every dialog shown so far, so its count grows with each showing. The helpers
 * for opening the screen and reading the grid come from ReadListFragmentTest.
 */
package readlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static readlist.ReadListFragmentTest.cardNames;
import static readlist.ReadListFragmentTest.grid;
import static readlist.ReadListFragmentTest.openCategory;
import static readlist.ReadListFragmentTest.shown;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;

import gcm.GCMUpdateStates;
import gcm.GcmIntentService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import adapters.ReadlistCategoriesAdapter;
import models.explore.RealistCategories;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import support.AppTestCase;

/** Browse: the categories grid, its refresh by pull or by push message, and the rate prompt. */
public class ReadListCategoriesFragmentTest extends AppTestCase {

    /**
     * The toString of cardNames for the three categories the backend serves, in grid order.
     */
    static final String ALL = "[Tecnologia, Gastronomia, Negócios]";

    /** Categories kept by an earlier fetch, before the backend had the others. */
    static void staleCache() {
        // A single static Tecnologia entry: a grid showing "[Tecnologia]" proves it came from this
        // cache, and three names prove a fetch.
        MidalorApplication.getInstance().setExplore(new Gson().fromJson(
                "{\"response\":[{\"id\":\"tecnologia\",\"category\":\"Tecnologia\",\"type\":\"static\"}]}",
                RealistCategories.class));
    }

    /** The rate prompts shown so far. */
    static List<Dialog> ratePrompts() {
        // Counts every showing, because it goes through all dialogs ever shown and matches the
        // prompt by its title.
        List<Dialog> prompts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && "Avaliar a aplicação".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                prompts.add(d);
        return prompts;
    }

    @Test
    public void browseShowsTheBackendsCategoriesWithoutRatePromptOnFirstRun() {
        signedIn();
        TabsFragmentActivity a = openMainScreen();
        assertEquals(ALL, cardNames(grid(a)).toString());
        assertEquals(View.GONE, shown(a).getView().findViewById(R.id.progressBar1).getVisibility());
        // The fetched categories were also stored in the application, not only drawn.
        assertEquals(3, MidalorApplication.getInstance().getExplore().getResponse().size());
        assertTrue(ratePrompts().isEmpty());
    }

    @Test
    public void pullToRefreshFetchesOverTheCachedCategories() throws Exception {
        signedIn();
        staleCache();
        TabsFragmentActivity a = openMainScreen();
        // Opening Browse drew the cache as it stood and did not fetch over it.
        assertEquals("[Tecnologia]", cardNames(grid(a)).toString());

        // The spinner's animation, at whose end the layout reports the pull, needs drawing: the
        // test reports it as the layout then does.
        SwipeRefreshLayout pull = shown(a).getView().findViewById(R.id.refreshlayout);
        // The listener sits in a private field of the support library's SwipeRefreshLayout, so
        // this reflection breaks if that field is renamed. setRefreshing(true) puts the layout in
        // the state it is in when it calls the listener itself, and the wait below ends only when
        // the fragment turns refreshing off after its fetch.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        waitFor(() -> !pull.isRefreshing());
        assertEquals(ALL, cardNames(grid(a)).toString());
    }

    @Test
    public void aCardReusedBeforeItsPicturesCameForACategoryWithoutPicturesShowsNone() {
        signedIn();
        TabsFragmentActivity a = openMainScreen();
        RecyclerView g = grid(a);
        // A category whose pictures are not loaded yet, then one (as cached earlier) with none.
        RealistCategories cached = new Gson().fromJson("{\"response\":[{\"id\":\"novidades\",\"category\":\"Novidades\","
                + "\"avatar\":\"https://prod.api.example/img/cat-novidades.png\",\"icon\":\"https://prod.api.example/img/icon-novidades.png\"},"
                + "{\"id\":\"tecnologia\",\"category\":\"Tecnologia\",\"type\":\"static\"}]}", RealistCategories.class);
        // A new adapter over a hand-built list; the grid is used only as the parent the card views
        // are inflated into.
        ReadlistCategoriesAdapter adapter = new ReadlistCategoriesAdapter(a, cached.getResponse());
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(g, 0), other = adapter.onCreateViewHolder(g, 0);
        // The card is bound to Novidades, whose picture loads begin, and at once rebound to
        // Tecnologia, which has no avatar or icon.
        adapter.onBindViewHolder((ReadlistCategoriesAdapter.ViewHolder) card, 0);
        adapter.onBindViewHolder((ReadlistCategoriesAdapter.ViewHolder) card, 1);
        // Another card shows Novidades: its pictures have come.
        adapter.onBindViewHolder((ReadlistCategoriesAdapter.ViewHolder) other, 0);
        waitFor(() -> picasso(other.itemView, R.id.backphoto) && picasso(other.itemView, R.id.icon));
        // The reused card keeps no Novidades picture from its earlier binding.
        assertFalse(picasso(card.itemView, R.id.backphoto) || picasso(card.itemView, R.id.icon));
    }

    /**
     * True when the view's drawable is a PicassoDrawable, matched by simple class name; an empty
     * ImageView gives false.
     */
    static boolean picasso(View card, int id) {
        Drawable d = ((ImageView) card.findViewById(id)).getDrawable();
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void categoriesUpdatePushReloadsTheGridWhenBrowseShowsAgain() {
        signedIn();
        staleCache();
        TabsFragmentActivity a = openMainScreen();
        // A category is opened so that Browse is not on screen when the push arrives.
        openCategory(a, 0);

        // The push carries a JSON payload, UPDATE for zone CATEGORIES, and is handled by building
        // the intent service and running handleIntent directly.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("evaristo", "{\"type\":\"UPDATE\",\"zone\":\"CATEGORIES\"}");
        Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        // Going back to Browse triggers the reload, and the wait sees all three cards.
        a.onBackPressed();
        waitFor(() -> cardNames(grid(a)).size() == 3);
        assertEquals(ALL, cardNames(grid(a)).toString());
        // The update flag is cleared once the reload has run.
        assertFalse(GCMUpdateStates.getInstance().isCategoriesNeedUpdate());
    }

    @Test
    public void ratePromptShowsOnBrowseWhenDueAndNotAgainOnceAnswered() {
        signedIn();
        // Installed four days ago and launched six times: this launch is the seventh.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        TabsFragmentActivity a = openMainScreen();
        grid(a);
        // On the seventh launch after four days, exactly one prompt is shown.
        assertEquals(1, ratePrompts().size());
        AlertDialog prompt = (AlertDialog) ratePrompts().get(0);
        assertTrue(prompt.isShowing());

        // The positive answer sends the user to the store page of this app's package.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !prompt.isShowing());
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

        // Leaving Browse and coming back in the same run shows no second prompt: the count of all
        // prompts shown stays one.
        openCategory(a, 0);
        a.onBackPressed();
        grid(a);
        assertEquals(1, ratePrompts().size());
    }
}
