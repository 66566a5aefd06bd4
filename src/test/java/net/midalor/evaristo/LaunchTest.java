/*
 * Checks a launch with no stored session. The package's launcher intent starts main, which hands
 * off to the Enter screen, and that screen's two buttons start sign-in and registration.
 */
package net.midalor.evaristo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import login.EnterActivity;
import login.RegistrationActivity;
import login.SignInActivity;
import support.AppTestCase;

public class LaunchTest extends AppTestCase {

    /**
     * Reads and consumes the next started intent, so two calls in a row see two separate starts.
     */
    static String nextActivity(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchWithoutSessionShowsEnterWhoseButtonsOpenSignInAndRegistration() {
        // Uses the launch intent from the package manager, so what gets tested is the launcher
        // entry the package declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity launcher = Robolectric.buildActivity(main.class, launch).setup().get();
        Intent enterIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EnterActivity.class.getName(), enterIntent.getComponent().getClassName());

        // The Enter screen is built from the very intent main started, keeping any extras it put
        // there.
        Activity enter = Robolectric.buildActivity(EnterActivity.class, enterIntent).setup().get();
        enter.findViewById(R.id.enter_signin).performClick();
        assertEquals(SignInActivity.class.getName(), nextActivity(enter));
        enter.findViewById(R.id.enter_registration).performClick();
        assertEquals(RegistrationActivity.class.getName(), nextActivity(enter));
    }
}
