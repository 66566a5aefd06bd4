/*
 * Shows a web-style ticket, or an in-app tip, as styled HTML in a scrolling WebView. onCreateView
 * builds the HTML with HtmlUtils on a background thread and posts setWeb back to the UI thread.
 * setWeb sets up JavaScript, a bridge object and a WebViewClient that sends every tapped link to
 * an external viewer, the photo viewer or the in-app browser. freeBirdURL is handed to HtmlUtils
 * during styling and checked on each link tap, so it relies on onCreate having run first.
 * detectTap separately classifies a stream of touch events as a tap.
 */
package pager_view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import inbrowser.InBrowsing;

import java.util.HashSet;
import java.util.Locale;

import models.timelinenew.Pictures;
import models.timelinenew.Ticket;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import photoView.PhotoViewActivity;

import utils.AppUtils;
import utils.ViewUtils;

import views.ScrollWebView;

@SuppressLint("ValidFragment")
public class RssPagerFragment extends BasePagerFragment {
	private ScrollWebView webview;
	private ProgressBar progressBar;

	private boolean isScrollable = false;
	private String UID;

	// URLs that are opened in an external viewer instead of the in-app browser
	private HashSet<String> freeBirdURL;

	public RssPagerFragment(Ticket recent, int position) {
		this.recent = recent;
		this.position = position;
	}

	public RssPagerFragment() {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UID = ((MidalorApplication) context.getApplicationContext()).getSessionData().getIdtoken();
		freeBirdURL = new HashSet<String>();
	}

	/**
	 * Blanks and destroys the web view to free its content; nulling webview makes the UI-thread
	 * callback from onCreateView skip setWeb if the background build finishes after this.
	 */
	@Override
	public void onDestroy() {
		webview.loadData("", "text/html", "utf-8");
		webview.destroy();
		webview = null;

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rss_pager_fragment, container, false);

		webview = (ScrollWebView) v.findViewById(R.id.webView1);
		progressBar = (ProgressBar) v.findViewById(R.id.webviewProgressbar);

		// Without a ticket the bare layout is returned and no HTML is built.
		if (recent == null)
			return v;

		// Tips tickets hide the action bar.
		if (recent.getSource().equals("Tips")) {
			v.findViewById(R.id.include_actionbar).setVisibility(View.GONE);
		}
		// Styling runs off the UI thread, and the result is applied through runOnUiThread because
		// the WebView must be touched there; context must be an Activity for that cast.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final String html = HtmlUtils.applyStyle(recent.getExpandInfo(), recent.getTitle(), recent
						.getUrl(), context,recent, freeBirdURL);
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (webview != null) {
							setWeb(html);
						}
					}

				});

			}
		});
		thread.start();
		return v;
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	@SuppressWarnings("deprecation")
	private void setWeb(final String html) {

		// JavaScript is enabled so the styled page can call the JSInterface bridge object.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.getSettings().setLoadWithOverviewMode(true);

		JavaScriptInterface jsInterface = new JavaScriptInterface(getActivity(), recent);
		webview.addJavascriptInterface(jsInterface, "JSInterface");

		// To override url loading on links
		webview.setWebViewClient(new WebViewClient() {
			// Every link is handled here and true is returned, so the WebView never navigates away
			// from the ticket HTML. The checks run in order: freeBirdURL entries first, then image
			// endings, media and map links, then http(s) to the in-app browser, and any other
			// scheme to an external viewer.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("FRED", url);

				if (freeBirdURL.contains(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.trim().toLowerCase(Locale.ENGLISH).endsWith(".jpg")
						|| url.trim().toLowerCase().endsWith(".png")) {
					Pictures pics = new Pictures();
					pics.setLarge(url);
					PhotoViewActivity.open(context, pics, "", "", recent.isExpandable());
				} else {
					Intent tostart = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					if (url.contains(".mp4") || url.contains(".3gp")) {
						tostart.setDataAndType(Uri.parse(url), "video/*");
						context.startActivity(tostart);
					} else if (url.contains("youtube"))
						context.startActivity(tostart);
					else if (url.contains(".mp3")) {
						tostart.setDataAndType(Uri.parse(url), "audio/*");
						context.startActivity(tostart);

					} else if (url.startsWith("https://www.google.pt/maps/place")) {
						// Map place links open in the maps app only when its package is installed,
						// and in the in-app browser otherwise.
						if (AppUtils.isAppInstalled(context, "com.google.android.apps.maps")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);

						} else {

							Intent intent = new Intent(context, InBrowsing.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							intent.putExtra("url", url);
							context.startActivity(intent);
						}
					} else if (url.startsWith("http:") || url.startsWith("https:")) {
						Intent intent = new Intent(context, InBrowsing.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("url", url);
						context.startActivity(intent);

					} else {

						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}

				}

				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			// The web view is shown and the progress bar hidden only once the page has finished
			// loading.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ViewUtils.show(webview);
				ViewUtils.hide(progressBar);
			}

		});
		// Remote debugging of the page only in a debuggable build.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			WebView.setWebContentsDebuggingEnabled(true);
		// The asset base URL lets the HTML reference bundled assets by relative path.
		webview.loadDataWithBaseURL("file:///android_asset/", html,
				"text/html", "UTF-8", null);
	}

	private float mDownX;
	private float mDownY;
	/**
	 * Movement of more than 5 pixels on either axis from the down point turns the gesture into a
	 * scroll.
	 */
	private final float SCROLL_THRESHOLD = 5;
	private boolean isOnClick;

	// Returns true when a down/up sequence stayed within the scroll threshold
	public boolean detectTap(MotionEvent ev) {
		Log.d("DEBUG", "Super empty pockets : x:" + ev.getX() + " y:" + ev.getY());
		// The down point and isOnClick persist across calls, so events of one gesture must arrive
		// in order. Example: down at (100,100), move to (103,104), then up returns true; a move to
		// (106,100) instead clears isOnClick, so up returns false.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			mDownX = ev.getX();
			mDownY = ev.getY();
			isOnClick = true;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			isOnClick = false;
			break;
		case MotionEvent.ACTION_UP: {
			if (isOnClick) {
				return true;

			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (isOnClick) {
				if (Math.abs((mDownX - ev.getX())) > SCROLL_THRESHOLD
						|| Math.abs(mDownY - ev.getY()) > SCROLL_THRESHOLD) {
					isOnClick = false;
				}
			}
			break;
		}
		default:
			break;
		}
		return false;
	}
}
