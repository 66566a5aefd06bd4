/*
 * Persistent key -> string store of the app (one SharedPreferences file), with the stored session
 * kept as Gson JSON under its own key.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.File;

import models.timeline.SessionData;

public class Storage {

    private static final String PREFS_NAME = "storage";
    private static final String SESSION_KEY = "session";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String read(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void store(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Returns null when no session is stored or the stored text cannot be parsed.
     */
    public static SessionData readSession(Context context) {
        String json = read(context, SESSION_KEY);
        return json != null ? SessionData.fromJson(json) : null;
    }

    public static void storeSession(Context context, SessionData session) {
        store(context, SESSION_KEY, new Gson().toJson(session));
    }

    /**
     * Puts a renewed idtoken into the stored session; nothing happens when no session is stored.
     */
    public static void storeMidalorToken(Context context, String idtoken) {
        SessionData session = readSession(context);
        if (session != null) {
            session.getResponse().getSession_data().setIdtoken(idtoken);
            storeSession(context, session);
        }
    }

    /**
     * Forgets everything kept by this store (session and cached pages) and empties the cache dir.
     */
    public static void clearApplicationData(Context context) {
        prefs(context).edit().clear().commit();
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteContents(f);
            f.delete();
        }
    }
}
