/*
 * Receives text shared from other apps, picks out its first URL and saves it as a bookmark on the
 * server. The work is asynchronous: onCreate extracts the link and calls login with the active
 * Facebook token. Login's success handler parses the reply into sessionData and only then calls
 * setExternalBookmark, which needs that session's id token for its header. Tapping the background
 * closes the screen, and tapping the image opens the main tabs activity.
 */
package net.midalor.evaristo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import connects.FacebookConnect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import models.timeline.SessionData;

import org.apache.http.Header;

import utils.Logger;
import utils.Network;
import utils.Pixel;
import utils.Text;

public class ShareActivity extends Activity{
	
	private Button btOk;
	private TextView tvMessage;
	private Context context;
	private FacebookConnect fc;
	private String link;
	private SessionData sessionData;
	private String extraSubject;
	private String extraText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		context = this;
		Intent intent = getIntent();

		// getAction is dereferenced directly, so this activity expects to be started with an
		// action. Any action other than ACTION_SEND leaves link null and sends nothing.
		if (intent.getAction().equals(Intent.ACTION_SEND)) {
			extraSubject =  intent.getStringExtra(Intent.EXTRA_SUBJECT);
			extraText =  intent.getStringExtra(Intent.EXTRA_TEXT);
			// Only the first URL found is bookmarked. If the text has no URL, no login or request
			// is made.
			List<String> urlList = Text.extractUrls(extraText);
			if (urlList.size()!=0){
				link = urlList.get(0);
				login(FacebookConnect.getActiveToken());
			}
			// When no subject was shared, the text with the link removed becomes the subject. For
			// example, "Read this " followed by the link gives "Read this ".
			if (extraSubject == null && link != null) extraSubject = extraText.replace(link, "");
		}
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.sharelayout);
		rl.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {				
				finish();
			}
		});

		ImageView img  = (ImageView) findViewById(R.id.share_img);
		img.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName(getPackageName(), "net.midalor.evaristo.TabsFragmentActivity"));
				intent.putExtra("bookmark", true); //bookmark to show
				startActivity(intent);
			}
		});
		// The toast appears as soon as the screen opens, before login or the bookmark request
		// finishes, and whether or not a link was found.
		Toast t =  Toast.makeText(context, "Added to MidaLor", Toast.LENGTH_LONG);
		// Placed 165 dp above the bottom edge, converted to pixels for the current screen density.
		t.setGravity(Gravity.BOTTOM, 0, Pixel.convertDpToPixel(165, this));
		t.show();
	}
	
	private void setExternalBookmark(String link) {
		
		try{
		URLEncoder.encode(URLEncoder.encode(link, "utf-8"), "utf-8");
		}catch(UnsupportedEncodingException e){e.printStackTrace();}
		// Bookmark endpoint on the configured server. The link travels as the form parameter named
		// url.
		String url = getResources().getString(R.string.end_point)+"/browsing/url/bookmark/";

	
		AsyncHttpClient client = new AsyncHttpClient(); 
 		// 40-second timeout, given in milliseconds.
 		client.setTimeout(1000 * 40);
		client.setUserAgent("Android");
 		// Needs sessionData set by a successful login; before that this line throws.
 		client.addHeader("MidaLor", "MidaLor "+ sessionData.getResponse().getSession_data()
                                                  .getIdtoken());
 		RequestParams params = new RequestParams();
 		params.add("url", link);
 		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Reports no connection when the device is offline, and a generic connection error
				// otherwise.
				if (!Network.haveNetworkConnection(context)){
					Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();

				}else {
					Log.d("FRED", "timeout connection: "+error.getMessage());
    				Toast.makeText(context, "Connection error", Toast.LENGTH_LONG).show();		
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The server's reply is only logged, and nothing is shown to the user on success.
				Logger.print(new String(responseBody), "FRED");
			}
		});	
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

public void login(String facebookToken) {
	// The device's ANDROID_ID is sent with the Facebook token as query parameters.
	String android_id = Settings.Secure.getString(context.getContentResolver(),
	        Settings.Secure.ANDROID_ID); 
	AsyncHttpClient client = new AsyncHttpClient();
	client.setTimeout(1000 * 40);
	client.setUserAgent("Android");

	// The token and device id are appended to the query string without URL encoding.
	final String url = getString(R.string.end_point)+"/login/facebook?get="+
				facebookToken+"&device="+android_id+"&devicetype=androidid";
	client.get(url, new AsyncHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			
			if (!Network.haveNetworkConnection(context)){
				Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();

			}else {
				Log.d("FRED", "timeout connection: "+error.getMessage());
				Toast.makeText(context, "Connection error", Toast.LENGTH_LONG).show();		
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = new String (responseBody);
			Gson gson = new GsonBuilder().create();
			// Malformed JSON ends the flow with only a printed stack trace and no message to the
			// user.
			try{
				sessionData = gson.fromJson(response, SessionData.class);
			}catch(JsonParseException e){
				e.printStackTrace();
				return;
			}

				
				// Gson returns null for an empty body, which leads to the Login Failed toast.
				if (sessionData != null){
					SessionData.Session_data sessionResponse = sessionData.getResponse().getSession_data();
					// A session with no pending step counts as logged in and triggers the bookmark
					// request. A missing session_data, or one with a step, asks the user to log in
					// first.
					if (sessionResponse != null && sessionResponse.getStep() == null){
	
					try {
						setExternalBookmark(link);
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					}
					}else{
						Toast.makeText(context, "Midalor: Please login first", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(context, "Login Failed", Toast.LENGTH_LONG).show();
				}
			
		}
	});

}
	
}
