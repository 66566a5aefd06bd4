/*
 * Hosts the app's main screen: a content frame whose fragment is swapped by the left menu, by
 * action-bar buttons and by callbacks from fragments, between a left navigation drawer and a right
 * filter drawer. onCreate restores the session, or restarts the app when there is none, then
 * builds both drawers. It then calls initActionBar, which posts a task that waits for
 * RequestHandlerService and loads either the favorites or the browse screen. The tabType field
 * records which screen is showing: the go2/load methods and setContentType write it, and drawer
 * locking, the tag button and the spinner rows read it. Left-menu choices are queued in myRunnable
 * and run on mainHandler after the left drawer closes.
 */
package net.midalor.evaristo;

import adapters.ExpandableAdapter;
import adapters.LeftMenuAdapter;
import adapters.SlidingMenuEntitiesAdapter;

import ralleria.CommonAdapter;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.squareup.picasso.Picasso;

import fragments.BookMarksFragment;
import fragments.EntityFragment;
import fragments.FacebookFragment;
import fragments.FeedlyFragment;
import fragments.FragmentCommunicator;
import fragments.LinkedInFragment;
import fragments.TwitterFragment;
import fragments.UnSelectedTags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import models.explore.ReadList;
import models.explore.RealistCategories;
import models.misc.FormulaObject;
import models.misc.LeftMenuObject;
import models.timeline.SessionData;

import notifications.AppRater;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;

import popups.MPopupWindow;

import qrcode.QrCodeScannerActivity;

import readlist.FavoriteReadlistsFragment;
import readlist.ReadListCategoriesFragment;
import readlist.ReadListFragment;

import services.RequestHandlerService;

import settings.SettingsActivity;

import tutorial.AdvancedTutorialActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import utils.Analytics;
import utils.AppStrings;
import utils.AppUtils;
import utils.Logger;
import utils.MidalorSession;
import utils.NavUtils;

import views.MButton;
import views.ShowTipsView;

import webServices.Organization;

public class TabsFragmentActivity extends FragmentActivity implements ComunicatorInterface{

	/**
	 * Static copy of the session's id token, filled in onCreate.
	 */
	public static String userToken;

	public FragmentCommunicator fragmentCommunicator;
	private boolean doubleBackToExitPressedOnce;
	private MButton tagButton;
	private MButton dashboardButton;//context icon in the action bar, not the left drawer
	private ActionBar mActionBar;
	/**
	 * onResume checks this flag, restarts the app from its launch intent and clears it.
	 */
	public static boolean isNetworksChanged = false;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	HashMap<String, Integer> networksConnected;
	private ListView tagsList;
	private MButton entityButton;
	private TextView tv_contextName;
	private ExpandableListView tagsExpandableList;
	private ListView entitiesList;
	private TabType tabType;
	private FrameLayout nonTabContent;
	/**
	 * Static reference to the live activity, assigned first thing in onCreate;
	 * LogoutConfirmListener and the fragment transactions below cast it back to FragmentActivity.
	 */
	public static Context context;
	private LinearLayout mRightDrawer;
	private LinearLayout mLeftDrawer;
	public static SlidingMenuEntitiesAdapter entities_Adapter;
	private boolean facebookConnected;
	private String userName;
	private String userAvatar;

	private String userDescription;
	private BookMarksFragment bookmarksFragements;
	private ProgressDialog loadingMasterDialog;
	private boolean isMasterActive = false;
	private ImageView go2tips;
	private MButton btn_go2readlist;
	private MButton btn_go2bookmarks;
	RelativeLayout btn_unreadMode;
	private ReadListFragment readListFragment;
	private ReadListCategoriesFragment readListCategorieFrag;
	private int avatarTaps;
	private FavoriteReadlistsFragment favoriteFragment;
	ExpandableAdapter expandableAdapter;
	private int menuSelection;
	private TabType lastTabType;

	SessionData session;

	/**
	 * Stores the session so that a recreated activity (savedInstanceState non-null) can put it
	 * back into MidalorApplication in onCreate.
	 */
	@Override    
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putSerializable("session", session);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhostlayout);
		context = this;
		// A missing application instance and missing session data are handled the same way, and
		// finish() makes sure no views or services are set up in this instance.
		if (MidalorApplication.getInstance() == null || MidalorApplication.getInstance().getSessionData() == null) {
			// No session available: restart the app from its launch intent
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);        
			finish();
		}else{	
			// Handler on the main looper; onDrawerClosed posts the queued left-menu action through
			// it.
			mainHandler = new Handler(context.getMainLooper());
			Log.d("FRED", "OnCreate TabsFragmentActivity");
			// Started here and stopped in onDestroy; the startup task posted in initActionBar
			// retries until the service instance exists.
			Intent in = new Intent(context, RequestHandlerService.class);
			startService(in);
			
			session = MidalorApplication.getInstance().getSession();

			// A saved bundle takes precedence over the application's session and is written back,
			// so the application and this activity hold the same object.
			if (savedInstanceState != null) {
				session = (SessionData) savedInstanceState.getSerializable("session");
				MidalorApplication.getInstance().setSession(session);
			}			
			// These fields must be set before leftDrawer() runs, because it reads userName and
			// userAvatar; a null first or last name shows as the text null.
			userName = session.getResponse().getSession_data().getFirst_name()+" "+session.getResponse().getSession_data().getLast_name();
			userAvatar = session.getResponse().getSession_data().getAvatar();
			userToken = session.getResponse().getSession_data().getIdtoken();
			userDescription = session.getResponse().getSession_data().getDescription();
			
			networksConnected = new HashMap<String, Integer>();

			nonTabContent = (FrameLayout) findViewById(R.id.content_frame);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// Both drawers must exist before the toggle below, whose callbacks compare against
			// mRightDrawer and mLeftDrawer and use expandableAdapter.
			rigthDrawer();
			leftDrawer();
			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
					mDrawerLayout, /* DrawerLayout object */
					R.drawable.ic_launcher, /* nav drawer image to replace 'Up' caret */
					R.string.app_name, /* "open drawer" description for accessibility */
					R.string.app_name /* "close drawer" description for accessibility */
					) {

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					// Opening either drawer locks the other one closed, so only one can be open at
					// a time; onDrawerClosed unlocks it again.
					if (drawerView == mRightDrawer) {
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mLeftDrawer);
						
						tagButton.set(R.drawable.topbar_tags,true);
						Analytics.logEvent("APP", "open filters", Analytics.Action.CLICK, Analytics.Categorie.DRAWER);

						// Outside the read-list screens, the filter adapter gets setList(null) and
						// every group is expanded. On the read-list screens it is cleared instead.
						if(!(tabType == TabType.READLIST || tabType == TabType.READLIST_CATEGORIE)){
							expandableAdapter.setList(null);
							for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
								tagsExpandableList.expandGroup(i);
							}
							expandableAdapter.notifyDataSetChanged();
							tagsExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

								// Disable the expand/colapse of main items
								@Override
								public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
									return true;
								}
							});
						}else{
							expandableAdapter.clear();
							expandableAdapter.notifyDataSetChanged();
						}
					}else{
						// Opening the left drawer sets the entity button's state and locks the
						// filter drawer; closing it reverses both, although the filter unlock
						// depends on the screen.
						entityButton.set(R.drawable.topbar_entities, true);
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mRightDrawer);
					}
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
					// In the left-drawer branch, each queued runnable sets myRunnable to null when
					// it runs, so a later close without a new menu choice posts nothing.
					if (drawerView == mRightDrawer) {
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mLeftDrawer);
						tagButton.set(R.drawable.topbar_tags,false);
					}else{
						// Run the pending menu action once the left drawer has closed
						if(myRunnable!=null)
							mainHandler.post(myRunnable);
						
						Log.d("FRED","TabTYPE: "+String.valueOf(tabType));
						
						// The filter drawer stays locked on the read list, favorites and your-web
						// screens. Everywhere else it is unlocked again when the left drawer closes.
						if(!(tabType == TabType.READLIST || tabType == TabType.READLIST_CATEGORIE || tabType == TabType.YOURWEB || tabType == TabType.FAVORITE))
							mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mRightDrawer);
						
						entityButton.set(R.drawable.topbar_entities,false);
					}
				}
			};
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			initActionBar();
			Display display = getWindowManager().getDefaultDisplay();
			// Stores the raw display width in pixels on the application object.
			MidalorApplication.getInstance().setScreen_width(display.getWidth());
			Organization.getOrganizationTags(context);
			// Only clears the first-run flag; nothing else in this method reads its value.
			boolean firstTime = MidalorSession.isFirstRun(context);
			if (firstTime) {
				MidalorSession.setFirstRun(context, false);
			}

			AppRater.app_launched(context);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its font handling applies to views this
		// activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Builds the right filter drawer: an ExpandableListView without dividers, backed by a new
	 * ExpandableAdapter that the drawer callbacks refill or clear.
	 */
	public void rigthDrawer() {

		mRightDrawer = (LinearLayout) findViewById(R.id.right_drawer);
		tagsExpandableList = (ExpandableListView) mRightDrawer.findViewById(R.id.expandableListView1);
		tagsExpandableList.setDivider(null);
		expandableAdapter = new ExpandableAdapter(this);
		tagsExpandableList.setAdapter(expandableAdapter);
	}

	/**
	 * Builds the left drawer: the user's avatar and name from the session fields read in onCreate,
	 * an options popup, the four-item menu and the avatar-tap log sender.
	 */
	public void leftDrawer() {
		mLeftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
		final ImageView avatar = (ImageView) mLeftDrawer.findViewById(R.id.user_avatar);
		// The placeholder is set first, so it stays in place when userAvatar is null or empty.
		avatar.setImageResource(R.drawable.no_entity_pic);
		if(userAvatar!=null &&!userAvatar.equals("")){
			// skipMemoryCache keeps the avatar from being served out of Picasso's memory cache.
			Picasso.with(context).load(userAvatar).skipMemoryCache().placeholder(R.drawable.no_entity_pic).into(avatar);
		}
		TextView name = (TextView)mLeftDrawer.findViewById(R.id.user_name);
		name.setText(CommonAdapter.getSpannableName(userName));
		ImageView more = (ImageView)mLeftDrawer.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MPopupWindow optionPopup = new MPopupWindow(context,mLeftDrawer,v);
				optionPopup.setCallback(new MPopupWindow.MPopupInterface() {
					
					@Override
					public void onSettings() {
						Analytics.logEvent("APP", "settings", Analytics.Action.CLICK, Analytics.Categorie.DRAWER);
						go2Settings();
					}
					
					@Override
					public void onLogout() {
						Intent i = new Intent(context, SettingsActivity.class);
						startActivity(i);   
					}
					
					@Override
					public void onGiveFeedback() {
				        // ACTION_SENDTO with a mailto URI offers only apps that handle that
				        // scheme. The subject carries the app version, and a device with no such
				        // app gets a toast instead of an uncaught exception.
				        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
				        i.putExtra(Intent.EXTRA_SUBJECT, "[Android Feedback "+AppUtils.getVersion(context)+"]");
				        try {
				            context.startActivity(Intent.createChooser(i, "Send mail..."));
				        } catch (ActivityNotFoundException ex) {
				            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				        }

				        Analytics.logEvent("APP", "feedback", Analytics.Action.CLICK, Analytics.Categorie.DRAWER);
					}
				});
				optionPopup.show();
			}
		});
		
		entitiesList = (ListView) mLeftDrawer.findViewById(R.id.listView1);
		// The order fixes the positions: 0 favorite, 1 browse, 2 bookmarks, 3 invite.
		// setMenuSelection is called elsewhere with 0, 1 and 2 on that basis.
		List<LeftMenuObject> menuItems = new ArrayList<LeftMenuObject>();
		menuItems.add(new LeftMenuObject(R.drawable.sidebar_left_meusinteresses, LeftMenuObject.MenuItem.FAVORITE));
		menuItems.add(new LeftMenuObject(R.drawable.sidebar_left_browse, LeftMenuObject.MenuItem.BROWSE));
		menuItems.add(new LeftMenuObject(R.drawable.sidebar_left_bookmarks, LeftMenuObject.MenuItem.BOOKMARKS));
		menuItems.add(new LeftMenuObject(R.drawable.sidebar_left_invite, LeftMenuObject.MenuItem.INVITE));
		// Single-choice mode is what lets setItemChecked keep exactly one row checked.
		entitiesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		LeftMenuAdapter adapter = new LeftMenuAdapter(context, 0, entitiesList);
		adapter.addAll(menuItems);	
		entitiesList.setAdapter(adapter);
		entitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// Navigation items don't switch at once. They store a runnable that onDrawerClosed
				// posts after the drawer closes below. Choosing the screen already shown leaves
				// myRunnable untouched and only closes the drawer.
				LeftMenuObject item = (LeftMenuObject)entitiesList.getItemAtPosition(position);
				switch (item.getMenuItem()) {
					
				case BROWSE:
					if(tabType!=TabType.READLIST_CATEGORIE){
						myRunnable = new Runnable() {
							public void run() {	
						go2readlistCategories();	
						setMenuSelection(position);
						Analytics.logEvent("APP", "explore", Analytics.Action.CLICK, Analytics.Categorie.DRAWER);
						myRunnable = null;
							}
						};
					}
					break;
					
				case BOOKMARKS:
					if(tabType!=TabType.BOOKMARKS){
						myRunnable = new Runnable() {
							public void run() {	
						go2bookmarks();
						setMenuSelection(position);
						Analytics.logEvent("APP", "bookmarks", Analytics.Action.CLICK, Analytics.Categorie.DRAWER);
						myRunnable = null;
							}
						};
					}
					break;
					
				case SETTINGS:
					go2Settings();
					break;
					
				// Invite acts immediately instead of through myRunnable, so the share chooser
				// opens while the drawer is closing.
				case INVITE:
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Convite para o Evaristo");
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Foi convidado para se juntar à comunidade Evaristo, o estabelecimento ideal para ficar a par dos assuntos do seu interesse.\nwww.app-invite.example");
					context.startActivity(Intent.createChooser(sharingIntent, "Invite via"));
					Analytics.logEvent("APP", "invite", Analytics.Action.CLICK, Analytics.Categorie.DRAWER);
					break;
					
				case FAVORITE:
					if(tabType!=TabType.FAVORITE){
						myRunnable = new Runnable() {
							public void run() {	
								go2favoriteFormulas(false);
								setMenuSelection(position);
								Analytics.logEvent("APP", "favorite", Analytics.Action.CLICK, Analytics.Categorie.DRAWER);
								myRunnable = null;
							}
						};
					}
	
					break;								
	
				default:
					break;
				}

				// Runs for every item, so each click closes the drawer and, through
				// onDrawerClosed, runs any queued runnable.
				mDrawerLayout.closeDrawer(mLeftDrawer);																					

			}
		});
		// Browse (index 1) is checked by default; the startup task in initActionBar may move the
		// check to 0 or 2.
		setMenuSelection(1);

		 // Counts taps on the avatar. resetAvatarTaps zeroes it when no tap comes within one second
		 // of the previous one. The sixth tap in a quick series mails the logcat details: the
		 // count reaches 5 after five taps, and the sixth tap triggers the send.
		 avatarTaps = 0;  

		 final Handler tapHandler = new Handler();

		 Runnable resetAvatarTaps = new Runnable() {
		     @Override
		     public void run() {
		         avatarTaps =0;
		     }
		 };

		 // Tapping the avatar repeatedly sends the log details by mail
		 avatar.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v) {
		    	 	
		    	 	// Each tap cancels the reset scheduled by the previous tap, and a counting tap
		    	 	// schedules a new one. The sending tap schedules none because it has already
		    	 	// set the count back to zero.
		    	 	tapHandler.removeCallbacks(resetAvatarTaps);
		             if ((avatarTaps) >= 5) {
		                 avatarTaps = 0;
		                 try {
							// An IOException from sending is only printed; the count has already
							// been reset either way.
							Logger.sendMail(context, Logger.getLogCatDetails(),true);
						} catch (IOException e) {
							e.printStackTrace();
						}
		             }
		             else {
		                 avatarTaps++;
		                 tapHandler.postDelayed(resetAvatarTaps , 1000);
		             }
		     }
		 });
	}

	  /**
	   * Pairs with activateApp in onResume, so Facebook app events see the activity leave the
	   * foreground.
	   */
	  @Override
	  protected void onPause() {
	    super.onPause();
	    AppEventsLogger.deactivateApp(this);
	  }

	  @Override
	  protected void onResume() {
	    super.onResume();

	    // Clearing the flag before finish() keeps the restarted instance's onResume from
	    // restarting the app again.
	    if(isNetworksChanged){
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);      
			isNetworksChanged = false;
	        finish();
	    }
	    
	    AppEventsLogger.activateApp(this);
	  }
	  
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Intent in = new Intent(this, RequestHandlerService.class);
		stopService(in);

	}

	/**
	 * Checks the row in the single-choice left menu and records the index. Any exception is
	 * swallowed, and menuSelection then keeps its old value because it is assigned after
	 * setItemChecked.
	 */
	public void setMenuSelection(int position){
		try{
			entitiesList.setItemChecked(position, true);
			menuSelection = position;
		}catch(Exception e){}
	}

	public void onClickAdvancedTutorials(View v){
		Intent i = new Intent(context, AdvancedTutorialActivity.class);
		startActivity(i);	
	}

	/**
	 * Replaces the action bar's home icon and title with the custom action_bar layout, wires the
	 * entity, tag and context buttons from it, and posts the task that loads the first screen.
	 */
	private void initActionBar() {
		mActionBar = getActionBar();
		View customNav = LayoutInflater.from(this).inflate(
				R.layout.action_bar, null);
		mActionBar.setCustomView(customNav);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);

		mActionBar.setDisplayShowTitleEnabled(false);

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Name", "Social & News");
		map.put("Icon", R.drawable.topbar_social_on);
		map.put("IconOff", R.drawable.topbar_social);
		list.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("Name", "Apps");
		map1.put("Icon", R.drawable.topbar_apps_on);
		map1.put("IconOff", R.drawable.topbar_apps);
		spinnerAdapter = new SpinnerAdaper(context, list, R.layout.dropdown,
				new String[] { "Name", "Icon", "IconOff" }, new int[] { R.id.drop_text, R.id.drop_image });
		
		// The first-screen load is posted instead of run inline, so it happens after onCreate
		// returns and only once RequestHandlerService.getInstance() is non-null.
		Handler h = new Handler();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// Until the service started in onCreate is up, tries again every 500 ms.
				if(RequestHandlerService.getInstance() == null){
					h.postDelayed(this, 500);
					return;
				}
				// With a favorite saved, favorites become the root screen (isRoot true, so no
				// back-stack entry) with menu index 0. Otherwise browse loads with index 1.
				if(MidalorApplication.getInstance().getSessionData().getSettings().hasFavorite()){
					go2favoriteFormulas(true);
					setMenuSelection(0);
				}
				else {
					go2readlistCategories();
					setMenuSelection(1);
				}
				// Opened from the share screen's button: show the bookmarks over the root screen.
				if (getIntent().getBooleanExtra("bookmark", false)) {
					go2bookmarks();
					setMenuSelection(2);
				}
					
			}
		};
		h.postDelayed(run, 0);

		entityButton = (MButton) customNav.findViewById(R.id.entities);
		entityButton.set(R.drawable.topbar_entities, false);
		entityButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any open filter drawer is closed first, then the left drawer toggles.
				if (mDrawerLayout.isDrawerOpen(mRightDrawer)) {
					mDrawerLayout.closeDrawer(mRightDrawer);
				}
				if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
					mDrawerLayout.closeDrawer(mLeftDrawer);
				} else {
					mDrawerLayout.openDrawer(mLeftDrawer);
				}
			}
		});
		tagButton = (MButton) customNav.findViewById(R.id.currentTags);
		tagButton.set(R.drawable.topbar_tags, false);


		tagButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// On any screen but DASHBOARD, the tag button closes the left drawer and asks the
				// registered fragment to open its filters; with no communicator registered, only
				// the close happens.
				if (tabType != TabType.DASHBOARD) {
					if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
						mDrawerLayout.closeDrawer(mLeftDrawer);
					}
					if (fragmentCommunicator != null)
						fragmentCommunicator.openTabs();
				}
			}
		});
		dashboardButton = (MButton) customNav.findViewById(R.id.btn_master);
		dashboardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		tv_contextName = (TextView) findViewById(R.id.go2social);

	}

	SpinnerAdaper spinnerAdapter;
	Handler mainHandler;
	/**
	 * Pending left-menu navigation: set by the menu click handler, then posted and cleared after
	 * the left drawer closes.
	 */
	Runnable myRunnable;

	@Override
	public FragmentCommunicator getComunnicator() {
		return fragmentCommunicator;
	}

	/**
	 * The fragment must implement FragmentCommunicator or the cast throws ClassCastException; each
	 * call replaces the previous communicator.
	 */
	@Override
	public void setComunnicator(Fragment fragment) {
		this.fragmentCommunicator = ((FragmentCommunicator) fragment);
	}

	/**
	 * Back first closes an open drawer, right before left, then pops the fragment back stack. Only
	 * with an empty stack does it exit, and then only on a second press within two seconds.
	 */
	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(mRightDrawer)) {
			mDrawerLayout.closeDrawer(mRightDrawer);
		}else if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
			mDrawerLayout.closeDrawer(mLeftDrawer);
		} else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			if (doubleBackToExitPressedOnce) {
				super.onBackPressed();
			}else{
				//first time the back has been clicked
				this.doubleBackToExitPressedOnce = true;
				Toast.makeText(this, AppStrings.get(R.string.back_msg), Toast.LENGTH_SHORT).show();
				// The flag clears after 2000 ms, so a press after that shows the toast again
				// instead of exiting.
				new Handler().postDelayed(new Runnable(){
					public void run(){
						doubleBackToExitPressedOnce = false;
					}
				}, 2*1000);
			}
		} else {
			getSupportFragmentManager().popBackStack();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("DEBUG", "arg0: " + requestCode);
		Log.d("DEBUG", "arg1: " + resultCode);
		// Result of the QR code scanner
		if (requestCode == 7000) {
			if (resultCode == RESULT_OK) {
				String contents = data.getStringExtra("SCAN_RESULT");
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");
				Log.d("FRED", "AAAAAA " + contents + " - " + format + " BBBBBB");
				UrlValidator defaultValidator = new UrlValidator();
				String finalUrl;
				if (!contents.contains("http://") && !contents.contains("https://"))
					finalUrl = "http://" + contents;
				else
					finalUrl = contents;
				if (defaultValidator.isValid(finalUrl)) {
					CommonAdapter.openInMeshWeb(context, finalUrl);
				} else if (contents.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(contents));
					startActivity(intent);
				} else {
					Toast.makeText(context, "Can't handle it", Toast.LENGTH_LONG).show();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Log.i("App", "Scan unsuccessful");
			}
		}
		// Request 9912 is forwarded to the categories fragment once browse has made one, then every
		// result also goes to the current communicator. Result code 500 opens an entity screen, and
		// 1569 returns to browse.
		if (requestCode == 9912 && readListCategorieFrag != null) {
			readListCategorieFrag.onActivityResult(requestCode, resultCode, data);
		}
		if (fragmentCommunicator != null) {
			fragmentCommunicator.onActivityResult(requestCode, resultCode, data);
		}
		// The extras network, uid, avatar and name are passed to setMaster unchanged.
		if (resultCode == 500) {
			Bundle res = data.getExtras();
			String network = res.getString("network");
			String uid = res.getString("uid");
			String avatar = res.getString("avatar");
			String name = res.getString("name");
			setMaster(network, uid, avatar, name);
		}
		if (resultCode == 1569) {
			go2readlistCategories();
		}
	}

	/**
	 * SimpleAdapter subclass whose getView fills each row by hand from the Name and Icon keys. On
	 * BOOKMARKS and DASHBOARD it shows the topbar_social image with grey text, and elsewhere it
	 * shows the row's Icon with white text.
	 */
	private class SpinnerAdaper extends SimpleAdapter {
		Context context;

		public SpinnerAdaper(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.context = context;

		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// convertView is reused when given, and dropdown is inflated only for a new row; the
			// cast below requires that layout's root to be a RelativeLayout.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.dropdown, null);
			}

			HashMap<String, Object> data = (HashMap<String, Object>) getItem(position);

			RelativeLayout ll = (RelativeLayout) view;
			if (tabType == TabType.BOOKMARKS ||tabType == TabType.DASHBOARD ){
				((ImageView) ll.findViewById(R.id.drop_image)).setImageResource(R.drawable.topbar_social);
				((TextView) ll.findViewById(R.id.drop_text)).setText((String) data.get("Name"));
				((TextView) ll.findViewById(R.id.drop_text)).setSingleLine(true);
				((TextView) ll.findViewById(R.id.drop_text)).setEllipsize(TextUtils.TruncateAt.END);

				((TextView) ll.findViewById(R.id.drop_text)).setTextColor(getResources().getColor(R.color.grey6));

			}else{
				((ImageView) ll.findViewById(R.id.drop_image)).setImageResource((Integer) data.get("Icon"));
				((TextView) ll.findViewById(R.id.drop_text)).setText((String) data.get("Name"));
				((TextView) ll.findViewById(R.id.drop_text)).setSingleLine(true);
				((TextView) ll.findViewById(R.id.drop_text)).setEllipsize(TextUtils.TruncateAt.END);

				((TextView) ll.findViewById(R.id.drop_text)).setTextColor(getResources().getColor(R.color.white));
			}
			return ll;
		}
	}

	/**
	 * Toggles the filter drawer through ComunicatorInterface; the drawer listener then locks or
	 * unlocks the left drawer and updates the tag button.
	 */
	@Override
	public void toggleSlidingTab() {
		if (mDrawerLayout.isDrawerOpen(mRightDrawer)) {
			mDrawerLayout.closeDrawer(mRightDrawer);
		} else {
			mDrawerLayout.openDrawer(mRightDrawer);
		}

	}

	/**
	 * hasTags is passed as the same state flag that the drawer callbacks set to true on open and
	 * false on close.
	 */
	@Override
	public void setTagIconState(boolean hasTags) {
		if (hasTags) {
			tagButton.set(R.drawable.topbar_tags, true);
		} else {
			tagButton.set(R.drawable.topbar_tags, false);
		}
	}

	@Override
	public void notifyContactsCreated() {
		Log.d("FRED", "OLHA JA TENHO CONTACTOS BABY");
	}


	/**
	 * Pushes an EntityFragment onto the back stack under the name entity, marks the screen MASTER,
	 * and puts the entity's avatar and name in the top bar. The placeholder is set first, so a
	 * null or empty avatar keeps it.
	 */
	@Override
	public void setMaster(String user_network, String user_id, String user_avatar, String user_name) {
		FragmentManager fragMgr = ((FragmentActivity) context).getSupportFragmentManager();
		FragmentTransaction xact = fragMgr.beginTransaction();

		xact.replace(R.id.content_frame,EntityFragment.getInstance(user_network, user_id, user_avatar, user_name))
				.addToBackStack("entity").commit();
		tabType = TabType.MASTER;
		dashboardButton.set(R.drawable.no_entity_pic,true);
		if(user_avatar!=null && !user_avatar.equals("")){
			Picasso.with(context).load(user_avatar).placeholder(R.drawable.no_entity_pic).into(dashboardButton.getTabImage());
		}
		isMasterActive = true;
		tv_contextName.setText(user_name);
	}
	
	/**
	 * Request code 7000 is the one onActivityResult treats as a scan result.
	 */
	public void startQRCODE(){
		NavUtils.startActivityForResult(this, QrCodeScannerActivity.class, 7000);
		
	}

	public void go2Settings() {
	}
	/**
	 * Creates a new retained BookMarksFragment only when the manager has no fragment tagged
	 * bookamarks, and otherwise reuses bookmarksFragements. The screen goes on the back stack, so
	 * Back returns to the previous screen.
	 */
	private void go2bookmarks(){
		FragmentManager fragMgr = ((FragmentActivity) context).getSupportFragmentManager();
		FragmentTransaction xact = fragMgr.beginTransaction();
		Fragment preInitFragment = fragMgr.findFragmentByTag("bookamarks");
		if(preInitFragment==null){
			bookmarksFragements = new BookMarksFragment();
			bookmarksFragements.setRetainInstance(true);
		}		
		xact.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content_frame,bookmarksFragements).addToBackStack("bookamarks").commit();
		tabType = TabType.BOOKMARKS;
		dashboardButton.setImageWithBackground(R.drawable.sidebar_left_bookmarks);
	}
	/**
	 * isRoot true, used by the startup task, replaces the content without a back-stack entry, so
	 * Back there reaches the exit logic. isRoot false, used by the menu, adds an entry named
	 * favorite.
	 */
	private void go2favoriteFormulas(boolean isRoot){
		FragmentManager fragMgr = ((FragmentActivity) context).getSupportFragmentManager();
		FragmentTransaction xact = fragMgr.beginTransaction();
		Fragment preInitFragment = fragMgr.findFragmentByTag("favorite");
		if(preInitFragment==null){
			favoriteFragment = new FavoriteReadlistsFragment();
			favoriteFragment.setRetainInstance(true);
		}	
								
		xact.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.content_frame,favoriteFragment);
		if(!isRoot)
			xact.addToBackStack("favorite");
		xact.commit();
		tabType = TabType.FAVORITE;
		dashboardButton.setImageWithBackground(R.drawable.sidebar_left_meusinteresses);
	}

	@Override
	public void go2readlistCategories(){
		FragmentManager fragMgr = ((FragmentActivity) context).getSupportFragmentManager();
		FragmentTransaction xact = fragMgr.beginTransaction();
		// popBackStack is asynchronous, so this queues one pop per entry counted now; with 3
		// entries, 3 pops are queued before the transaction below commits.
		for (int i = 0; i < fragMgr.getBackStackEntryCount(); ++i) {
			fragMgr.popBackStack();
		}
		if(bookmarksFragements!=null && !bookmarksFragements.isDetached())xact.detach(bookmarksFragements);

		Fragment frag = fragMgr.findFragmentByTag("readlist");
		if (frag != null) {
			xact.detach(frag);
			xact.remove(frag);
		}
		Fragment fragItem = fragMgr.findFragmentByTag("readlistItem");
		if (fragItem != null) {
			xact.detach(fragItem);
			xact.remove(fragItem);
		}

		// A new instance is made on each call, and onActivityResult forwards request 9912 to the
		// latest one.
		readListCategorieFrag = new ReadListCategoriesFragment();
		xact.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.replace(R.id.content_frame, readListCategorieFrag, "readlist");
		// commitAllowingStateLoss avoids an exception when this runs after state has been saved,
		// as can happen from onActivityResult with result 1569; the transaction may then be lost
		// on recreation.
		xact.commitAllowingStateLoss();
		
		nonTabContent.setVisibility(View.VISIBLE);
		
		dashboardButton.setImageWithBackground(R.drawable.sidebar_left_browse);
		tabType = TabType.READLIST;
		tv_contextName.setText(AppStrings.get(R.string.left_drawer_explore));
	}



	/**
	 * Pushes a category's read list under the back-stack name browse and marks the screen
	 * READLIST_CATEGORIE, which keeps the filter drawer locked when the left drawer closes.
	 */
	@Override
	public void loadReadList(RealistCategories.ReadListItem item) {
		FragmentManager fragMgr = ((FragmentActivity) context).getSupportFragmentManager();
		FragmentTransaction xact = fragMgr.beginTransaction();
		xact.replace(R.id.content_frame,
						ReadListFragment.getInstance(item))
						.addToBackStack("browse").commit();
		tabType = TabType.READLIST_CATEGORIE;

		dashboardButton.setImageWithBackground(R.drawable.sidebar_left_browse);
	}
	/**
	 * Uses fragments.ReadListFragment, a different class from the readlist.ReadListFragment
	 * imported above; the screen becomes READLIST_ITEM.
	 */
	@Override
	public void loadReadListFeed(ReadList.ReadListItem item) {
		FragmentManager fragMgr = ((FragmentActivity) context).getSupportFragmentManager();
		FragmentTransaction xact = fragMgr.beginTransaction();
		xact.replace(R.id.content_frame,
						fragments.ReadListFragment.getInstance(item))
						.addToBackStack("browse").commit();
		dashboardButton.setImageWithBackground(R.drawable.sidebar_left_browse); 
		tabType = TabType.READLIST_ITEM;
	}


	/**
	 * A null or empty avatar falls through to the resource overload with 0, which shows the browse
	 * icon. Otherwise the avatar loads into the context button, and any exception is swallowed.
	 */
	@Override
	public void setTopbarContext(String name, String avatar) {
		if(StringUtils.isEmpty(avatar)){
			setTopbarContext(name,0);
			return;
		}

		try {
				tv_contextName.setText(name);
				if(avatar!=null && !avatar.equals("")){
					Picasso.with(context).load(avatar).placeholder(R.drawable.no_entity_pic).into(dashboardButton.getTabImage());
				}

		} catch (Exception e) {

		}
	}

	/**
	 * A res of 0 selects the browse icon; any other value is used as the drawable resource.
	 * Exceptions are swallowed.
	 */
	@Override
	public void setTopbarContext(String text, int res) {
		try {	
				if(res == 0)
					dashboardButton.setImageWithBackground(R.drawable.sidebar_left_browse);
				else
					dashboardButton.setImageWithBackground(res);
				tv_contextName.setText(text);
		} catch (Exception e) {
			return; 
		}
	}

	/**
	 * Only the type yourweb changes anything; a null name shows My Social.
	 */
	@Override
	public void setTopBarContext(String type, String name) {
		if(type.equals("yourweb")){
			if(name!=null)
				tv_contextName.setText(name);
			else
				tv_contextName.setText("My Social");
			dashboardButton.setImageWithBackground(R.drawable.sidebar_left_yourweb); 
		}
	}
	
	/**
	 * Maps a screen type to its top-bar text and icon: the three read-list types share the explore
	 * label, and every type not listed gets the your-web label.
	 */
	private void setTopBarContext(TabType type){
		switch (type) {
		case YOURWEB:
			tv_contextName.setText("My Social");
			dashboardButton.setImageWithBackground(R.drawable.sidebar_left_yourweb); 
			break;
		case BOOKMARKS:
			tv_contextName.setText(AppStrings.get(R.string.left_drawer_bookmarks));
			dashboardButton.setImageWithBackground(R.drawable.sidebar_left_bookmarks); 
			break;
		case READLIST_ITEM:
		case READLIST_CATEGORIE:
		case READLIST:
			tv_contextName.setText(AppStrings.get(R.string.left_drawer_explore));
			dashboardButton.setImageWithBackground(R.drawable.sidebar_left_browse); 
			break;
		default:
			tv_contextName.setText("My Social");
			dashboardButton.setImageWithBackground(R.drawable.sidebar_left_yourweb); 
			break;
		}	
	}
	/**
	 * Called through ComunicatorInterface. The previous tabType goes into lastTabType, and the
	 * matching left-menu row is checked: read-list types 1, favorite 0, bookmarks 2. Other types
	 * leave the menu as it is.
	 */
	@Override
	public void setContentType(TabType type) {
		lastTabType = tabType;
		tabType = type;
		if (type == TabType.READLIST || type == TabType.READLIST_CATEGORIE || type == TabType.READLIST_ITEM) {
			setMenuSelection(1);
		}else if(type==TabType.FAVORITE)
			setMenuSelection(0);
		else if(type==TabType.BOOKMARKS)
			setMenuSelection(2);
		
	}
	/**
	 * cat picks the fragment class by exact, case-sensitive match on facebook, linkedin, twitter
	 * or feedly. The fragment goes on the back stack tagged your_web, and the screen becomes
	 * YOURWEB.
	 */
	@Override
	public void loadFeed(String cat, UnSelectedTags unselectedTags, FormulaObject.Network.Formulas formula) {
		Fragment frag_network = null;
		if(cat.equals("facebook"))
			frag_network = FacebookFragment.getInstance(unselectedTags, formula);
		else if(cat.equals("linkedin"))
			frag_network = LinkedInFragment.getInstance(unselectedTags,formula);
		else if(cat.equals("twitter"))
			frag_network = TwitterFragment.getInstance(unselectedTags,formula);
		else if(cat.equals("feedly"))
			frag_network = FeedlyFragment.getInstance(unselectedTags,formula);
		FragmentManager fragMgr = ((FragmentActivity) context).getSupportFragmentManager();
		fragMgr.beginTransaction().replace(R.id.content_frame,frag_network,"your_web").addToBackStack("your_web").commit();
		tabType = TabType.YOURWEB;
				
	}
	/**
	 * Counterpart of hideTagIcon: shows the tag button and unlocks the filter drawer so it can be
	 * swiped open, then shows the tag tip built below.
	 */
	@Override
	public void showTagIcon() {
		tagButton.setVisibility(View.VISIBLE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mRightDrawer); 
		ShowTipsView showtips = new ShowTipsView.Builder((Activity) context)
	    .setTarget(tagButton)
	    .setTitle(getString(R.string.feed_showtips_tag_title))
	    .setDescription(getString(R.string.feed_showtips_tag_description))
	    .displayOneTime(5)
	    .setDelay(1000)
	    .build();
		 showtips.show((Activity) context);
	}
	
	/**
	 * INVISIBLE keeps the button's space in the action bar, and locking the filter drawer closed
	 * stops it from being swiped open; any exception here is swallowed.
	 */
	@Override
	public void hideTagIcon() {
		try{
		tagButton.setVisibility(View.INVISIBLE);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mRightDrawer); 
		}catch(Exception e){}

	}

	/**
	 * Screen kinds stored in tabType and lastTabType; drawer locking, the tag button,
	 * setContentType and the spinner rows branch on them.
	 */
	public enum TabType {
		SOCIAL,
		INTERACTIONS,
		MASTER,
		APPS,
		BOOKMARKS,
		DASHBOARD,
		READLIST,
		READLIST_ITEM,
		READLIST_CATEGORIE,
		YOURWEB,
		FAVORITE
	}

}
