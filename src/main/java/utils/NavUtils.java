/*
 * Starts the app's activities by class.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class NavUtils {

    public static void startActivity(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    /**
     * The context must be the Activity that receives the result.
     */
    public static void startActivityForResult(Context context, Class<?> activity, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, activity), requestCode);
    }
}
