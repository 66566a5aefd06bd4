/*
 * Tells the backend the Feedly authorization code that FeedlyWebViewActivity got, so it links
 * Feedly to the signed-in account.
 */
package connects;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.midalor.evaristo.R;

import org.apache.http.Header;

import utils.MidalorHttpClient;

public class FeedlyConnect {

    public interface FeedlyInterface {
        void onSuccess();

        void onFailure();
    }

    public static void connectFeedly(Context context, String code, FeedlyInterface callback) {
        RequestParams params = new RequestParams();
        params.add("code", code);
        connect(context, "feedly", params, callback);
    }

    /**
     * Tells the backend a network's sign-in answer: POST <end_point>/<network>/connect. LinkedIn and
     * Twitter use it too; their callbacks have this same shape.
     */
    static void connect(Context context, String network, RequestParams params, final FeedlyInterface callback) {
        MidalorHttpClient client = new MidalorHttpClient();
        client.post(context.getString(R.string.end_point) + "/" + network + "/connect", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailure();
            }
        });
    }
}
