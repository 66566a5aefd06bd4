package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import login.AccountTestCase;
import login.EnterActivity;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;
import net.midalor.evaristo.main;
import utils.Storage;
import webServices.SessionWS;

/**
 * stored(), answer(), facebookSignsIn and nextStarted come from AccountTestCase.
 */
public class SettingsTest extends AccountTestCase {

    /** Signs in, opens the main screen and takes its "more" popup's first entry to the settings. */
    private static SettingsActivity openSettings() {
        signedIn();
        TabsFragmentActivity mainScreen = openMainScreen();
        mainScreen.findViewById(R.id.more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item1).performClick();
        // Robolectric only records the started intent, so the settings activity is built from it
        // here, keeping whatever extras the main screen put in it.
        Intent next = shadowOf(mainScreen).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles the main looper so the work the click posts, such as a server call's answer, runs
        // before the test checks its result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowTheAccountAndUpClosesThem() {
        SettingsActivity settings = openSettings();
        assertEquals("Ana Silva", text(settings, R.id.name));
        assertEquals(stored().getEmail(), text(settings, R.id.email));
        assertEquals("Sobre o Evaristo\n1.1.4.3", text(settings, R.id.version));
        assertEquals("Conecte-se ao seu Facebook", text(settings, R.id.face_desc));
        ImageView avatar = (ImageView) settings.findViewById(R.id.user_avatar);
        Drawable placeholder = avatar.getDrawable();
        // The avatar starts as a placeholder, so a different drawable means the user's picture has
        // loaded.
        waitFor(() -> avatar.getDrawable() != placeholder);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void facebookRowLinksAndUnlinksFacebook() throws Exception {
        SettingsActivity settings = openSettings();
        // nanoTime keeps this Facebook id unused, so no other account from earlier tests or runs
        // has linked it already.
        String token = "fb-settings-" + System.nanoTime();
        settings.findViewById(R.id.facebook_info).performClick();
        facebookSignsIn(settings, token);
        waitFor(() -> "Conectado com sucesso".equals(text(settings, R.id.face_desc)));
        assertTrue(stored().getSettings().hasFacebook());
        assertEquals(token, stored().getFacebookToken());

        // With Facebook linked, the same row now asks to unlink, and the positive button confirms.
        settings.findViewById(R.id.facebook_info).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Conecte-se ao seu Facebook".equals(text(settings, R.id.face_desc)));
        assertFalse(stored().getSettings().hasFacebook());
        String email = stored().getEmail();
        // A fresh password sign-in reads the settings from the server. This checks that the unlink
        // reached the server and not only the stored session.
        assertFalse(answer(cb -> SessionWS.loginWithEvaristo(email, "secret1", cb)).getResponse().getSession_data().getSettings().hasFacebook());
    }

    @Test
    public void aUserWithoutAPictureLinksFacebook() throws Exception {
        System.setProperty("backend.noAvatars", "true");
        try {
            SettingsActivity settings = openSettings();
            settings.findViewById(R.id.facebook_info).performClick();
            facebookSignsIn(settings, "fb-nopicture-" + System.nanoTime());
            waitFor(() -> "Conectado com sucesso".equals(text(settings, R.id.face_desc)));
            assertTrue(stored().getSettings().hasFacebook());
            assertFalse(settings.barProgressDialog.isShowing());
        } finally {
            System.clearProperty("backend.noAvatars");
        }
    }

    @Test
    public void aFacebookLinkTheServerRefusesShowsTheAppsToast() throws Exception {
        String taken = "fb-taken-" + System.nanoTime();
        // Links the id to another, newly registered account first, so linking it here is refused.
        answer(cb -> SessionWS.loginWithFacebook(taken, newEmail(), cb)); // someone else's Facebook
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.facebook_info).performClick();
        facebookSignsIn(settings, taken);
        waitFor(() -> "Occorreu um erro ao autenticar".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stored().getSettings().hasFacebook());
        // When the link is refused, neither the stored session nor the row text changes.
        assertEquals("Conecte-se ao seu Facebook", text(settings, R.id.face_desc));
    }

    @Test
    public void termsLicencesAndHelp() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.termsandconditionss).performClick();
        assertEquals(settings.getString(R.string.terms_conditions_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        settings.findViewById(R.id.opensource).performClick();
        AlertDialog licences = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Licenças", shadowOf(licences).getTitle().toString());
        assertTrue(licences.isShowing());

        settings.findViewById(R.id.help).performClick();
        // The help entry starts an intent that carries the mail intent in its EXTRA_INTENT extra.
        // That mail goes to the feedback address with the version in the subject.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("[Android Feedback 1.1.4.3]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void logoutClearsTheSessionAndTheNextLaunchShowsTheEntryScreen() {
        SettingsActivity settings = openSettings();
        // A current Facebook token is set so the test can see logout clear it as well.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-logout", FacebookSdk.getApplicationId(), "fb-logout",
                Arrays.asList("public_profile"), null, null, null, null));
        settings.findViewById(R.id.logout).performClick();
        assertEquals("Sair", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(EnterActivity.class.getName(), nextStarted(settings));
        assertNull(Storage.readSession(settings));
        assertNull(AccessToken.getCurrentAccessToken());

        // A fresh launch goes to the entry screen, which shows that the session was also removed
        // from storage.
        assertEquals(EnterActivity.class.getName(), nextStarted(Robolectric.buildActivity(main.class).setup().get()));
    }
}
