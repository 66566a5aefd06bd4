/*
 * WebView screen for a network's authorization page. It opens the URL of the "url" extra (the
 * Feedly authorization page when there is none) and, when the page sends the WebView to the app's
 * callback URL, finishes with RESULT_OK and the callback's query parameters as String extras
 * (code, oauth_token, oauth_verifier, ...); the code is also put as "feedly_oauth".
 */
package connects;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import models.timeline.SessionData;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

public class FeedlyWebViewActivity extends Activity {

    public static final String EXTRA_URL = "url";

    private String callbackUrl;

    /**
     * Where the authorization pages send the user back to; the WebView never loads it.
     */
    public static String getCallbackUrl(Activity activity) {
        return activity.getString(R.string.end_point) + "/oauth/callback";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackUrl = getCallbackUrl(this);

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null) {
            url = "https://cloud.feedly.com/v3/auth/auth?response_type=code"
                    + "&client_id=" + Uri.encode(getString(R.string.feedly_client_id))
                    + "&redirect_uri=" + Uri.encode(callbackUrl)
                    + "&scope=" + Uri.encode("https://cloud.feedly.com/subscriptions");
        }

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(callbackUrl)) {
                    finishWithAnswer(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);

        // A page of the app's own backend (the Twitter one) is asked for as the signed-in user.
        Map<String, String> headers = new HashMap<String, String>();
        SessionData.Session_data session = MidalorApplication.getInstance().getSessionData();
        if (session != null && url.startsWith(getString(R.string.end_point)))
            headers.put("MidaLor", "MidaLor " + session.getIdtoken());
        webView.loadUrl(url, headers);
    }

    /**
     * A callback carrying "error" (access denied) ends the screen as cancelled.
     */
    private void finishWithAnswer(Uri answer) {
        if (answer.getQueryParameter("error") != null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            for (String name : answer.getQueryParameterNames())
                data.putExtra(name, answer.getQueryParameter(name));
            data.putExtra("feedly_oauth", answer.getQueryParameter("code"));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
