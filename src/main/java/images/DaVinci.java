package images;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class DaVinci  {

	Picasso picasso;
	int width;
	int height;
	String url;
	String urlBackup;
	ImageView img;
	
	volatile static DaVinci singleton = null;
	
	
	
	public DaVinci(Context context){	
		
		  // Instantiate a Picasso instance and store it for life-long use.
		picasso = new Picasso.Builder(context)
		        .downloader(new OkHttpDownloader(context))
		        .build();
		
		
	}
	
	/**
	 * The first Context passed in builds the shared Picasso instance. Contexts passed on later
	 * calls are ignored.
	 */
	public static DaVinci with(Context context) {
		if (singleton == null) {
			synchronized(DaVinci.class){
				if (singleton == null) {
					singleton = new DaVinci(context);
				}
			}
				
		}
		
		return singleton;
	}

	/**
	 * The URLs, size and target are stored on the shared instance, so concurrent chains overwrite
	 * each other's settings. A size set by resize() holds for the next load only, and each load's
	 * fallback keeps its own target and backup URL.
	 */
	public DaVinci load(String url, String urlBackup) {
		this.url = url;
		this.urlBackup = urlBackup;
		return this;
	}

	public void into(ImageView img) {
		this.img = img;
		this.start();
	}
	
	public DaVinci resize(int width, int height){
		this.width = width;
		this.height = height;
		return this;
	}

	private void start(){
		
		// The backup URL is tried only on this unsized path. The fit() path has no error callback.
		if(width != 0 && height != 0){
			picasso.load(url).fit().centerInside().into(img);
		}else{
			picasso.load(url).into(img, new DaVinciCallback());
		}
		width = 0;
		height = 0;
		
	}

	public class DaVinciCallback implements Callback{

		// The target and backup URL of the load this callback was made for.
		final ImageView img = DaVinci.this.img;
		final String urlBackup = DaVinci.this.urlBackup;

		@Override
		public void onSuccess() {
			
		}

		@Override
		public void onError() {
			// fall back to the backup url
			picasso.load(urlBackup).into(img);
		}
		
	}
	
	
	

}
