/*
 * Exercises the main tab screen for a signed-in user: which fragment fills the content frame, the
 * left menu and right tag drawers, the back key, the avatar and QR shortcuts, the rate prompt and
 * the methods other screens call to hand off into it. Most tests begin with signedIn and
 * openMainScreen. Drawers move only when computeScroll is called, so every drawer wait goes
 * through slide. Server calls finish asynchronously, so results are read by polling a condition
 * with waitFor rather than asserted at once.
 */
package net.midalor.evaristo;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import fragments.BookMarksFragment;
import fragments.EntityFragment;
import fragments.UnSelectedTags;
import inbrowser.InBrowsing;
import models.explore.ReadList;
import models.timeline.SessionData;
import pager_view.PagerActivity;
import qrcode.QrCodeScannerActivity;
import readlist.FavoriteReadlistsFragment;
import readlist.ReadListCategoriesFragment;
import services.RequestHandlerService;
import settings.SettingsActivity;
import support.AppTestCase;
import tutorial.AdvancedTutorialActivity;
import utils.Storage;
import views.MListView;
import webServices.FavoriteFormulas;
import webServices.SessionWS;

public class MainScreenTest extends AppTestCase {

    /**
     * The fragment in the content frame is the screen the user sees. It is null until the first
     * one is added.
     */
    static Fragment shown(TabsFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static DrawerLayout drawers(Activity activity) {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /** Idles until the condition holds, drawing the drawers' slide as the host's frames would. */
    static void slide(Activity activity, java.util.function.BooleanSupplier done) {
        // Calling computeScroll on each poll advances the drawer's slide one step. Without it a
        // drawer would stay mid-animation and never report open or closed.
        waitFor(() -> {
            drawers(activity).computeScroll();
            return done.getAsBoolean();
        });
    }

    /** Taps the action bar's menu button and lets the drawer slide open. */
    static void openLeftMenu(TabsFragmentActivity activity) {
        activity.findViewById(R.id.entities).performClick();
        slide(activity, () -> drawers(activity).isDrawerOpen(GravityCompat.START));
    }

    /** Taps a left-menu row as the user does; the row's action runs once the drawer has closed. */
    static void tapMenuRow(TabsFragmentActivity activity, int position) {
        openLeftMenu(activity);
        // The rows are the ListView inside the left drawer. The position is passed both as the row
        // index and as the id.
        ListView menu = (ListView) activity.findViewById(R.id.left_drawer).findViewById(R.id.listView1);
        menu.performItemClick(menu.getChildAt(position), position, position);
        // The row's action runs only once the drawer has fully closed, so this waits for it to be
        // invisible, not merely closing.
        slide(activity, () -> !drawers(activity).isDrawerVisible(GravityCompat.START));
    }

    static SessionData login(String email) {
        // A one-slot array lets the anonymous callback hand its result out, and waitFor then polls
        // the slot.
        SessionData[] session = new SessionData[1];
        SessionWS.loginWithEvaristo(email, "secret1", new SessionWS.LoginCallback() {
            public void onSuccess(SessionData s) {
                session[0] = s;
            }

            public void onFailure(int code, byte[] body) {
                // A failure stops the test at once instead of leaving waitFor to time out.
                throw new AssertionError("login failed: " + code);
            }
        });
        waitFor(() -> session[0] != null);
        return session[0];
    }

    @Test
    public void launchWithStoredSessionOpensMainScreenOnBrowse() {
        signedIn();
        TabsFragmentActivity activity = openMainScreen();
        // With no favourites the first screen is the read-list categories, and the header shows
        // the session's user name.
        assertTrue(shown(activity) instanceof ReadListCategoriesFragment);
        assertEquals("Ana Silva", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        ImageView avatar = (ImageView) activity.findViewById(R.id.user_avatar);
        // The avatar loads through Picasso, whose drawable replaces the placeholder once the image
        // arrives.
        waitFor(() -> avatar.getDrawable().getClass().getName().equals("com.squareup.picasso.PicassoDrawable"));
    }

    @Test
    public void mainScreenWaitsForItsServiceBeforeShowingItsFirstScreen() {
        signedIn();
        RequestHandlerService.mInstace = null; // a new process: no service up yet
        Activity launcher = Robolectric.buildActivity(main.class).setup().get();
        TabsFragmentActivity activity = Robolectric.buildActivity(TabsFragmentActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // A full second of idling without a service must leave the content frame empty.
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertNull(shown(activity));
        // Creating the service is what lets the waiting screen go on to its first fragment.
        Robolectric.buildService(RequestHandlerService.class).create();
        waitFor(() -> shown(activity) instanceof ReadListCategoriesFragment);
    }

    @Test
    public void userWithFavouritesOpensOnFavourites() {
        String email = signedIn().getResponse().getSession_data().getEmail();
        boolean[] marked = new boolean[1];
        // The favourite is marked on the server first. A fresh login then returns a session that
        // reflects it.
        FavoriteFormulas.markAsFavorite("gadgets", new FavoriteFormulas.FavoriteInterface() {
            public void onSuccess() {
                marked[0] = true;
            }

            public void onFailute(int code) {
                throw new AssertionError("favourite failed: " + code);
            }
        });
        waitFor(() -> marked[0]);
        SessionData session = login(email);
        // Both the in-memory session and the stored one are replaced, so the main screen starts
        // from the new session.
        MidalorApplication.getInstance().setSession(session);
        Storage.storeSession(MidalorApplication.getInstance(), session);

        TabsFragmentActivity activity = openMainScreen();
        // With a favourite, the screen opens on favourites instead of the categories.
        assertTrue(shown(activity) instanceof FavoriteReadlistsFragment);
        openLeftMenu(activity);
        // Back closes the open left drawer.
        activity.onBackPressed();
        slide(activity, () -> !drawers(activity).isDrawerVisible(GravityCompat.START));
        // On the favourites screen the right tag drawer stays locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers(activity).getDrawerLockMode(GravityCompat.END));
    }

    @Test
    public void leftMenuRowsOpenTheirScreensAndInviteOpensTheShareChooser() {
        signedIn();
        TabsFragmentActivity activity = openMainScreen();

        // Rows 2, 0 and 1 open bookmarks, favourites and categories; going in that order makes
        // each tap change the screen. Row 3 is the invite.
        tapMenuRow(activity, 2);
        waitFor(() -> shown(activity) instanceof BookMarksFragment);
        tapMenuRow(activity, 0);
        waitFor(() -> shown(activity) instanceof FavoriteReadlistsFragment);
        tapMenuRow(activity, 1);
        waitFor(() -> shown(activity) instanceof ReadListCategoriesFragment);

        tapMenuRow(activity, 3);
        // The share intent is wrapped in a chooser, with the message text inside it.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("www.app-invite.example"));
    }

    @Test
    public void moreButtonOpensSettingsAndFeedbackMail() {
        signedIn();
        TabsFragmentActivity activity = openMainScreen();
        openLeftMenu(activity);

        activity.findViewById(R.id.more).performClick();
        // The more button shows a popup window, found through the application's shadow. Its item1
        // opens settings and its item2 the feedback mail.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item1).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.more).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item2).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:feedback@mail.example"), mail.getData());
    }

    @Test
    public void tagDrawerListsTheOrganizationTagsAndExcludesATagFromTheTimeline() {
        signedIn();
        TabsFragmentActivity activity = openMainScreen();
        // setMaster switches to an organization's timeline, which holds 3 items for this entity.
        activity.setMaster("linkedin", "li-techlab", null, "TechLab Portugal");
        waitFor(() -> shown(activity) instanceof EntityFragment
                && ((EntityFragment) shown(activity)).getMidalorAdapter().getCount() == 3);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tip overlay is added to the decor view after a delay. Idling 1.1 s and then reading
        // the decor's last child finds it.
        ShadowLooper.idleMainLooper(1100, MILLISECONDS);
        View hint = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(hint instanceof views.ShowTipsView);

        activity.findViewById(R.id.currentTags).performClick();
        slide(activity, () -> drawers(activity).isDrawerOpen(GravityCompat.END));
        ExpandableListView tags = (ExpandableListView) activity.findViewById(R.id.expandableListView1);
        // There are two tag groups, and child 2 of group 0 is the photo tag.
        assertEquals(2, tags.getExpandableListAdapter().getGroupCount());
        View photo = tags.getChildAt(tags.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)));
        assertEquals("Foto", ((TextView) photo.findViewById(R.id.textView1t)).getText().toString());
        // The threestate button toggles: the first tap excludes the tag and the count drops from 3
        // to 2, and the second tap brings it back to 3.
        photo.findViewById(R.id.threestate).performClick();
        assertEquals(2, ((EntityFragment) shown(activity)).getMidalorAdapter().getCount());
        photo.findViewById(R.id.threestate).performClick();
        assertEquals(3, ((EntityFragment) shown(activity)).getMidalorAdapter().getCount());

        activity.onBackPressed();
        slide(activity, () -> !drawers(activity).isDrawerVisible(GravityCompat.END));
        // Tapping the hint dismisses it. After that, opening another entity and idling the same
        // 1.1 s adds no new overlay.
        hint.performClick();
        activity.setMaster("linkedin", "li-atlantico", null, "Atlântico Energia");
        waitFor(() -> ((EntityFragment) shown(activity)).getEntityUid().equals("li-atlantico"));
        ShadowLooper.idleMainLooper(1100, MILLISECONDS);
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof views.ShowTipsView);
    }

    @Test
    public void tipsListTheBundledTipsMarkTheNoticeReadAndOpenATipInThePager() {
        String email = signedIn().getResponse().getSession_data().getEmail();
        TabsFragmentActivity activity = openMainScreen();
        openLeftMenu(activity);
        ViewGroup menu = (ViewGroup) activity.findViewById(R.id.left_drawer);
        // The tips entry is the left drawer's last child, outside the row list.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdvancedTutorialActivity.class.getName(), next.getComponent().getClassName());
        AdvancedTutorialActivity tips = Robolectric.buildActivity(AdvancedTutorialActivity.class, next).setup().get();
        ListView list = ((MListView) tips.findViewById(R.id.tutorialList)).getListView();
        // Header and footer views are subtracted, leaving exactly three tips.
        assertEquals(3, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getChildAt(list.getHeaderViewsCount() + 1);
        assertEquals("Guarde para ler mais tarde", ((TextView) row.findViewById(R.id.txt_linkName)).getText().toString());
        // Opening the tips clears the notice on the server. A fresh login is polled until its sync
        // list comes back empty.
        waitFor(() -> login(email).getResponse().getSync().isEmpty());

        row.findViewById(R.id.layoutClickable).performClick();
        ShadowActivity.IntentForResult open = shadowOf(tips).getNextStartedActivityForResult();
        assertEquals(PagerActivity.class.getName(), open.intent.getComponent().getClassName());
        ActivityController<PagerActivity> pager = Robolectric.buildActivity(PagerActivity.class, open.intent);
        // Setting the calling activity before setup makes the pager see the tips screen as its
        // caller, as if started from it for result.
        shadowOf(pager.get()).setCallingActivity(new ComponentName(tips, AdvancedTutorialActivity.class));
        ViewPager pages = ((PullToRefreshViewPager) pager.setup().get().findViewById(R.id.viewpager2)).getRefreshableView();
        // All three tips are pages, and the pager opens on the tapped row, index 1.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void backClosesADrawerThenPopsTheStackThenWantsASecondPressWithinTwoSeconds() {
        signedIn();
        TabsFragmentActivity activity = openMainScreen();
        openLeftMenu(activity);
        // The first back only closes the drawer, and the bookmarks screen is opened after that.
        activity.onBackPressed();
        slide(activity, () -> !drawers(activity).isDrawerVisible(GravityCompat.START));
        tapMenuRow(activity, 2);
        waitFor(() -> shown(activity) instanceof BookMarksFragment);
        // With no drawer open, back pops the bookmarks entry and returns to the categories.
        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof ReadListCategoriesFragment);

        // With nothing left to pop, the first back only shows the toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_msg), ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms lets the two-second window lapse. The next back therefore counts as a
        // first press again and only toasts, and the press right after it, inside the window,
        // finishes the activity.
        ShadowLooper.idleMainLooper(2100, MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sixQuickTapsOnTheAvatarMailTheLog() {
        signedIn();
        TabsFragmentActivity activity = openMainScreen();
        View avatar = activity.findViewById(R.id.user_avatar);
        // Five taps, then a 1100 ms pause that breaks the run.
        for (int i = 0; i < 5; i++)
            avatar.performClick();
        ShadowLooper.idleMainLooper(1100, MILLISECONDS);
        // These five taps, 500 ms apart, still count as one run. Had the first five counted too,
        // the first tap here would already have started the mail, and the null check below would
        // fail.
        for (int i = 0; i < 5; i++) {
            avatar.performClick();
            ShadowLooper.idleMainLooper(500, MILLISECONDS);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The sixth tap of the run starts the log mail chooser with an attachment.
        avatar.performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[Android Logs"));
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ratePromptComesAfterEnoughLaunchesUntilDeclined() {
        signedIn();
        // Sets the rater's counters past what the prompt needs: 6 launches, and a first launch 4 ×
        // 24 × 3600 × 1000 = 345,600,000 ms (four days) before now.
        MidalorApplication.getInstance().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        openMainScreen();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Declining with the negative button stops the prompt for good: after the reset, a second
        // open shows no dialog.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        ShadowAlertDialog.reset();
        openMainScreen();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Starts the scanner as startQRCODE does, and hands its result back as the scan of text. */
    static void scan(TabsFragmentActivity activity, String text) {
        activity.startQRCODE();
        // Drops the scanner launch from the plain started-activity queue, so the test's next read
        // sees what the scan result starts.
        shadowOf(activity).getNextStartedActivity();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The screen requests the scan with code 7000, and the result is later routed back by that
        // request's intent.
        assertEquals(7000, request.requestCode);
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class, request.intent).create().get();
        // The scanner takes a decoded QR result directly and sets its own result, which is then
        // delivered to the main screen.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        shadowOf(activity).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void qrScanOpensAUrlInTheBrowserDialsATelLinkAndRefusesTheRest() {
        signedIn();
        TabsFragmentActivity activity = openMainScreen();
        scan(activity, "tecblog.example.org/notas-da-semana");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(InBrowsing.class.getName(), web.getComponent().getClassName());
        assertEquals("http://tecblog.example.org/notas-da-semana", web.getStringExtra("url"));

        scan(activity, "tel:+351220000000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:+351220000000"), dial.getData());

        // A text that is neither a link nor a tel: URI starts nothing and shows a toast.
        scan(activity, "WIFI:S:casa;;");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Can't handle it", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherScreensHandOffEntityReadListAndNetworkTimelines() {
        signedIn();
        TabsFragmentActivity activity = openMainScreen();
        TextView context = (TextView) activity.findViewById(R.id.go2social);

        activity.setMaster("linkedin", "li-techlab", null, "TechLab Portugal");
        waitFor(() -> shown(activity) instanceof EntityFragment);
        assertEquals("TechLab Portugal", context.getText().toString());

        waitFor(() -> MidalorApplication.getInstance().getExplore() != null);
        // The read list comes from the explore data, which loads only after the main screen opens,
        // hence the wait above.
        activity.loadReadList(MidalorApplication.getInstance().getExplore().getResponse().get(0));
        waitFor(() -> shown(activity) instanceof readlist.ReadListFragment);
        // A read list built from JSON with just the fields loadReadListFeed uses.
        ReadList lists = new Gson().fromJson("{'response':[{'idformula':'gadgets','name':'Gadgets','requestFields':['idformula']}]}", ReadList.class);
        activity.loadReadListFeed(lists.getResponse().get(0));
        waitFor(() -> shown(activity) instanceof fragments.ReadListFragment);
        activity.loadFeed("twitter", new UnSelectedTags(), null);
        waitFor(() -> shown(activity) instanceof fragments.TwitterFragment);
        // Each of the four hand-offs (entity, read list, read-list feed, twitter feed) pushes one
        // back-stack entry, giving 4.
        assertEquals(4, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Going to the categories clears the whole stack, not just the top entry.
        activity.go2readlistCategories();
        waitFor(() -> shown(activity) instanceof ReadListCategoriesFragment);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void otherScreensSetTheTopBarMenuHighlightAndTagDrawer() {
        signedIn();
        TabsFragmentActivity activity = openMainScreen();
        activity.setTopbarContext("Gadgets", R.drawable.sidebar_left_browse);
        assertEquals("Gadgets", ((TextView) activity.findViewById(R.id.go2social)).getText().toString());

        View tagButton = activity.findViewById(R.id.currentTags);
        // Hiding the tag icon also locks the right drawer closed, and showing it unlocks the
        // drawer again.
        activity.hideTagIcon();
        assertEquals(View.INVISIBLE, tagButton.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawers(activity).getDrawerLockMode(GravityCompat.END));
        activity.showTagIcon();
        assertEquals(View.VISIBLE, tagButton.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawers(activity).getDrawerLockMode(GravityCompat.END));
        // toggleSlidingTab opens the right drawer when it is closed and closes it when it is open.
        activity.toggleSlidingTab();
        slide(activity, () -> drawers(activity).isDrawerOpen(GravityCompat.END));
        activity.toggleSlidingTab();
        slide(activity, () -> !drawers(activity).isDrawerVisible(GravityCompat.END));
        // BOOKMARKS checks left-menu row 2, the same row that tapMenuRow(activity, 2) opens.
        activity.setContentType(TabsFragmentActivity.TabType.BOOKMARKS);
        assertEquals(2, ((ListView) activity.findViewById(R.id.left_drawer).findViewById(R.id.listView1)).getCheckedItemPosition());
    }
}
