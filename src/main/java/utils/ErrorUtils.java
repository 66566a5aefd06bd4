/*
 * Checks an HTTP error body for one known server error and shows a popup for it. The string
 * overload returns true only for status 503 whose first "errors" entry has code 50. In that case
 * it shows a popup with the entry's title (or "Erro" when the title is empty) and its message. Any
 * other input returns false.
 */
package utils;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import popups.ProblemsPopup;

public class ErrorUtils {
    /**
     * Pressing yes ends the whole process with System.exit(0), and no only dismisses the popup.
     * JSON or other exceptions fall through to false.
     */
    public static boolean doWhatIsToDoPlease(final Context context, int httpcode, String json) {
        try {
            if (httpcode != 503) return false;
            JSONArray errors = new JSONObject(json).getJSONArray("errors");
            if (errors.length() != 0) {
                if (errors.getJSONObject(0).getInt("code") == 50) {
                    String title = errors.getJSONObject(0).getString("title");
                    final ProblemsPopup popup = new ProblemsPopup(context, StringUtils.isNotEmpty(title) ? title : "Erro", errors.getJSONObject(0).getString("message"), "Ok", null);
                    popup.setCallback(new ProblemsPopup.ProblemsPopupCallback() {
                        @Override
                        public void yes() {
                            popup.dismiss();
                            System.exit(0);
                        }

                        @Override
                        public void no() {
                            popup.dismiss();
                        }
                    });
                    popup.show();
                    return true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Decodes the raw bytes with the default charset and delegates to the string overload. A null
     * or empty body returns false.
     */
    public static boolean doWhatIsToDoPlease(Context context, int httpcode, byte[] errorResponseData) {

        try {
            String json = new String(errorResponseData);
            if (StringUtils.isNotEmpty(json))
                return doWhatIsToDoPlease(context, httpcode, json);

        } catch (Exception e) {
        }
        return false;
    }
}
