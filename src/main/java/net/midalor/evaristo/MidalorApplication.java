/*
 * Application subclass that serves as the process-wide holder of shared state. onCreate stores the
 * instance for getInstance, initialises the Facebook SDK and the default font, restores the saved
 * session from Storage, and builds a URL redirect cache and a tracker map. In production it also
 * creates the analytics tracker right away. The remaining members are plain get and set slots that
 * other screens fill: explore categories, screen size, organization tags, dashboard and formulas.
 * The sync state is created lazily.
 */
package net.midalor.evaristo;

import android.app.Application;
import android.util.Log;
import android.util.LruCache;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import models.explore.RealistCategories;
import models.misc.FormulaObject;
import models.misc.SyncState;
import models.organization.MyOrganizationObject;
import models.profile.Dashboard;
import models.timeline.SessionData;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import utils.AppUtils;
import utils.Storage;

public class MidalorApplication extends Application{
	
	public enum TrackerName {
	    APP_TRACKER, // Tracker used only in this app.
	}

	
	 /**
	  * Trackers created so far, keyed by name and filled lazily by getTracker. This is
	  * package-private and null until onCreate runs.
	  */
	 HashMap<TrackerName, Tracker> mTrackers ;
	
	/**
	 * Set in onCreate, so getInstance returns null before the application object has been created.
	 */
	private static MidalorApplication singleton;
	private SessionData session;
	private RealistCategories explore;
	private int screen_width;
	private int screen_heigth;
	private MyOrganizationObject organizationTags;
	private Dashboard dashboard;
	private FormulaObject formulas;
	private LruCache<String, String> urlRedirectCache;
	private SyncState mSyncState;
	
	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		FacebookSdk.sdkInitialize(getApplicationContext());
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
        .setDefaultFontPath("fonts/PlutoSansCondRegular.otf")
        .setFontAttrId(R.attr.fontPath)
        .build());
		// Restores the stored session at startup. Until a session is set, getSessionData returns
		// null.
		session = Storage.readSession(this);
		// LruCache counts entries by default, so this holds up to 1000 URL-to-URL mappings and
		// evicts the least recently used one beyond that.
		urlRedirectCache = new LruCache<String, String>(1000);
		// This must be created before the getTracker call below, which reads the map.
		mTrackers = new HashMap<MidalorApplication.TrackerName, Tracker>();
		if (MidalorSettings.PROD)
			getTracker(TrackerName.APP_TRACKER);
	}

	public RealistCategories getExplore() {
		return explore;
	}

	public void setExplore(RealistCategories explore) {
		this.explore = explore;
	}
	public static MidalorApplication getInstance(){
		
	    return singleton;
	}

	public SessionData.Session_data getSessionData() {
		return session!=null ? session.getResponse().getSession_data() : null;
	}

	public SessionData getSession() {
		return session;
	}

	public void setSession(SessionData session) {
		this.session = session;
	}

	public int getScreen_width() {
		return screen_width;
	}

	public void setScreen_width(int screen_width) {
		this.screen_width = screen_width;
	}

	public int getScreen_heigth() {
		return screen_heigth;
	}

	public void setScreen_heigth(int screen_heigth) {
		this.screen_heigth = screen_heigth;
	}

	public MyOrganizationObject getOrganizationTags() {
		return organizationTags;
	}

	public void setMyOrganizationObject(MyOrganizationObject organizationTags) {
		this.organizationTags = organizationTags;
	}

	public Dashboard getDashboard() {
		return dashboard;
	}

	public void setDashboard(Dashboard aDashboard) {
		dashboard = aDashboard;
	}

	public FormulaObject getFormulas() {
		return formulas;
	}

	public void setFormulas(FormulaObject formulas) {
		this.formulas = formulas;
	}
	
	public LruCache<String, String> getUrlRedirectCache() {
	    return urlRedirectCache;
	 }

	public SyncState getmSyncState() {
		// A new state is created on first read, and again after setmSyncState(null), so this
		// getter never returns null.
		if (mSyncState == null){
			mSyncState = new SyncState();
		}
		return mSyncState;
	}

	public void setmSyncState(SyncState mSyncState) {
		this.mSyncState = mSyncState;
	}
	
	 /**
	  * Synchronized so that two threads cannot both create a tracker for the same name.
	  */
	 synchronized public Tracker getTracker(TrackerName trackerId) {
		 
		 // Without Google Play Services this returns null and creates nothing, so callers must
		 // cope with a null tracker.
		 if (AppUtils.isGooglePlayServiceInstalled(this) == false){
			 Log.e("FRED", "GOogle Play Services not instaled");
			 return null;
		 }
	        if (!mTrackers.containsKey(trackerId)) {

	            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	            Tracker t = null;
	            // Only APP_TRACKER has a configuration. A null tracker is not stored, so creation
	            // is attempted again on the next call.
	            if (trackerId == TrackerName.APP_TRACKER)
	            	t = analytics.newTracker(R.xml.app_tracker);
	            
	            if (t!=null)
	            	mTrackers.put(trackerId, t);

	        }
	        return mTrackers.get(trackerId);
	    }
	

}
