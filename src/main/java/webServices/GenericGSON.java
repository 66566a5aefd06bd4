/*
 * Fetches a URL and hands the body to a callback after Gson parses it into a class the caller
 * supplies. After a 401 it renews the session token and then repeats the request. The result
 * arrives as a plain Object, which the caller casts to the class it passed in.
 */
package webServices;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import services.RequestHandlerService;

import utils.MidalorHttpClient;

public class GenericGSON {

    public static void getObject(final String url, final Class c, final GsonResponseInterface callback){
        Log.d("FRED", "url: " + url);
        MidalorHttpClient client = new MidalorHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);

                Gson gson = new Gson();
                // Stays null when the body is not valid JSON for the class, and that null is still
                // delivered through onSuccess.
                Object parsed = null;
                try {
                    parsed = gson.fromJson(result, c);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                callback.onSuccess(parsed);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, final Throwable error) {
                // On 401 the whole request is reissued with the same arguments once token renewal
                // succeeds. If renewal fails, the original error message is reported instead. The
                // return stops the failure below from firing a second time. If starting the
                // renewal throws, the empty catch falls through to that failure.
                if (statusCode == 401){ // the token is expired, renew it
                    try{
                        RequestHandlerService.getInstance().reNewToken(new RequestHandlerService.RenewCallback() {
                            @Override
                            public void onSuccess() {
                                getObject(url, c, callback);
                            }
                            @Override
                            public void onFailure() {
                                callback.onFailure(error.getMessage());
                            }
                        });
                        return;
                    } catch (Exception e) { }
                }

                callback.onFailure(error.getMessage());
            }
        });
    }

    public interface GsonResponseInterface {
        public void onSuccess(Object result);
        public void onFailure(String error);
    }
}
