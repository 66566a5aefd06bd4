/*
 * LinkedIn connect: opens LinkedIn's authorization page for result (request code 1) and tells
 * the backend the code it answers with, so it links LinkedIn to the signed-in account.
 */
package connects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.RequestParams;

import net.midalor.evaristo.R;

public class LinkedInConnect {

    public interface LinkedInInterface extends FeedlyConnect.FeedlyInterface {
    }

    private static final int LINKEDIN_AUTH = 1;

    private Activity activity;

    public LinkedInConnect(Activity activity) {
        this.activity = activity;
    }

    public void authenticate() {
        String url = "https://www.linkedin.com/oauth/v2/authorization?response_type=code"
                + "&client_id=" + Uri.encode(activity.getString(R.string.linkedin_client_id))
                + "&redirect_uri=" + Uri.encode(FeedlyWebViewActivity.getCallbackUrl(activity))
                + "&scope=" + Uri.encode("r_basicprofile");
        Intent i = new Intent(activity, FeedlyWebViewActivity.class);
        i.putExtra(FeedlyWebViewActivity.EXTRA_URL, url);
        activity.startActivityForResult(i, LINKEDIN_AUTH);
    }

    public void getResults(Context context, Intent data, LinkedInInterface callback) {
        RequestParams params = new RequestParams();
        params.add("code", data.getStringExtra("code"));
        FeedlyConnect.connect(context, "linkedin", params, callback);
    }
}
