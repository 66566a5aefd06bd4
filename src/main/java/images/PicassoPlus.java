/*
 * Loads one picture into an ImageView with Picasso, choosing which URL to use along the way.
 * load() marks the view with this instance, puts the current Facebook token into any access_token
 * in the URL, and checks an application-wide cache of URL substitutions; Facebook pictures that
 * are not cached get a redirect probe on a background thread. Every path ends in picassoLoad(),
 * which runs on the UI thread, does nothing if a later load now owns the view, and falls back to
 * the original picture on failure.
 */
package images;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import connects.FacebookConnect;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import models.timelinenew.Pictures;

import net.midalor.evaristo.MidalorApplication;
import net.midalor.evaristo.R;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicassoPlus {

	
	/**
	 * Filled by Gson from each entry of an "images" JSON array, with getUrl returning the "source"
	 * field; only requestFacebookApi uses it.
	 */
	private class FacebookImage {
		private int height;
		private int width;
		private String source;
		
		public int getHeight() {
			return height;
		}
		public int getWidth() {
			return width;
		}
		public String getUrl() {
			return source;
		}
		
		
		
	}
	
	private boolean placeholder;
	private boolean isFacebook;
	/**
	 * Application-wide map from a requested URL to the URL actually loaded, fetched in load() only
	 * when a URL exists.
	 */
	LruCache<String, String> urlRedirectCache;
	Pictures pictures;
	Context context;
	ImageView target;
	private boolean loadOriginal;
	boolean accesstoken = false;
	/**
	 * The chosen URL after token substitution; it is also the cache key and is read by the probe
	 * thread.
	 */
	String large_img;
	private PicassoPlusCallback callback;

	public PicassoPlus(Context context, Pictures pictures, ImageView target, boolean placeholder, boolean isFacebook) {
		
		this.context = context;
		this.pictures = pictures;
		this.target = target;
		this.placeholder = placeholder;
		this.isFacebook = isFacebook;
	}
	
	/**
	 * Returns a new instance on every call, and each instance serves a single load into one view.
	 */
	public static PicassoPlus getInstance(Context context, Pictures pictures, ImageView target, boolean placeholder, boolean isFacebook) {
		return new PicassoPlus(context, pictures, target, placeholder, isFacebook);
	}
	
	public void setCallback(PicassoPlusCallback callback) {
		this.callback = callback;
	}
	
	public void load() {
		// This cancels any earlier request on the same view first, and marks the view as this
		// load's, so a reused view doesn't later show an older image, nor one an older Facebook
		// probe finds.
		Picasso.with(context).cancelRequest(target);
		target.setTag(R.id.picassoPlusLoad, this);

		if (placeholder) {
			target.setImageResource(R.color.roxo_claro);
		}

		// A null pictures only prints a stack trace; the view keeps this load's tag and any
		// placeholder, and the callback is not called.
		if (pictures == null) {
			try {
				throw new Exception("Ta male");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}

		large_img = pictures.getOne();
		if (large_img != null) {
			if (large_img.contains("access_token=")) {
				String fb_token = FacebookConnect.getActiveToken();
				if (fb_token == null) {
					fb_token = "";
				}
				// The pattern takes access_token, any '=' signs and the value up to the next '&',
				// so "access_token=OLD&x=1" becomes "access_token=NEW&x=1"; a null token leaves
				// the value empty.
				large_img = large_img.replaceAll("access_token=*[^&]+",
						"access_token=" + fb_token);
				accesstoken = true;
			}

			// keep the access token out of the log
			Log.d("FRED", large_img.replaceAll("access_token=[^&]*", "access_token=***"));

			urlRedirectCache = MidalorApplication.getInstance()
					.getUrlRedirectCache();
			
			
			if (urlRedirectCache.get(large_img) !=null) {
				picassoLoad(urlRedirectCache.get(large_img));
			
			
			}else{
			
				// Non-Facebook URLs load directly and are never added to the cache.
				if(!isFacebook)
					picassoLoad(large_img);
				else{
				// Check whether Facebook redirects to its placeholder image; if so use the original picture
				new Thread(new Runnable() {
					public void run() {
						HttpURLConnection con = null;
						URL url;
						try {
							url = new URL(large_img);
							con = (HttpURLConnection) url.openConnection();
							// Redirects are not followed, so the Location header of the first
							// response shows where the request would go.
							con.setInstanceFollowRedirects(false);
							con.connect();
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
	
						// If the URL is malformed or the connection fails, location stays null and
						// the URL is cached as mapping to itself.
						String location = null;
						if (con != null) {
							location = con.getHeaderField("Location");
	
							con.disconnect();
						}
	
						// A redirect to this fixed URL makes the original picture be used instead.
						// The choice is cached when there is an original, so later loads of the same
						// URL skip the probe.
						if (location != null
								&& location.toString()
										.equals("https://fbstatic-a.akamaihd.net/rsrc.php/v2/yA/r/gPCjrIGykBe.gif")) {
							if (pictures.getOriginal() != null)
								urlRedirectCache.put(large_img,
										pictures.getOriginal());
							// With no original this passes null, which picassoLoad treats as
							// empty, so nothing loads and no callback fires.
							picassoLoad(pictures.getOriginal());
						} else {
							urlRedirectCache.put(large_img, large_img);
	
							picassoLoad(large_img);
						}
					}
				}).start();
			}
			}
		}
	}

	/**
	 * Fetches the picture's raw JSON with a blocking client, picks the widest entry of its
	 * "images" array, caches the raw URL mapped to that entry's URL and loads it; JSON errors are
	 * only printed.
	 */
	@Deprecated
	private void requestFacebookApi() {
		
		
		Log.d("FRED", "Request facebook: "+pictures.getRaw());
		SyncHttpClient client = new SyncHttpClient();
		client.get(pictures.getRaw(), new AsyncHttpResponseHandler() {
			
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		    	
		    	
		    	Log.d("FRED", new String(response));
		    	try {
		    		JSONArray images = new JSONObject(new String(response)).getJSONArray("images");
		    		
		    		// pick the widest image
		    		Gson gson = new Gson();
					FacebookImage imageObject = null;		    		
		    		// The first entry seeds the choice and only a strictly wider one replaces it,
		    		// so ties keep the earlier entry.
		    		for (int i = 0; i < images.length(); i++) {
		    			FacebookImage tmp = gson.fromJson(images.get(i).toString(),FacebookImage.class);
		    			if ( i == 0) 
		    				imageObject = tmp;
		    			else if (tmp.getWidth() > imageObject.getWidth())
		    				imageObject = tmp;
		    			
		    		}
		    		
				
		    	
		    		
                    urlRedirectCache.put(pictures.getRaw(),imageObject.getUrl());
					picassoLoad(imageObject.getUrl());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}			        				        
		    }
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		    }
		});
	}

	/**
	 * Must be set before load(); when true, the image loads at full size and bypasses Picasso's
	 * memory cache.
	 */
	public void setLoadOriginal(boolean loadOriginal) {
		this.loadOriginal = loadOriginal;
		
	}
	
	
	/**
	 * The context must be an Activity, or this cast throws ClassCastException. Nothing is loaded
	 * once a later load has taken the view.
	 */
	private void picassoLoad(final String url){
		((Activity) context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (target.getTag(R.id.picassoPlusLoad) != PicassoPlus.this)
					return;
				if(placeholder){
					target.setImageResource(R.color.roxo_claro);
				}
				// The screen width, or 500 when it is unknown, becomes the target width, and a
				// height of 0 lets Picasso keep the aspect ratio.
				int w = MidalorApplication.getInstance().getScreen_width();
				if (w == 0)
					w = 500;
				// A null or empty URL requests nothing, so the placeholder stays and the callback
				// is not called.
				if (!StringUtils.isEmpty(url)) {
					RequestCreator request = Picasso.with(context).load(url);
					request.placeholder((!placeholder)?android.R.color.transparent:R.color.roxo_claro);
					if(!loadOriginal)
						request.resize(w, 0);
					
					if(loadOriginal)
						request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
					
					request.into(target,new Callback() {

						@Override
						public void onSuccess() {
							if(callback != null)
								callback.onSuccess();
						}

						@Override
						public void onError() {
							Log.d("FRED", "FALHOU");
							if(placeholder)
								target.setImageResource(R.drawable.abs__ab_bottom_solid_light_holo);
							// The fallback load skips the tag check and has no callback, and its
							// mapping is cached with getLarge() as the key.
							Picasso.with(context).load(pictures.getOriginal()).placeholder(R.drawable.abs__ab_bottom_solid_light_holo).into(target);
							if (pictures.getLarge() != null && pictures.getOriginal() != null)
								urlRedirectCache.put(pictures.getLarge(),pictures.getOriginal());
							
							if(callback != null)
								callback.onFailure();
							
						}
					});
				}
			}
		});
	}
	
	
	/**
	 * onSuccess follows a successful primary load; onFailure follows a failed one, once the
	 * fallback has been started but not finished.
	 */
	public interface PicassoPlusCallback{
		void onSuccess();
		void onFailure();
		
	}
}
