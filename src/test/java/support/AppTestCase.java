package support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.Backend;
import com.facebook.AccessToken;
import models.timeline.SessionData;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.TabsFragmentActivity;
import net.midalor.evaristo.main;
import services.RequestHandlerService;
import utils.Storage;
import webServices.SessionWS;

/**
 * Base of the app's tests: the backend stand-in runs in this JVM, and the app's HTTP calls
 * (which answer on the main looper) are awaited by idling the main looper. The JDK's own TLS
 * serves both sides (Conscrypt's EC parameters break the stand-in's TLS server).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestCase {

    private static final AtomicInteger users = new AtomicInteger();

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /**
     * Host part: Play services' advertising-id service is not on this machine. Each test starts
     * signed out of Facebook (the SDK keeps its token in a static across tests of this JVM).
     */
    @Before
    public void noPlayServices() {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AccessToken.setCurrentAccessToken(null);
    }

    /** Runs the main looper until the condition holds, or fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new account registered through the app's own call; returns its email (password "secret1"). */
    public static String newEmail() {
        return "user" + users.incrementAndGet() + "-" + System.nanoTime() + "@mail.example";
    }

    /** Registers a new user and stores the session as the sign-in screens do. */
    public static SessionData signedIn() {
        final SessionData[] session = new SessionData[1];
        SessionWS.signUp("Ana Silva", newEmail(), "secret1", new SessionWS.LoginCallback() {
            @Override
            public void onSuccess(SessionData s) {
                session[0] = s;
            }

            @Override
            public void onFailure(int code, byte[] body) {
                fail("sign up failed: " + code);
            }
        });
        waitFor(() -> session[0] != null);
        MidalorApplication.getInstance().setSession(session[0]);
        Storage.storeSession(MidalorApplication.getInstance(), session[0]);
        return session[0];
    }

    /**
     * Launches the app as a launcher does with the stored session, and opens the main screen it
     * leads to, creating the service it starts as the host would.
     */
    public static TabsFragmentActivity openMainScreen() {
        Activity launcher = Robolectric.buildActivity(main.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        org.robolectric.android.controller.ActivityController<TabsFragmentActivity> controller =
                Robolectric.buildActivity(TabsFragmentActivity.class, next).create();
        Robolectric.buildService(RequestHandlerService.class).create();
        TabsFragmentActivity activity = controller.start().postCreate(null).resume().visible().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(net.midalor.evaristo.R.id.content_frame) != null);
        return activity;
    }
}
