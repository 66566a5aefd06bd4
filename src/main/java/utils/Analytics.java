/*
 * Sends screen views and events to a Google Analytics tracker, and only when MidalorSettings.PROD
 * is true. Every failure, including a missing tracker, is swallowed, so analytics never breaks a
 * caller.
 */
package utils;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.MidalorSettings;

public class Analytics {
    private static final String TAG = "AnalyticsUtils";


    public enum Categorie {DRAWER, POSTS}

    public enum Action {CLICK}

    /**
     * Sets the tracker's current screen name and then sends a screen-view hit for it.
     */
    public static void logScreen(String screenName) {
        if (MidalorSettings.PROD) {
            try {
                Tracker t = MidalorApplication.getInstance().getTracker(MidalorApplication.TrackerName.APP_TRACKER);
                if (t != null) {
                    t.setScreenName(screenName);
                    t.send(new HitBuilders.ScreenViewBuilder().build());
                }
            } catch (Exception e) {
                Log.e(TAG, "Analytics failed");
            }
        }
    }

    public static void logEvent(String screenName, String eventNAME, Action action, Categorie categoie) {
        if (MidalorSettings.PROD) {
            try {
                Tracker t = MidalorApplication.getInstance().getTracker(MidalorApplication.TrackerName.APP_TRACKER);
                if (t != null) {
                    t.setScreenName(screenName);
                    // Enum names become the category and action text. For example, Categorie.POSTS
                    // with Action.CLICK sends "POSTS" and "CLICK", with eventNAME as the label.
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(categoie.toString())
                            .setAction(action.toString())
                            .setLabel(eventNAME)
                            .build());
                }
            } catch (Exception e) {
                Log.e(TAG, "Analytics failed");
            }
        }
    }

}
