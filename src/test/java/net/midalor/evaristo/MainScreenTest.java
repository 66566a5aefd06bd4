package net.midalor.evaristo;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;

import readlist.ReadListCategoriesFragment;
import support.AppTestCase;

public class MainScreenTest extends AppTestCase {

    @Test
    public void launchWithStoredSessionOpensMainScreenOnBrowse() {
        signedIn();
        TabsFragmentActivity activity = openMainScreen();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof ReadListCategoriesFragment);
    }
}
