/*
 * Wraps the app's stored session flags and the logout sequence.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.login.LoginManager;

import login.EnterActivity;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

public class MidalorSession {

    /**
     * Returns true when the flag has never been stored, so a fresh install counts as a first run.
     */
    public static boolean isFirstRun(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(context.getString(R.string.midalor_firstRun), true);
    }

    public static void setFirstRun(Context context, boolean run) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.midalor_firstRun),run).commit();
    }

    /**
     * Returns 0 when no tutorial id has been saved yet.
     */
    public static int getTutorialDisplayedId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt(context.getString(R.string.midalor_tutorial), 0);
    }

    public static void setTutorialDisplayedId(Context context, int id) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(context.getString(R.string.midalor_tutorial),id).commit();
    }

    /**
     * Logs out of the Facebook SDK and sets the first-run flag back to true. It then starts
     * EnterActivity in a new, cleared task, wipes app data through Storage, and blanks the two
     * saved first pages. Last of all it sets the rater's "dontshowagain" flag to true, so the
     * rating prompt stays hidden after logout.
     */
    public static void logout(Context context) {
        SharedPreferences rater_prefs = context.getSharedPreferences("apprater", 0);
        boolean dont_show_rater = rater_prefs.getBoolean("dontshowagain", false);
        LoginManager.getInstance().logOut();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(context.getString(R.string.midalor_firstRun), true).commit();

        Intent i = new Intent(context, EnterActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing back stack, so back cannot return to the
        // logged-in screens.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);

        Storage.clearApplicationData(context);
        MidalorApplication.getInstance().setSession(null);
        Storage.store(context, context.getString(R.string.lastFirstPageTwitter), "");
        Storage.store(context, context.getString(R.string.lastFirstPage), "");

        SharedPreferences.Editor ratereditor = rater_prefs.edit();
        ratereditor.putBoolean("dontshowagain", true);
        ratereditor.commit();

    }
}
