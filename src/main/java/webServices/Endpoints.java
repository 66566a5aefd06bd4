/*
 * Builds the server URLs for the web-service calls from one base address, chosen by the production
 * flag in the settings class. Feed, read-list and formula URLs are plain paths on that base, and
 * some end in "?" or "=" so callers can append a value. The account URLs also carry a device query
 * string.
 */
package webServices;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.MidalorSettings;

import utils.AppUtils;

public class Endpoints {
    // Change the const to use the right servers
    public static final String ENDPOINT = (MidalorSettings.PROD) ? "https://prod.api.example" : "https://dev.api.example";

    public static final String FACEBOOK_TIMELINE    = ENDPOINT + "/feed?source=facebook";
    public static final String LINKEDIN_TIMELINE    = ENDPOINT + "/feed?source=linkedin";
    public static final String TWITTER_TIMELINE     = ENDPOINT + "/feed?source=twitter";
    public static final String FEEDLY_TIMELINE      = ENDPOINT + "/feed?source=feedly";
    public static final String BOOKMARKS_TIMELINE   = ENDPOINT + "/pipeline?";
    public static final String MASTER_TIMELINE      = ENDPOINT + "/feed";

    /**
     * Callers append the read-list id after the trailing "=".
     */
    public static final String READLIST_TIMELINE = ENDPOINT + "/feed?readlist=";
    public static final String READ_LISTS = ENDPOINT + "/readlist/list";
    public static final String READ_LISTS_CATEGORIES = ENDPOINT + "/formulas/categories";

    public static final String FORMULAS = ENDPOINT + "/formula";
    public static final String FORMULAS_CATEGORIES = ENDPOINT + "/formulas/categories";
    public static final String FAVORITE_FORMULAS = ENDPOINT + "/formulas/favorites";
    /**
     * For idFormula "42" this returns the base plus "/formulas/42/favorites". The id is inserted
     * as given, with no encoding.
     */
    public static String favoriteCategories(String idFormula) {
        return ENDPOINT + "/formulas/" + idFormula + "/favorites";
    }

    /**
     * Evaluated once, when the class is first initialized, so the application instance is read at
     * that moment. It starts with "?", so the account URLs below append it directly after their
     * paths.
     */
    public static final String DEVICEID = "?device=" + AppUtils.getDeviceId(MidalorApplication.getInstance()) + "&devicetype=androidid";
    public static final String LOGIN = ENDPOINT + "/login" + DEVICEID;
    public static final String LOGIN_FACEBOOK = ENDPOINT + "/login/facebook" + DEVICEID;
    public static final String SIGNUP = ENDPOINT + "/signup" + DEVICEID;
    public static final String USERDATA = ENDPOINT + "/user/data" + DEVICEID;


}
