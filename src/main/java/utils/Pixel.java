/*
 * dp to pixel conversion for the current screen.
 */
package utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Pixel {

    public static int convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }
}
