/*
 * Shares a link into the app as another app would, with an ACTION_SEND text intent. It then
 * follows the share screen's button into the main screen and checks that the link shows as the
 * only bookmark. The user signs in through Facebook, which sets both the app session and the
 * Facebook SDK's current token. served, next and shown come by static import from
 * TimelineCardsTest.
 */
package net.midalor.evaristo;

import static org.junit.Assert.*;
import static ralleria.TimelineCardsTest.*;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import fragments.BookMarksFragment;
import models.timeline.SessionData;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import services.RequestHandlerService;
import support.AppTestCase;
import utils.Storage;
import webServices.SessionWS;

/** Sharing a link from another app to this one puts it in the user's bookmarks. */
public class ShareActivityTest extends AppTestCase {

    private static final String LINK = "https://sabores.example.org/festival/bilhetes";

    @Test
    public void aSharedLinkIsBookmarkedAndTheButtonOpensTheAppOnTheBookmarks() {
        signedInWithFacebook();
        // The link is buried in surrounding text, so the share screen has to pick the URL out of
        // it; the final assertion checks the exact link.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Vamos ao festival? " + LINK);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        assertEquals("Added to MidaLor", ShadowToast.getTextOfLatestToast());
        // Polls until a call to the pipeline endpoint has been recorded, so the bookmark exists
        // before the main screen asks for it.
        waitFor(() -> served("pipeline").iterator().hasNext());

        share.findViewById(R.id.share_img).performClick();
        ActivityController<TabsFragmentActivity> main = Robolectric.buildActivity(TabsFragmentActivity.class, next(share)).create();
        // The service is created after the activity's create and before start, so the main screen,
        // which waits for the service, can go on to show the bookmarks.
        Robolectric.buildService(RequestHandlerService.class).create();
        TabsFragmentActivity app = main.start().postCreate(null).resume().visible().get();
        // Exactly one card is expected: the shared link.
        waitFor(() -> shown(app) instanceof BookMarksFragment && shown(app).getMidalorAdapter().getCount() == 1);
        assertEquals(LINK, shown(app).getMidalorAdapter().getItem(0).getUrl());
    }

    /** A Facebook user as the sign-in screen leaves one: the SDK holds the token, the app the session. */
    private static void signedInWithFacebook() {
        // A new token and a new email each run make every run a fresh Facebook account.
        String token = "fb-" + System.nanoTime();
        final SessionData[] session = new SessionData[1];
        SessionWS.loginWithFacebook(token, newEmail(), new SessionWS.LoginCallback() {
            public void onSuccess(SessionData s) {
                session[0] = s;
            }

            public void onFailure(int code, byte[] body) {
                fail("facebook login: " + code);
            }
        });
        waitFor(() -> session[0] != null);
        MidalorApplication.getInstance().setSession(session[0]);
        Storage.storeSession(MidalorApplication.getInstance(), session[0]);
        // The SDK token carries the same string the server login used, and its user id is made
        // unique per run.
        AccessToken.setCurrentAccessToken(new AccessToken(token, FacebookSdk.getApplicationId(), "1" + System.nanoTime(), null, null, null, null, null));
    }
}
