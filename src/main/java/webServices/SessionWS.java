/*
 * Sends the session requests (token check, user data, email and social-network login, token
 * refresh and sign-up) and reports their results through callbacks. Each method builds its own
 * async client with a 40-second timeout and an "Android" user agent, then posts to the server. On
 * success the body becomes a session object, or a token-validation result for the check; on
 * failure the status code and body are passed on. The argument checks at the start of each method
 * only log, so the request is sent either way.
 */
package webServices;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import models.misc.TokenValidationObject;
import models.timeline.SessionData;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionWS {

    /**
     * Used by every call below except the token check. onFailure receives the HTTP status and the
     * raw body, which is null when no response arrived.
     */
    public interface LoginCallback {
        void onSuccess(SessionData session);
        void onFailure(int code, byte[] responseBody);
    }

    /**
     * Reports one flag per token. onFailure carries no details and fires when the request itself
     * fails.
     */
    public interface IsTokenValidCallback {
        void onValidate(boolean isEvaristoTokenValid, boolean isFacebookTokenValid);
        void onFailure();
    }

    public static void isTokenValid(String evaristoToken, String facebookToken, final IsTokenValidCallback callback) {
        if (StringUtils.isEmpty(evaristoToken)) {Log.e("FRED", "idTOken cant be empty or null");}
        if (callback == null) {Log.e("FRED", "IsTokenValidCallback can not be null");}

        // The client is created per call, so the token header added below applies only to this
        // request.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.setUserAgent("Android");
        // The app token goes in a custom header with a "MidaLor " prefix, while the network token
        // travels as a form field.
        client.addHeader("MidaLor", "MidaLor " + evaristoToken);
        RequestParams requestParams = new RequestParams();
        requestParams.add("accessToken", facebookToken);
        // The check URL is the base plus "/istokenvalid". Unlike the account URLs, it has no
        // device query string.
        client.post(Endpoints.ENDPOINT + "/istokenvalid",requestParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                Gson gson = new Gson();
                TokenValidationObject obj = gson.fromJson(json, TokenValidationObject.class);
                // A body without a response section counts as both tokens being invalid, so
                // callers get (false, false) rather than a failure.
                if (obj != null && obj.getResponse() != null)
                    callback.onValidate(obj.getResponse().isEvaristo(), obj.getResponse().isFacebook());
                else
                    callback.onValidate(false, false);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                callback.onFailure();
            }
        });

    }


    /**
     * Uses the same token header and form field as the token check. It posts to the user-data URL,
     * which carries the device query string, and answers with a session object.
     */
    public static void userdata(String evaristoToken, String facebookToken, final LoginCallback callback){
        if (StringUtils.isEmpty(evaristoToken)) {Log.e("FRED", "idTOken cant be empty or null");}
        if (callback == null) {Log.e("FRED", "IsTokenValidCallback can not be null");}

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.setUserAgent("Android");
        client.addHeader("MidaLor", "MidaLor " + evaristoToken);
        RequestParams requestParams = new RequestParams();
        requestParams.add("accessToken", facebookToken);
        client.post(Endpoints.USERDATA,requestParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                callback.onSuccess(SessionData.fromJson(new String(bytes)));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                callback.onFailure(i, bytes);
            }
        });

    }


    public static void loginWithEvaristo(String email, String password, final LoginCallback callback) {
        // Because of the &&, this logs only when both email and password are empty; a single
        // missing value passes without a log.
        if (StringUtils.isEmpty(email) && StringUtils.isEmpty(password)) {Log.e("FRED", "email/password cant be empty or null"); }
        if (callback == null) {Log.e("FRED", "LoginCallback can not be null");}

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.setUserAgent("Android");
        RequestParams requestParams = new RequestParams();
        requestParams.add("email", email);
        requestParams.add("password", password);
        // LOGIN includes the device query string, so the server receives the device id alongside
        // the form fields.
        client.post(Endpoints.LOGIN,requestParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                callback.onSuccess(SessionData.fromJson(new String(bytes)));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                callback.onFailure(i, bytes);
            }
        });
    }

    public static void loginWithFacebook(String FacebookTokenAccess, String email, final LoginCallback callback) {
        if (StringUtils.isEmpty(FacebookTokenAccess)) {Log.e("FRED", "fb token cant be empty or null"); }
        if (callback == null) {Log.e("FRED", "LoginCallback can not be null");}

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.setUserAgent("Android");

        RequestParams requestParams = new RequestParams();
        requestParams.add("accessToken", FacebookTokenAccess);

        // The email field is optional and is sent only when it is non-null.
        if (email != null)
            requestParams.add("email", email);

        client.post(Endpoints.LOGIN_FACEBOOK, requestParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                callback.onSuccess(SessionData.fromJson(new String(bytes)));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                callback.onFailure(i, bytes);
            }
        });
    }

    public static void refreshWithFacebook(Context context, String FacebookTokenAccess, final LoginCallback callback) {
        if (StringUtils.isEmpty(FacebookTokenAccess)) {Log.e("FRED", "fb token cant be empty or null"); }
        if (callback == null) {Log.e("FRED", "LoginCallback can not be null");}

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.setUserAgent("Android");

        // Unlike the other calls, this one sends a JSON body with content type application/json
        // instead of form fields, and it passes a Context to the post.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("accessToken", FacebookTokenAccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity postEntity = null;
        try {
            postEntity = new StringEntity(jsonParams.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The refresh URL is built from the base address directly, so it carries no device query
        // string.
        client.post(context, Endpoints.ENDPOINT + "/refreshToken", postEntity, "application/json",new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                callback.onSuccess(SessionData.fromJson(new String(bytes)));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                callback.onFailure(i, bytes);
            }
        });
    }

    public static void signUp(String name, String email, String password, final LoginCallback callback) {
        // Logs when any one of the three values is empty, unlike the email login, which logs only
        // when both of its values are empty.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {Log.e("FRED", "fb token cant be empty or null"); }
        if (callback == null) {Log.e("FRED", "LoginCallback can not be null");}

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(40000);
        client.setUserAgent("Android");

        // Sent as three form fields to the sign-up URL, which carries the device query string. The
        // reply is parsed as a session in the same way as a login.
        RequestParams requestParams = new RequestParams();
        requestParams.add("name", name);
        requestParams.add("password", password);
        requestParams.add("email", email);

        client.post(Endpoints.SIGNUP, requestParams,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                callback.onSuccess(SessionData.fromJson(new String(bytes)));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                callback.onFailure(i, bytes);
            }
        });
    }

}
