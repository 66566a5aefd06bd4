/*
 * Runs the app's normal start path under Robolectric's native graphics and leaves a 480 by 800
 * picture of the screen the launcher opens. The launcher activity comes from the package manager's
 * launch intent. Its next started intent names the screen, and RequestHandlerService is created
 * only when that screen asked for a service.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import net.midalor.evaristo.BuildConfig;
import services.RequestHandlerService;
import support.AppTestCase;

/**
 * The start command (README): does the host's part only. Launches the app's launcher activity as a
 * launcher does, follows the activity it opens, creates the service the main screen starts, and
 * saves the screen as a PNG under target/, printing its path.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
        // Robolectric only records started services, so the service is created here before the
        // screen goes through its lifecycle.
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null)
            Robolectric.buildService(RequestHandlerService.class).create();
        Activity screen = controller.start().postCreate(null).resume().visible().get();
        // Idles the main looper for about three seconds so work posted to it, such as network
        // answers, reaches the screen before it is drawn.
        long settle = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > settle);
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 by 800, matching the bitmap, so
        // drawing does not depend on a real window's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is made absolute so the printed location points at the file whatever the
        // working directory is.
        File out = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out);
    }
}
