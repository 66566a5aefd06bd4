/*
 * Tells the server that one notification has been read by posting its id. The outcome is not
 * reported to the caller; success and failure are only logged.
 */
package webServices;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.midalor.evaristo.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

public class Notify {

    public static void setNotifyAsRead(final Context context, String ID) {
        JSONArray array = new JSONArray();
        JSONObject json = null;
        try {
            // The payload is a JSON object of the form {"id": ID}, sent below as the form field
            // "data".
            json = new JSONObject();
            json.put("id", ID);
            array.put(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("data", json.toString());
        Log.d("FRED",params.toString());
        // The base address comes from a string resource, not from the shared endpoint constants.
        String url = context.getString(R.string.end_point) + "/notify/read";
        AsyncHttpClient client = new AsyncHttpClient();
        // 40000 ms gives the request 40 seconds before it fails.
        client.setTimeout(40000);
        client.setUserAgent("Android");
        client.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Log.d("FRED", "Response= " + new String(bytes));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // bytes is null on a network failure, when there is no body to show.
                Logger.print("FAIL:\n" + (bytes == null ? "" : new String(bytes)), "FRED");
            }
        });
    }


}
