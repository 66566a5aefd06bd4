/*
 * Checks the photo viewer. A picture tap on a bookmarks card yields an intent; loaded builds
 * PhotoViewActivity from it and waits until the photo is shown. The setup, card lookup, text taps
 * and intent checks come from TimelineCardsTest's static helpers.
 */
package photoView;

import static org.junit.Assert.*;
import static ralleria.TimelineCardsTest.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import models.timelinenew.Pictures;
import net.midalor.evaristo.R;
import net.midalor.evaristo.TabsFragmentActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import support.AppTestCase;

/** The photo viewer a card's picture opens. */
public class PhotoViewActivityTest extends AppTestCase {

    @Test
    public void showsTheTicketsPictureZoomsAndATapTogglesTheCaption() {
        TabsFragmentActivity app = bookmarksOf("fb-2");
        card(shown(app), "fb-2").findViewById(R.id.img_content).performClick();
        PhotoViewActivity viewer = loaded(next(app));
        TextView caption = viewer.findViewById(R.id.tv_message);
        assertEquals("Ensaio de hoje com a orquestra da escola.", caption.getText().toString());
        View photo = viewer.findViewById(R.id.iv_photo);
        // One tap toggles the caption: the first hides it and the second shows it again.
        taps(photo, 1);
        waitFor(() -> caption.getVisibility() == View.GONE);
        taps(photo, 1);
        waitFor(() -> caption.getVisibility() == View.VISIBLE);
        // Two taps 100 ms apart form a double tap, which zooms the photo past 1.5x.
        taps(photo, 2);
        waitFor(() -> viewer.mAttacher.getScale() > 1.5f);
    }

    @Test
    public void theCaptionFallsBackToTheDescriptionAndItsLinksOpenInTheBrowser() {
        TabsFragmentActivity app = bookmarksOf("li-3");
        card(shown(app), "li-3").findViewById(R.id.img_content).performClick();
        Intent intent = next(app);
        PhotoViewActivity viewer = loaded(intent);
        // This ticket's picture has no caption of its own, so the viewer shows the ticket's
        // description.
        assertEquals("Dez conselhos práticos para testes que se mantêm.", ((TextView) viewer.findViewById(R.id.tv_message)).getText().toString());

        // Other screens open it with a caption that holds a web address.
        PhotoViewActivity.open(viewer, (Pictures) intent.getSerializableExtra("pictures"), "Bilhetes em https://sabores.example.org/festival/bilhetes", null, false);
        PhotoViewActivity other = loaded(next(viewer));
        TextView caption = other.findViewById(R.id.tv_message);
        // In the caption, "Bilhetes em " is 12 characters, so the web address starts at offset 12.
        // Offset 20 lands inside it and opens the in-app browser, while offset 2 falls on plain
        // text.
        tap(caption, 20);
        assertEquals("https://sabores.example.org/festival/bilhetes", browser(other).getStringExtra("url"));
        tap(caption, 2); // outside the link: hides the caption
        assertEquals(View.GONE, caption.getVisibility());
    }

    private static PhotoViewActivity loaded(Intent intent) {
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        // The image is loaded asynchronously; once it is visible, the progress bar must already be
        // hidden.
        waitFor(() -> viewer.findViewById(R.id.iv_photo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar1).getVisibility());
        return viewer;
    }

    /**
     * Sends n taps at the view's centre, each 50 ms long and starting 100 ms after the previous
     * one. They are close enough for two of them to count as a double tap.
     */
    private static void taps(View v, int n) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < n; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        }
    }
}
