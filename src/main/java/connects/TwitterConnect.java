/*
 * Twitter connect: opens the Twitter authorization for result (request code 2) and tells the
 * backend the oauth_token and oauth_verifier it answers with. The OAuth 1.0a request token needs
 * the consumer secret, so the backend's /twitter/authorize gets it and redirects to Twitter.
 */
package connects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.RequestParams;

import net.midalor.evaristo.R;

public class TwitterConnect {

    public interface TwitterInterface extends FeedlyConnect.FeedlyInterface {
    }

    private static final int TWITTER_AUTH = 2;

    private Activity activity;

    public TwitterConnect(Activity activity) {
        this.activity = activity;
    }

    public void authenticate() {
        String url = activity.getString(R.string.end_point) + "/twitter/authorize"
                + "?oauth_callback=" + Uri.encode(FeedlyWebViewActivity.getCallbackUrl(activity));
        Intent i = new Intent(activity, FeedlyWebViewActivity.class);
        i.putExtra(FeedlyWebViewActivity.EXTRA_URL, url);
        activity.startActivityForResult(i, TWITTER_AUTH);
    }

    public void getResultsTwitter(Context context, Intent data, TwitterInterface callback) {
        RequestParams params = new RequestParams();
        params.add("oauth_token", data.getStringExtra("oauth_token"));
        params.add("oauth_verifier", data.getStringExtra("oauth_verifier"));
        FeedlyConnect.connect(context, "twitter", params, callback);
    }
}
