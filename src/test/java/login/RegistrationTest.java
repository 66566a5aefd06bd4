/*
 * Tests registration from the entry screen. openFromEnter launches the app with no session and
 * builds the registration screen; type fills the four fields and taps sign-up. A success finishes
 * the screen, starts the tutorial and stores the session, while each refusal shows a Crouton
 * message and keeps the screen open. The Facebook path signs in, asks for the email Facebook did
 * not give, and then signs in again.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;

import net.midalor.evaristo.R;
import tutorial.TutorialFragmentActivity;
import utils.Storage;
import webServices.SessionWS;

public class RegistrationTest extends AccountTestCase {

    private static void type(RegistrationActivity screen, String name, String email, String pass, String pass2) {
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(pass);
        ((EditText) screen.findViewById(R.id.password2)).setText(pass2);
        screen.findViewById(R.id.signUp).performClick();
    }

    @Test
    public void registeringCreatesTheAccountAndOpensTheTutorial() throws Exception {
        String email = newEmail();
        RegistrationActivity registration = openFromEnter(R.id.enter_registration);
        type(registration, "Rita Lopes", email, "secret1", "secret1");
        waitFor(registration::isFinishing);
        assertEquals(TutorialFragmentActivity.class.getName(), nextStarted(registration));
        assertEquals(email, stored().getEmail());
        // The first name the server returns is the first word of the full name typed.
        assertEquals("Rita", answer(cb -> SessionWS.loginWithEvaristo(email, "secret1", cb)).getResponse().getSession_data().getFirst_name());
    }

    private static void refused(RegistrationActivity screen, String message, String name, String email, String pass, String pass2) {
        type(screen, name, email, pass, pass2);
        waitFor(() -> shows(screen, message));
        // Croutons queue, so this message is cancelled before the next refusal's message can show.
        Crouton.cancelAllCroutons();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registrationChecksTheFieldsBeforeSending() throws Exception {
        RegistrationActivity registration = openFromEnter(R.id.enter_registration);
        String email = newEmail();
        // Each call gets one field wrong, so each message pins down one check.
        refused(registration, "Por favor indique o seu nome", "", email, "secret1", "secret1");
        refused(registration, "Email inválido", "Rita", "rita@", "secret1", "secret1");
        refused(registration, "Indique a sua password", "Rita", email, "secret1", "");
        refused(registration, "As passwords não correspondem", "Rita", email, "secret1", "secret2");
        // A password mismatch clears the password field.
        assertEquals("", ((EditText) registration.findViewById(R.id.password)).getText().toString());
        refused(registration, "A password deve conter 6 ou mais carateres", "Rita", email, "short", "short");
        // "short" has five characters, under the six needed, and this refusal clears the
        // confirmation field.
        assertEquals("", ((EditText) registration.findViewById(R.id.password2)).getText().toString());
        // No session is stored after any of the refusals.
        assertNull(Storage.readSession(registration));
    }

    @Test
    public void aTakenEmailShowsTheServerMessage() throws Exception {
        String email = newEmail();
        // The account is created first through SessionWS, so the email is already taken.
        account(email);
        RegistrationActivity registration = openFromEnter(R.id.enter_registration);
        type(registration, "Rita Lopes", email, "secret1", "secret1");
        waitFor(() -> shows(registration, "Já existe uma conta com este email"));
        assertFalse(registration.isFinishing());
    }

    @Test
    public void facebookRegistrationAsksForTheEmailFacebookDidNotGive() throws Exception {
        String token = "fb-register-" + System.nanoTime(), email = newEmail();
        RegistrationActivity registration = openFromEnter(R.id.enter_registration);
        registration.findViewById(R.id.signUpfacebook).performClick();
        facebookSignsIn(registration, token);
        // The first Facebook sign-in gives no email, so the screen asks for one; after the answer
        // it starts the Facebook login again, which is answered with the same token.
        answerEmail(registration, emailAsked(registration), email);
        facebookSignsIn(registration, token);
        waitFor(registration::isFinishing);
        assertEquals(TutorialFragmentActivity.class.getName(), nextStarted(registration));
        // Logging in with the token returns the email typed, so the account was created with it.
        assertEquals(email, answer(cb -> SessionWS.loginWithFacebook(token, null, cb)).getResponse().getSession_data().getEmail());
    }
}
