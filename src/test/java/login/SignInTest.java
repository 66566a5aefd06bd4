/*
 * Drives the sign-in and tutorial screens end to end, acting on their views as a user would. Each
 * sign-in test opens its screen from the Enter screen through openFromEnter, uses a fresh address
 * from newEmail with the password "secret1" unless it wants a failure, and then checks the next
 * started activity, the stored session, a toast or a dialog. Facebook's answer is played through
 * facebookSignsIn, and the missing-email screen through emailAsked and answerEmail. The last two
 * tests build the tutorial on its own to check its pages.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;
import tutorial.TutorialFragmentActivity;
import utils.Storage;

public class SignInTest extends AccountTestCase {

    /**
     * Fills both fields and taps login but does not wait. The reply arrives later, so callers wait
     * on isFinishing or on the text the screen shows.
     */
    private SignInActivity signIn(String email, String password) throws Exception {
        SignInActivity signIn = openFromEnter(R.id.enter_signin);
        ((EditText) signIn.findViewById(R.id.email)).setText(email);
        ((EditText) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.login).performClick();
        return signIn;
    }

    @Test
    public void emailSignInStoresTheSessionAndOpensTheTutorial() throws Exception {
        String email = newEmail();
        account(email);
        SignInActivity signIn = signIn(email, "secret1");
        waitFor(signIn::isFinishing);
        assertEquals(TutorialFragmentActivity.class.getName(), nextStarted(signIn));
        assertEquals(email, stored().getEmail());
        assertEquals(stored().getIdtoken(), MidalorApplication.getInstance().getSessionData().getIdtoken());
        // Handing a result back to the Enter screen for the intent it opened makes it finish; here
        // that is code 900 with no data.
        shadowOf(enter).receiveResult(opened, 900, null);
        assertTrue(enter.isFinishing());
    }

    @Test
    public void failedSignInsSayWhy() throws Exception {
        String email = newEmail();
        account(email);
        // This is the same account with a wrong password, so the screen shows the message and does
        // not finish.
        SignInActivity signIn = signIn(email, "wrong-password");
        waitFor(() -> shows(signIn, "Problemas a entrar, verifique o seu email ou password"));

        // With no active network the login tap is refused at once with a toast, even though the
        // password is now right.
        shadowOf((ConnectivityManager) signIn.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) signIn.findViewById(R.id.password)).setText("secret1");
        signIn.findViewById(R.id.login).performClick();
        assertEquals("Verifique a sua ligação á internet", ShadowToast.getTextOfLatestToast());
        // The Facebook button is also refused offline: nothing is started for result, and no
        // session was ever stored.
        signIn.findViewById(R.id.loginfacebook).performClick();
        assertNull(shadowOf(signIn).getNextStartedActivityForResult());
        assertNull(Storage.readSession(signIn));
    }

    @Test
    public void facebookSignInAsksForTheEmailFacebookDidNotGiveAndRetriesWithIt() throws Exception {
        // The token is unique per run. With it the Facebook sign-in comes back without an email,
        // so the email screen is expected.
        String token = "fb-noemail-" + System.nanoTime(), email = newEmail();
        SignInActivity signIn = openFromEnter(R.id.enter_signin);
        signIn.findViewById(R.id.loginfacebook).performClick();
        facebookSignsIn(signIn, token);
        InsertEmailActivity insert = emailAsked(signIn);
        ((EditText) insert.findViewById(R.id.email)).setText("not an email");
        // A text that is not an email is refused with a toast, and the screen stays open for
        // another try.
        insert.findViewById(R.id.confirm).performClick();
        assertEquals("Por favor insira um email válido", ShadowToast.getTextOfLatestToast());
        answerEmail(signIn, insert, email);
        // Once the email is given, the same token signs in again and completes, and the stored
        // session keeps both the email and the token.
        facebookSignsIn(signIn, token);
        waitFor(signIn::isFinishing);
        assertEquals(TutorialFragmentActivity.class.getName(), nextStarted(signIn));
        assertEquals(email, stored().getEmail());
        assertEquals(token, stored().getFacebookToken());
    }

    @Test
    public void emailSignInOfAFacebookLinkedAccountGoesOnThroughFacebook() throws Exception {
        String email = newEmail(), token = "fb-linked-" + System.nanoTime();
        account(email);
        linkFacebook(email, token);
        SignInActivity signIn = signIn(email, "secret1");
        // On a Facebook-linked account, email sign-in starts Facebook for result instead of
        // finishing. The activity must stay open to receive that result.
        waitFor(() -> shadowOf(signIn).peekNextStartedActivityForResult() != null);
        assertFalse(signIn.isFinishing());
        facebookSignsIn(signIn, token);
        waitFor(signIn::isFinishing);
        assertEquals(TutorialFragmentActivity.class.getName(), nextStarted(signIn));
    }

    @Test
    public void termsShowOnSignInAndRegistration() throws Exception {
        // Both screens carry the same terms link, and each pass opens a fresh screen from Enter.
        for (int button : new int[]{R.id.enter_signin, R.id.enter_registration}) {
            Activity screen = openFromEnter(button);
            screen.findViewById(R.id.termsandconditionss).performClick();
            assertEquals(screen.getString(R.string.terms_conditions_title),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }

    @Test
    public void loginProblemsOfferTheSupportMailWithTheLogReport() throws Exception {
        SignInActivity signIn = openFromEnter(R.id.enter_signin);
        signIn.findViewById(R.id.problems).performClick();
        // The problems tap starts a chooser, and the mail intent itself sits in its EXTRA_INTENT.
        Intent mail = shadowOf(signIn).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).matches("\\[Login Problems \\(.*\\) 1\\.1\\.4\\.3\\]"));
        File report = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The attachment is report.txt in the app's external files dir, and it must already exist
        // when the mail is built.
        assertEquals(new File(signIn.getExternalFilesDir(null), "report.txt"), report);
        assertTrue(report.exists());
    }

    @Test
    public void serverBlockingErrorShowsTheProblemsPopup() throws Exception {
        String email = newEmail();
        account(email);
        // The property's text is what the dialog must show. The finally block clears it so it
        // cannot leak into later tests run in the same JVM.
        System.setProperty("backend.maintenance", "Estamos em manutenção");
        try {
            SignInActivity signIn = signIn(email, "secret1");
            waitFor(() -> "Estamos em manutenção".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // A blocking error keeps the user on the sign-in screen behind the dialog.
            assertFalse(signIn.isFinishing());
        } finally {
            System.clearProperty("backend.maintenance");
        }
    }

    @Test
    public void firstRunTutorialPagesThenOpensTheMainScreen() {
        // Built directly with an explicit intent, so neither a session nor the Enter screen is
        // involved.
        TutorialFragmentActivity tutorial = Robolectric.buildActivity(TutorialFragmentActivity.class,
                new Intent(MidalorApplication.getInstance(), TutorialFragmentActivity.class)).setup().get();
        assertTrue(shows(tutorial, "Social e notícias"));
        ((ViewPager) tutorial.findViewById(R.id.tutorial_pager)).setCurrentItem(1);
        // Page 1's text appears only after the pager has moved, so this waits instead of asserting
        // at once.
        waitFor(() -> shows(tutorial, "Guardados"));
        tutorial.findViewById(R.id.tutorial_start).performClick();
        assertEquals(TabsFragmentActivity.class.getName(), nextStarted(tutorial));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void aRecreatedTutorialKeepsEachPagesOwnLayout() {
        ActivityController<TutorialFragmentActivity> tutorial = Robolectric.buildActivity(TutorialFragmentActivity.class,
                new Intent(MidalorApplication.getInstance(), TutorialFragmentActivity.class)).setup();
        ((ViewPager) tutorial.get().findViewById(R.id.tutorial_pager)).setCurrentItem(1);
        waitFor(() -> shows(tutorial.get(), "Guardados"));
        // recreate tears the activity down and rebuilds it from saved state. Idling the main
        // looper lets the pager's fragments restore, and page 1 must still show its own text, not
        // page 0's.
        tutorial.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(tutorial.get(), "Guardados"));
    }
}
