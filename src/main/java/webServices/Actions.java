/*
 * Ticket actions sent to the backend: like/unlike and read/unread (POST with state, id and
 * source), bookmark (POST) and remove bookmark (DELETE), each on the action's URL.
 */
package webServices;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import models.timelinenew.Ticket;

import org.apache.http.Header;

import utils.MidalorHttpClient;

public class Actions {

    public interface ActionResponse {
        void onSuccess();

        void onFail();
    }

    /**
     * Also used for the read action; cb may be null.
     */
    public static void like(String url, boolean state, String id, String source, ActionResponse cb) {
        RequestParams params = new RequestParams();
        params.add("state", String.valueOf(state));
        params.add("id", id);
        params.add("source", source);
        new MidalorHttpClient().post(url, params, handler(cb));
    }

    /**
     * cb may be null.
     */
    public static void bookmark(String url, Ticket ticket, ActionResponse cb) {
        new MidalorHttpClient().post(url, handler(cb));
    }

    public static void unBookmark(String url) {
        new MidalorHttpClient().delete(url, handler(null));
    }

    private static AsyncHttpResponseHandler handler(final ActionResponse cb) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (cb != null) cb.onSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (cb != null) cb.onFail();
            }
        };
    }
}
