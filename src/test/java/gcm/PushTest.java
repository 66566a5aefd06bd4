/*
 * Tests the push path from system broadcast to IntentService. deliver sends the GCM receive
 * broadcast addressed to the app's package, idles the main looper so the receiver runs, and
 * returns the service intent the receiver started. handle then runs GcmIntentService on that
 * intent on the test thread, so its effects are done when it returns. The tests check the wake
 * lock across that hand-off, the posted notification and its tap target, and that a categories
 * UPDATE push sets a flag that the tabs screen consumes on its next resume.
 */
package gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import models.explore.RealistCategories;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.TabsFragmentActivity;
import net.midalor.evaristo.main;
import readlist.ReadListCategoriesFragment;
import services.RequestHandlerService;
import support.AppTestCase;

public class PushTest extends AppTestCase {

    /** Delivers a push as the system does: a broadcast to the receiver; returns the service intent it starts. */
    static Intent deliver(String evaristo) {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first means getNextStartedService returns the service this broadcast started,
        // not one left over from earlier in the test.
        shadowOf(app).clearStartedServices();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtra("from", "gcm");
        // A null payload leaves the "evaristo" extra out entirely, which is how the test builds a
        // push without its payload.
        app.sendBroadcast(evaristo == null ? push : push.putExtra("evaristo", evaristo));
        // Broadcasts are dispatched on the main looper, so the receiver has not run until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the IntentService the receiver started, as the system would. */
    static void handle(Intent started) {
        // create then handleIntent runs onHandleIntent synchronously, with no background thread
        // involved.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    @Test
    public void receiverHandsThePushToTheServiceUnderAWakeLock() {
        Intent started = deliver("{\"type\":\"NOTIFICATION\",\"title\":\"T\",\"message\":\"M\"}");
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"type\":\"NOTIFICATION\",\"title\":\"T\",\"message\":\"M\"}", started.getStringExtra("evaristo"));
        // The latest wake lock must still be held here, while the receiver has started the service
        // but the service has not yet run.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        handle(started);
        // The lock is released only by handling the intent, so the release belongs to the
        // service's completion.
        assertFalse(lock.isHeld());
    }

    @Test
    public void aPushWithoutItsPayloadIsDroppedAndReleasesTheWakeLock() {
        Intent started = deliver(null);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The payload is missing, yet the lock must still be released, so the drop path cannot
        // skip the release.
        handle(started);
        assertFalse(lock.isHeld());
    }

    @Test
    public void notificationPushPostsTitleAndMessageAndATapOpensTheApp() {
        handle(deliver("{\"type\":\"NOTIFICATION\",\"title\":\"Novidades\",\"message\":\"Há listas novas em Explorar.\"}"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the service's own NOTIFICATION_ID.
        Notification shown = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Novidades", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Há listas novas em Explorar.", shown.extras.getString(Notification.EXTRA_TEXT));
        // contentIntent is a PendingIntent; getSavedIntent gives the intent it wraps, which is the
        // activity a tap opens.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(main.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void categoriesUpdatePushReloadsTheCategoriesWhenTheScreenResumes() {
        signedIn();
        Activity launcher = Robolectric.buildActivity(main.class).setup().get();
        // The tabs screen is built from the intent the launcher actually started, so it gets the
        // same extras as in the app.
        ActivityController<TabsFragmentActivity> screen =
                Robolectric.buildActivity(TabsFragmentActivity.class, shadowOf(launcher).getNextStartedActivity()).create();
        Robolectric.buildService(RequestHandlerService.class).create();
        screen.start().postCreate(null).resume().visible();
        waitFor(() -> MidalorApplication.getInstance().getExplore() != null);
        // The reference is kept so a reload can be detected by identity, even if the new
        // categories have equal content.
        RealistCategories before = MidalorApplication.getInstance().getExplore();

        handle(deliver("{\"type\":\"UPDATE\",\"zone\":\"CATEGORIES\"}"));
        // The push alone only raises the flag; nothing reloads until the screen resumes.
        assertTrue(GCMUpdateStates.getInstance().isCategoriesNeedUpdate());
        // The full pause-stop-restart-resume cycle is needed to reach the resume where the flag is
        // checked and cleared.
        screen.pause().stop().restart().start().resume();
        assertFalse(GCMUpdateStates.getInstance().isCategoriesNeedUpdate());
        waitFor(() -> MidalorApplication.getInstance().getExplore() != before);
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(net.midalor.evaristo.R.id.content_frame)
                instanceof ReadListCategoriesFragment);
    }
}
