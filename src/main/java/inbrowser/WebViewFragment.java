/*
 * Shows a URL inside an embedded WebView, with a navigation bar for back, forward, bookmark and
 * share. onCreateView finds the views and calls setWebView, which installs the page, chrome and
 * touch callbacks and then either restores the saved WebView state or loads url; the click
 * handlers are attached later, in onStart. Page events refresh the arrow buttons and the bookmark
 * icon and notify the hosting activity through WebViewListener, while vertical drags measured by
 * checkScroll hide or show the bar. Bookmark state lives in static fields of InBrowsing shared
 * with other screens, and bookmark() either toggles a Ticket held by RequestHandlerService or
 * posts the current page as an external bookmark.
 */
package inbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import animations.ActionBarAnimations;
import animations.ActionBarAnimations.AnimationType;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import fragments.BaseNetworkFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import models.timelinenew.Ticket;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;

import services.RequestHandlerService;

import utils.Logger;
import utils.MidalorHttpClient;
import utils.Network;
import utils.Pixel;

import webServices.Actions;

/**
 * Lint's fragment check is suppressed because the class has a constructor that takes an argument;
 * the system recreates fragments through the no-argument constructor, so url survives recreation
 * only through the bundle written in onSaveInstanceState.
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends Fragment {

	/**
	 * Address the fragment was asked to show; comparing it with the WebView's current URL decides
	 * whether the bookmark state still belongs to the opened item.
	 */
	private String url;
	/**
	 * Hosting activity, taken in onCreate; used for dialogs, toasts, the share chooser and dp
	 * conversion.
	 */
	private Context context;
	/**
	 * Hosting activity, cast in onAttach; it receives every URL navigated to and each
	 * page-finished notice.
	 */
	private WebViewListener mCallback;
	@SuppressLint("SetJavaScriptEnabled")
	
	private RelativeLayout navBar;
	private Button back, forward;
	private ImageView bookmark, share;
	/**
	 * Y of the touch where the current drag began; 0 means unset, so checkScroll takes the next
	 * move as the start. showBars and hideBars reset it, so each bar change needs a fresh 50 dp
	 * drag.
	 */
	float startY = 0;
	float endY;
	private WebView mWebView;
	private ProgressBar mProgress;
	/**
	 * Session id token, read from the application on first creation and carried across recreation
	 * in the saved bundle.
	 */
	private String UID;


	public WebViewFragment( String url2) {
		url=url2;
	}
	
	/**
	 * Builds the fragment through the no-argument constructor and sets url directly; nothing is
	 * put in the arguments bundle.
	 */
	public static WebViewFragment getInstance( String url2){
		WebViewFragment m = new WebViewFragment();
		m.url = url2;
		return m;
	}
	public WebViewFragment() {
	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the activity, so it runs after onAttach has already set mCallback.
		context = getActivity();
		// get the user info
		if (savedInstanceState==null)
		UID = MidalorApplication.getInstance().getSessionData().getIdtoken();
		else
		{
			// On recreation the token and url come back from the bundle written in
			// onSaveInstanceState, because field values set by a constructor are not kept.
			UID=savedInstanceState.getString("uid");
			url=savedInstanceState.getString("url");
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("uid", UID);
		outState.putString("url", url);
		// The WebView's back/forward history goes into the same bundle; setWebView hands this
		// bundle to restoreState instead of loading url again.
		mWebView.saveState(outState);
	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.web_layout, container, false);
		mWebView = (WebView) v.findViewById(R.id.webView1);
		mProgress = (ProgressBar) v.findViewById(R.id.progressBar1);
		back = (Button) v.findViewById(R.id.backButton);
		forward = (Button) v.findViewById(R.id.forwardButton);
		bookmark = (ImageView) v.findViewById(R.id.bookmark);
		share = (ImageView) v.findViewById(R.id.share);

		navBar = (RelativeLayout) v.findViewById(R.id.navBar);
		Log.d("FRED", "onCreateView");
		// The views must be looked up first, because setWebView configures them and starts the
		// first load.
		setWebView(savedInstanceState);
		return v;
	}

	/**
	 * Implemented by the hosting activity, which onAttach casts to this type; setSearchText
	 * receives each URL the page follows or loadUrl is given, and setPageLoaded fires when a page
	 * finishes.
	 */
	public interface WebViewListener {
		public void setPageLoaded();

		public void setSearchText(String search);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement WebViewListener.
		mCallback = (WebViewListener) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("FRED", "onStart");
		
		// Listeners are set in onStart, after onCreateView has assigned the buttons; checking
		// canGoBack and canGoForward makes a click with no history do nothing.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack())
					mWebView.goBack();

			}
		});
		
		forward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward())
					mWebView.goForward();

			}
		});

		bookmark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				bookmark();
			}
		});

		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the address the WebView is showing now, which can differ from url after
				// in-page navigation, as plain text through the system chooser with a blank
				// subject.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				String shareBody = "";
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
						mWebView.getUrl());
				context.startActivity(Intent.createChooser(sharingIntent, "Share via"));

			}
		});
	}

	@SuppressLint("NewApi")
	public void setWebView(Bundle savedState) {
		// The range 0 to 100 matches the progress values WebChromeClient reports.
		mProgress.setMax(100);
		mProgress.setProgress(0);
		mProgress.setBackgroundColor(Color.parseColor("#303132"));
		// Pages are fetched from the network rather than from the cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setDomStorageEnabled(true);
	    // An initial scale of 1 percent, together with the wide viewport and overview mode, opens
	    // pages zoomed out to the page width.
	    mWebView.setInitialScale(1);
		mWebView.getSettings().setSupportZoom(true);
		// setDisplayZoomControls exists only from API 11, hence the version check; pinch zoom
		// stays on through the built-in controls while their on-screen buttons stay hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		mWebView.getSettings().setDisplayZoomControls(false);
		}
		mWebView.getSettings().setBuiltInZoomControls(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link the page follows is first reported to the activity. Only tel: links
				// go to the dialer and return true so the WebView does not try to load them; http,
				// https and any other scheme return false and load in this WebView.
				boolean tel = false;

				mCallback.setSearchText(url);
				// handle tel link
				if (url.startsWith("tel:")) {
					Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(dialIntent);
					tel = true;
				} else if (url.startsWith("http:")) {
				} else if (url.startsWith("https:")) {
				}
				return tel;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap icon) {
				super.onPageStarted(view, url, icon);
				// Check if it is allowed to go to back or forward

				if (mWebView != null) {

					// The arrows are refreshed at both start and finish of a load because history
					// changes as navigation proceeds. mWebView is null after onDestroy, so
					// callbacks arriving then skip every view update.
					if (mWebView.canGoBack()) {
						back.setBackgroundResource(R.drawable.browsing_backward_on);
						back.setEnabled(true);
					} else {
						
						back.setBackgroundResource(R.drawable.browsing_backward_off);
						back.setEnabled(false);
					}
					if (mWebView.canGoForward()) {
						
						forward.setBackgroundResource(R.drawable.browsing_forward_on);
						forward.setEnabled(true);
					} else {
						
						forward.setBackgroundResource(R.drawable.browsing_forward_off);
						forward.setEnabled(false);
					}

					// The bookmark icon is cleared for each new page and filled again in
					// onPageFinished only when the finished page is the bookmarked one.
					setOptionBookmarkIcon(false);

				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url); // Check if it is allowed to go
													// to back or forward

				if (mWebView != null) {

					if (mWebView.canGoBack()) {
						back.setBackgroundResource(R.drawable.browsing_backward_on);
						back.setEnabled(true);

					} else {
						
						back.setBackgroundResource(R.drawable.browsing_backward_off);
						back.setEnabled(false);

					}
					if (mWebView.canGoForward()) {
						
						forward.setBackgroundResource(R.drawable.browsing_forward_on);
						forward.setEnabled(true);

					} else {
						
						forward.setBackgroundResource(R.drawable.browsing_forward_off);
						forward.setEnabled(false);

					}
					Log.d("FRED", "pageComplete("+url);
					// If the bookamrkButton was clicked recover the state
					if (InBrowsing.isBookmarked) {
						// The filled icon returns only while the shared flag is set and
						// InBrowsing.url equals the URL that just finished; after a redirect to
						// another address the icon stays empty.
						if (StringUtils.isNotEmpty(InBrowsing.url) && InBrowsing.url.equals(url))
							setOptionBookmarkIcon(true);

					}
					
					
					
					// Sent only while the WebView still exists, once per finished page, including
					// frames and redirects the WebView reports.
					mCallback.setPageLoaded();
				}
			}
			
		

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				Log.d("FRED", "LOCALIZATION NEEDED");
				super.onGeolocationPermissionsShowPrompt(origin, callback);
				// The user's choice goes to the callback; the last argument false means the
				// decision is not remembered, so the prompt comes back next time. Cancelling
				// denies, so the callback gets an answer on each path.
				new AlertDialog.Builder(context)
						.setMessage(origin + " wants to use your location")
						.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Once the WebView has moved away from url, the shared bookmark flag is dropped so
				// the new page is not treated as the bookmarked item.
				if (mWebView != null && mWebView.getUrl()!=null && url!=null)				
				if (!mWebView.getUrl().equals(url)) {
					InBrowsing.isBookmarked = false;
				}

				mProgress.setProgress(newProgress);
				// The bar hides at 100 and reappears for any lower value, so it shows again when
				// the next load starts.
				if (newProgress == 100) {
					mProgress.setVisibility(View.GONE);
				} else {
					mProgress.setVisibility(View.VISIBLE);
				}
			}

		});

		mWebView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the WebView still scroll and handle the touch; a drag of
				// more than 50 dp up the screen hides the bar, the same distance down shows it.
				if (checkScroll(event) == 1) {
					hideBars();
				} else if (checkScroll(event) == 2) {
					showBars();
				}
				return false;
			}
		});
		
		Log.d("FRED","load: "+url);
		try{
		// A saved bundle means recreation: history and the current page come back from
		// restoreState and url is not loaded again.
		if (savedState!=null){
			Logger.printDebug("SAVED UNSTANCE");
			mWebView.restoreState(savedState);
			
		}else{
			Logger.printDebug("NEW INMSTALCE");
			mWebView.loadUrl(url);
		}
		
		}catch(Exception e){
			Log.e("FRED", "LoadWebVIew: "+e.getMessage());
		}
		
		
	}

	/** LOAD URL **/
	public void loadUrl(String url2){
		Log.d("FRED","load: "+url2);
		String finalURL=url2;
		if (!(url2.contains("http://")||url2.contains("https://")))
			finalURL="http://"+url2;
		
		try{	
			
			mWebView.loadUrl(finalURL);
			}catch(Exception e){
				Log.e("FRED", "LoadWebVIew: "+e.getMessage());
			}

		// The text as typed, without the added scheme, goes to the activity and becomes url, which
		// later decides whether the bookmark flag still applies.
		mWebView.requestFocus();
		mCallback.setSearchText(url2);
		url=url2;
	}
	/**
	 * Shows the navigation bar if it is not visible.
	 */

	public void showBars() {
		// Resetting startY makes checkScroll measure the next drag from its own start.
		startY = 0;
		if (navBar.getVisibility() != View.VISIBLE)
			ActionBarAnimations.show(navBar, AnimationType.DOWN);

	}

	public void hideBars() {
		startY = 0;
		if (navBar.getVisibility() != View.GONE)
			ActionBarAnimations.hide(navBar, AnimationType.DOWN);
	}

	public void cancelLoading() {

		mWebView.stopLoading();
	}

	public void reload() {
		mWebView.reload();
	}

	public void bookmark() {

		// When InBrowsing holds no item URL or the WebView has left url, the current page is
		// bookmarked as an external link instead of toggling the item.
		Ticket item = null;

		if (StringUtils.isEmpty(InBrowsing.bookmarkUrl)||!mWebView.getUrl().equals(url)) {
			setExternalBookmark(mWebView.getUrl());
			return;
		}
		
			// BaseNetworkFragment.TAB names the list the item was opened from and
			// InBrowsing.position indexes into it; each tab name picks a different list from
			// RequestHandlerService.
			String TAB = BaseNetworkFragment.TAB;
			if (TAB.equals("All"))
				item = RequestHandlerService.getInstance().getComboObject()
						.getNetw().get(InBrowsing.position);
			else if (TAB.equals("Facebook"))
				item = RequestHandlerService.getInstance().getFacebookObject()
						.getNetw().get(InBrowsing.position);
			else if (TAB.equals("LinkedIn"))
				item = RequestHandlerService.getInstance().getLinkedInObject()
						.getNetw().get(InBrowsing.position);
			else if (TAB.equals("Twitter"))
				item = RequestHandlerService.getInstance().getTwitterObject()
						.getNetw().get(InBrowsing.position);
			else if (TAB.equals("RSS"))
				item = RequestHandlerService.getInstance().getRssObject()
						.getNetw().get(InBrowsing.position);
			else if (TAB.equals("Entity"))
				item = RequestHandlerService.getInstance().getEntityObject()
						.getNetw().get(InBrowsing.position);
			else if (TAB.equals("BOOKMARK"))
				item = RequestHandlerService.getInstance().getBookMarkObject()
						.getNetw().get(InBrowsing.position);
			else if (TAB.equals("readlist"))
				item = RequestHandlerService.getInstance().getReadListObject()
						.getNetw().get(InBrowsing.position);

			// Change the icon and send a request to the server if the icon is
			// already bookmarked
			if (InBrowsing.isBookmarked) {
				// Un-bookmark: icon, shared flag and the item's tag are cleared before the request
				// is sent, without waiting for the server.
				setOptionBookmarkIcon(false);
				InBrowsing.isBookmarked = false;
				item.getTags().setBookmarked(false);

				String unfav_requestURL = context.getResources().getString(
						R.string.end_point)
						+ "/" + item.getActions().getBookmark().getUrl();
				Actions.unBookmark(unfav_requestURL);
			} else {
				// Bookmark: besides the request, the item is added to the bookmark list with index
				// 0 so the shared list shows it without a reload.
				setOptionBookmarkIcon(true);
				InBrowsing.isBookmarked = true;
				item.getTags().setBookmarked(true);
				String url = context.getResources().getString(R.string.end_point)
						+ "/" + item.getActions().getBookmark().getUrl();
				Actions.bookmark(url, item, null);
				RequestHandlerService.getInstance().getBookMarkObject().addItem(item, 0);
			}

			// This funtion will update the bookmark icon in the ListView object
			if (TAB.equals("All"))
				RequestHandlerService.getInstance().getComboObject().getNetw()
						.get(InBrowsing.position).getTags()
						.setBookmarked(InBrowsing.isBookmarked);
			else if (TAB.equals("Facebook"))
				RequestHandlerService.getInstance().getFacebookObject()
						.getNetw().get(InBrowsing.position).getTags()
						.setBookmarked(InBrowsing.isBookmarked);
			else if (TAB.equals("Linkedin"))
				RequestHandlerService.getInstance().getLinkedInObject()
						.getNetw().get(InBrowsing.position).getTags()
						.setBookmarked(InBrowsing.isBookmarked);
			else if (TAB.equals("Twitter"))
				RequestHandlerService.getInstance().getTwitterObject()
						.getNetw().get(InBrowsing.position).getTags()
						.setBookmarked(InBrowsing.isBookmarked);
			else if (TAB.equals("RSS"))
				RequestHandlerService.getInstance().getRssObject().getNetw()
						.get(InBrowsing.position).getTags()
						.setBookmarked(InBrowsing.isBookmarked);
			else if (TAB.equals("Entity"))
				RequestHandlerService.getInstance().getEntityObject().getNetw()
						.get(InBrowsing.position).getTags()
						.setBookmarked(InBrowsing.isBookmarked);
	}

	/**
	 * Bookmarks or un-bookmarks an external URL by posting it to the
	 * bookmark endpoint.
	 */
	private void setExternalBookmark(final String link) {
		try {
			URLEncoder.encode(URLEncoder.encode(link, "utf-8"), "utf-8");

		} catch (UnsupportedEncodingException e1) {

			e1.printStackTrace();
		}

		// The page address travels in the url form field, not in the path.
		String postURL = getResources().getString(R.string.end_point)
				+ "/browsing/url/bookmark/";
		/** Create httpclient object **/
		MidalorHttpClient client = new MidalorHttpClient();
		RequestParams params = new RequestParams();
		params.add("url", link);

		// When unbookmarking, the icon is cleared at once and the flag in onSuccess. When
		// bookmarking, the flag is set only in onSuccess.
		if (InBrowsing.isBookmarked) {
			// Change the icon
			setOptionBookmarkIcon(false);
			// Deleting uses the same endpoint with a query parameter; the flag turns false only on
			// a success reply, and a failure only logs, leaving the icon empty.
			client.post(postURL + "?delete=bananas", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							setOptionBookmarkIcon(false);
							InBrowsing.isBookmarked = false;
							Log.d("FRED", "Delete sucess");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Log.d("FRED", "Delete fail" + statusCode);
						}

					});

		} else {
			setOptionBookmarkIcon(true);

			// The icon is already filled before sending; the flag turns true only once the server
			// replies with success.
			client.post(postURL, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					Logger.print(new String(response), "FRED");
					InBrowsing.isBookmarked = true;
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {

					// Nothing was stored, so the icon goes back to not bookmarked, and a toast
					// reports the failure.
					setOptionBookmarkIcon(false);
					// Tells a missing connection apart from other failures, such as a timeout, so
					// the toast names the cause.
					if (!Network.haveNetworkConnection(context)) {
						Toast.makeText(context, "No internet connection",
								Toast.LENGTH_LONG).show();
					} else {
						Log.d("FRED", "timeout connection: " + error.getMessage());
						Toast.makeText(context, "Connection error",
								Toast.LENGTH_LONG).show();

					}

				}
			});
		}

	}

	/**
	 * Swaps only the drawable; callers keep InBrowsing.isBookmarked in step themselves.
	 */
	public void setOptionBookmarkIcon(boolean bookmarked) {
		if (bookmarked) {
			bookmark.setImageResource(R.drawable.action_favorito_on);
		} else {
			bookmark.setImageResource(R.drawable.action_favorito);
		}
	}
	
	@Override
	public void onDestroy() {
		// The WebView is cleared and destroyed and the field set to null, so callbacks that test
		// mWebView for null stop touching it.
		mWebView.loadData("","text/html", "utf-8");
		mWebView.destroy();
		mWebView = null;
		super.onDestroy();
	}

	/** Check if the User is scrolling down or up. return 2 if we scroll up, 1
	 * if we scroll down and 0 if none **/
	 

	public int checkScroll(MotionEvent ev) {
		// Only the masked action counts, so the pointer index bits of multi-touch events are
		// ignored. A down event records startY; a move compares it with the current Y.
		int ret = 0;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			// A move while startY is 0, for example right after showBars or hideBars, starts a new
			// drag here; a touch exactly at y 0 is treated the same way.
			if (startY == 0)
				startY = ev.getY();

			float Diff = startY - ev.getY();

			// Example: with 50 dp equal to 100 px and startY 400, a move to 290 gives Diff 110 and
			// returns 1, hiding the bar; a move to 520 gives -120 and returns 2, showing it;
			// anything in between returns 0.
			if (Diff > Pixel.convertDpToPixel(50, context)) {
				ret = 1;
			} else if (Diff < -Pixel.convertDpToPixel(50, context)) {
				ret = 2;
			}

			break;
		}
		return ret;

	}
}
