/*
 * Shared steps for the pager tests: HTTP helpers that block until the endpoint answers, navigation
 * from the main screen through the drawer to the bookmarks timeline, and gestures inside
 * PagerActivity. showBookmarks sets tabs, showList sets list and tapRow sets opened, so
 * showBookmarks or openBookmarks must run before tapCard. Robolectric does not draw, so slide runs
 * computeScroll and the main looper by hand, and most steps end by polling with waitFor.
 */
package pager_view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.time.Duration;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.robolectric.Robolectric;

import fragments.BaseNetworkFragment;
import fragments.BookMarksFragment;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;
import support.AppTestCase;
import utils.MidalorHttpClient;
import webServices.Endpoints;

/** Base of the pager tests: a timeline on the main screen, a card tap that opens the pager, and the user's gestures there. */
public abstract class PagerTestCase extends AppTestCase {

    protected TabsFragmentActivity tabs;
    protected ListView list;
    protected Intent opened;

    /**
     * Runs the request with a handler that stores the body, then polls until it arrives. The
     * one-element array lets the anonymous handler write a result the caller can read. A failed
     * request raises an AssertionError naming the HTTP status.
     */
    static String call(Consumer<AsyncHttpResponseHandler> request) {
        String[] body = new String[1];
        request.accept(new AsyncHttpResponseHandler() {
            public void onSuccess(int status, Header[] headers, byte[] response) {
                body[0] = new String(response);
            }

            public void onFailure(int status, Header[] headers, byte[] response, Throwable e) {
                throw new AssertionError("HTTP " + status);
            }
        });
        waitFor(() -> body[0] != null);
        return body[0];
    }

    static String served(String path) {
        return call(h -> new MidalorHttpClient().get(Endpoints.ENDPOINT + path, h));
    }

    /**
     * Each POST is awaited before the next, so the server receives the bookmarks in the order
     * given, and the newest ends first in the timeline.
     */
    static void bookmark(String... ids) {
        for (String id : ids)
            call(h -> new MidalorHttpClient().post(Endpoints.ENDPOINT + "/actions/" + id + "/bookmark", h));
    }

    static boolean bookmarked(String id) {
        // The id is matched with its quotes, so "fb-1" does not match inside "fb-10".
        return served("/pipeline").contains("\"" + id + "\"");
    }

    static boolean read(String id) {
        // The query is the URL-encoded filter (tags.state = 'read'), so only tickets in the read
        // state are returned.
        return served("/pipeline?query=(tags.state%20%3D%20'read')").contains("\"" + id + "\"");
    }

    /** Lets the view slide as the drawing passes would (each frame computes its scroll). */
    static void slide(View view) {
        // 60 frames of 16 ms each move the main looper about 960 ms of simulated time, enough for
        // a drawer or pager scroll to settle.
        for (int i = 0; i < 60; i++) {
            view.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    protected void openBookmarks(String... ids) {
        signedIn();
        bookmark(ids);
        showBookmarks();
    }

    protected void showBookmarks() {
        tabs = openMainScreen();
        // The entities button opens the left drawer, and the drawer must slide open before its
        // menu rows accept the click.
        tabs.findViewById(R.id.entities).performClick();
        slide(tabs.findViewById(R.id.drawer_layout));
        ListView menu = tabs.findViewById(R.id.listView1);
        // Row 2 of the drawer menu is the bookmarks entry. The drawer slides closed again before
        // the fragment is checked.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        slide(tabs.findViewById(R.id.drawer_layout));
        waitFor(() -> shown() instanceof BookMarksFragment);
        showList();
    }

    protected Fragment shown() {
        return tabs.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected void showList() {
        // The list lives inside the MListView wrapper, and the wait ensures the adapter has rows
        // before any card is tapped.
        list = shown().getView().<views.MListView>findViewById(R.id.mainListView).getListView();
        waitFor(() -> ((BaseNetworkFragment) shown()).getMidalorAdapter().getCount() > 0);
    }

    protected PagerActivity tapCard(int position) {
        return tapRow(tabs, position, R.id.content_wrapper);
    }

    /** Taps a row of the list on this screen and opens the pager it starts for a result. */
    protected PagerActivity tapRow(Activity screen, int position, int id) {
        // The position is shifted by the header count because the list's adapter includes header
        // rows. A fresh row is built with no view to reuse, and the given child is clicked.
        list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list).findViewById(id).performClick();
        opened = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The pager is built from the intent the timeline started for a result. Setting the
        // calling activity lets the pager see who started it, which it needs in order to return
        // its result.
        org.robolectric.android.controller.ActivityController<PagerActivity> c = Robolectric.buildActivity(PagerActivity.class, opened);
        shadowOf(c.get()).setCallingActivity(screen.getComponentName());
        PagerActivity pager = c.setup().get();
        // setup() runs create, start and resume, but the current page fragment appears later, so
        // the test waits for it.
        waitFor(() -> page(pager, pages(pager).getCurrentItem()) != null);
        return pager;
    }

    static ViewPager pages(PagerActivity pager) {
        return pager.<PullToRefreshViewPager>findViewById(R.id.viewpager2).getRefreshableView();
    }

    static Fragment page(PagerActivity pager, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager view id>:<position>", so
        // this finds a page by position. It is null while that page has not been created.
        return pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pages(pager).getId() + ":" + position);
    }

    static Fragment swipe(PagerActivity pager, int position) {
        // setCurrentItem scrolls with an animation, so slide drives it to the end before the new
        // page's view is awaited.
        pages(pager).setCurrentItem(position);
        slide(pages(pager));
        waitFor(() -> page(pager, pages(pager).getCurrentItem()).getView() != null);
        return page(pager, pages(pager).getCurrentItem());
    }

    static String text(Fragment page, int id) {
        return page.getView().<TextView>findViewById(id).getText().toString();
    }

    static MenuItem menuItem(PagerActivity pager, int id) {
        return shadowOf(pager).getOptionsMenu().findItem(id);
    }

    static void tapMenu(PagerActivity pager, int id) {
        // Asserts the menu handled the item, so a missing or disabled item fails here.
        assertTrue(shadowOf(pager).getOptionsMenu().performIdentifierAction(id, 0));
    }

    static Intent tap(PagerActivity pager, View view) {
        view.performClick();
        return shadowOf(pager).getNextStartedActivity();
    }

    /**
     * Drags horizontally at mid-height from 5 px inside one edge to 5 px inside the other, in ten
     * moves 10 ms apart. On a 480 px pager, fromStart goes from 5 to 475 in 47 px steps. The pager
     * must then start and finish refreshing.
     */
    static void pull(PagerActivity pager, boolean fromStart) {
        PullToRefreshViewPager ptr = pager.findViewById(R.id.viewpager2);
        float y = ptr.getHeight() / 2f, from = fromStart ? 5 : ptr.getWidth() - 5, to = fromStart ? ptr.getWidth() - 5 : 5;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++)
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        waitFor(ptr::isRefreshing);
        waitFor(() -> !ptr.isRefreshing());
    }
}
