/*
 * The screen's size class and density bucket, as resource qualifiers name them.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenQualifier {

    /**
     * UNDEFINED covers any size value other than the four known ones, including an unset size.
     */
    public enum SizeQualifier {SMALL, NORMAL, LARGE, XLARGE, UNDEFINED}

    public enum DensityQualifier {LOW, MEDIUM, HIGH, XHIGH, XXHIGH, XXXHIGH, UNKNOWN}

    public static SizeQualifier getSizeQualifier(Context context) {
        // screenLayout packs several fields together; the mask keeps only the size bits, so the
        // other flags cannot break the match.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return SizeQualifier.SMALL;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return SizeQualifier.NORMAL;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return SizeQualifier.LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return SizeQualifier.XLARGE;
            default:
                return SizeQualifier.UNDEFINED;
        }
    }

    /**
     * Densities between two buckets go to the higher one (tvdpi counts as HIGH).
     */
    public static DensityQualifier getDensityQualifier(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // A zero or negative density is reported as unknown rather than being counted as low.
        if (dpi <= 0) return DensityQualifier.UNKNOWN;
        // The checks run from the lowest bucket upward, so the first limit at or above the dpi
        // wins; e.g. 280 dpi passes 120, 160 and 240 and becomes XHIGH at 320.
        if (dpi <= DisplayMetrics.DENSITY_LOW) return DensityQualifier.LOW;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return DensityQualifier.MEDIUM;
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return DensityQualifier.HIGH;
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return DensityQualifier.XHIGH;
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return DensityQualifier.XXHIGH;
        if (dpi <= DisplayMetrics.DENSITY_XXXHIGH) return DensityQualifier.XXXHIGH;
        // A density above the XXXHIGH limit of 640 fits no bucket and is reported as UNKNOWN.
        return DensityQualifier.UNKNOWN;
    }
}
