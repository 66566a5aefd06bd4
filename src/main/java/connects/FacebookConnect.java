/*
 * Facebook through the Facebook SDK: starts the login (the result reaches the calling activity's
 * CallbackManager), gives the current access token, and links a Facebook token to the signed-in
 * account on the backend.
 */
package connects;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;

import net.midalor.evaristo.R;

import org.apache.http.Header;

import utils.MidalorHttpClient;

public class FacebookConnect {

    public interface FacebookInInterface {
        void onSuccess(String response);

        void onFailure();
    }

    /**
     * The context must be the Activity whose CallbackManager gets the login result.
     */
    public static void login(Context context) {
        LoginManager.getInstance().logInWithReadPermissions((Activity) context,
                Arrays.asList("public_profile", "email", "user_friends"));
    }

    /**
     * The token of the current Facebook login, or null when there is none.
     */
    public static String getActiveToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null ? token.getToken() : null;
    }

    /**
     * The callback gets the backend's answer, the JSON of the account's new session.
     */
    public static void connectFacebookToEvaristo(Context context, String fbToken, final FacebookInInterface callback) {
        MidalorHttpClient client = new MidalorHttpClient();
        RequestParams params = new RequestParams();
        params.add("accessToken", fbToken);
        client.post(context.getString(R.string.end_point) + "/facebook/connect", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onSuccess(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailure();
            }
        });
    }
}
