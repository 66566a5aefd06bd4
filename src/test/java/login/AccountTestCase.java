package login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import connects.FacebookConnect;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import models.timeline.SessionData;
import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.main;
import support.AppTestCase;
import utils.Storage;
import webServices.SessionWS;

/** Helpers of the account and settings tests. */
public abstract class AccountTestCase extends AppTestCase {

    /** Crouton's queue is static: an earlier test's croutons would hold back this test's. */
    @Before
    public void noOldCroutons() {
        Crouton.cancelAllCroutons();
    }

    /** The entry screen, what it opened, and the email question a screen asked. */
    protected EnterActivity enter;
    protected Intent opened, asked;

    /** Launches the app with no session and opens the screen behind an entry screen button. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openFromEnter(int button) throws Exception {
        Activity launcher = Robolectric.buildActivity(main.class).setup().get();
        enter = Robolectric.buildActivity(EnterActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        enter.findViewById(button).performClick();
        opened = startedForResult(enter).intent;
        while (startedForResult(enter) != null) ; // drops the launcher's start
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(opened.getComponent().getClassName()), opened).setup().get();
    }

    /** Answers the Facebook login as the SDK's FacebookActivity does; the token is the person's identity. */
    protected static void facebookSignsIn(Activity activity, String token) throws Exception {
        ShadowActivity.IntentForResult started = startedForResult(activity);
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        Parcelable request = started.intent.getParcelableExtra("request");
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-" + token,
                Arrays.asList("public_profile", "email"), null, null, null, null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Bundle extras = new Bundle();
        extras.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    /** Waits for the screen to ask for an email and opens InsertEmailActivity. */
    protected InsertEmailActivity emailAsked(Activity screen) {
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        asked = startedForResult(screen).intent;
        return Robolectric.buildActivity(InsertEmailActivity.class, asked).setup().get();
    }

    /** Types and confirms the email, and hands the answer to the screen that asked. */
    protected void answerEmail(Activity screen, InsertEmailActivity insert, String email) {
        ((EditText) insert.findViewById(R.id.email)).setText(email);
        insert.findViewById(R.id.confirm).performClick();
        shadowOf(screen).receiveResult(asked, shadowOf(insert).getResultCode(), shadowOf(insert).getResultIntent());
    }

    /** Runs one of the app's SessionWS calls and returns the session it answers. */
    protected static SessionData answer(Consumer<SessionWS.LoginCallback> call) {
        SessionData[] session = new SessionData[1];
        call.accept(new SessionWS.LoginCallback() {
            public void onSuccess(SessionData s) {
                session[0] = s;
            }

            public void onFailure(int code, byte[] body) {
                throw new AssertionError("backend answered " + code);
            }
        });
        waitFor(() -> session[0] != null);
        return session[0];
    }

    /** An account with password "secret1". */
    protected static void account(String email) {
        answer(cb -> SessionWS.signUp("Rui Costa", email, "secret1", cb));
    }

    /** Links a Facebook identity to the account as the settings screen does. */
    protected static void linkFacebook(String email, String token) {
        MidalorApplication.getInstance().setSession(answer(cb -> SessionWS.loginWithEvaristo(email, "secret1", cb)));
        boolean[] linked = new boolean[1];
        FacebookConnect.connectFacebookToEvaristo(MidalorApplication.getInstance(), token, new FacebookConnect.FacebookInInterface() {
            public void onSuccess(String response) {
                linked[0] = true;
            }

            public void onFailure() {
                throw new AssertionError("connect failed");
            }
        });
        waitFor(() -> linked[0]);
        MidalorApplication.getInstance().setSession(null);
    }

    /** Whether a text view on the activity's window (a Crouton, say) shows the text. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && text.equals(((TextView) view).getText().toString());
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found = shows(((ViewGroup) view).getChildAt(i), text);
        return found;
    }

    /** The activity started last for a result, taken off both of Robolectric's lists. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    protected static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The stored session's data. */
    protected static SessionData.Session_data stored() {
        return Storage.readSession(MidalorApplication.getInstance()).getResponse().getSession_data();
    }
}
