/*
 * Looks up a string resource through the application context, so callers need no Context of their
 * own.
 */
package utils;

import net.midalor.evaristo.MidalorApplication;

public class AppStrings {

    public static String get(int id) {
        return MidalorApplication.getInstance().getApplicationContext().getResources()
                .getString(id);
    }
}
