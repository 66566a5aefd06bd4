/*
 * A vertical layout with a horizontal bar of tab buttons above a frame container that shows one
 * fragment at a time, using the activity's support FragmentManager. Tabs are grouped into named
 * bars (BarTabs kept in Tabs). addTab registers a tab and its button on a bar and makes that bar
 * current. setTab, or a click on a button's image, runs replaceFragment, which detaches the shown
 * fragment and adds or reattaches the chosen one, tagged with its tab name. currentTab and
 * currentFragment record what the container shows, and each bar remembers its own last selected
 * tab. The context must be a FragmentActivity and each tab view an MButton, because both are cast.
 */
package views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MTabHostView extends LinearLayout {

	/**
	 * Id of the fragment container; fragments are added to it, and the shown one is looked up by
	 * it.
	 */
	private final int CONTAINER_ID = 128;
	/**
	 * Fragment that replaceFragment last placed in the container; it decides whether there is
	 * anything to detach.
	 */
	private Fragment currentFragment = null;
	private Context mContext;
	private FrameLayout containerView;
	private LinearLayout tabBarView;
	private Tabs tabs;
	/**
	 * Tag of the tab shown now, across all bars; clearTabs resets it to an empty string.
	 */
	private String currentTab;
	/**
	 * Bar named in the latest addTab; getTabView searches only this bar.
	 */
	private String currentTabBar;
	private TabComunicate mComunicate;

	public MTabHostView(Context context) {
		super(context);
		this.mContext = context;
		createView();
	}

	public MTabHostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		createView();
	}

	@SuppressLint("NewApi")
	public MTabHostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		createView();
	}

	private void createView() {
		this.setOrientation(VERTICAL);
		tabBarView = new LinearLayout(mContext);
		tabBarView.setOrientation(HORIZONTAL);
		this.addView(tabBarView);

		containerView = new FrameLayout(mContext);
		containerView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		containerView.setId(CONTAINER_ID);
		this.addView(containerView);
		tabs = new Tabs();
	}

	public void setInterface(TabComunicate tc) {
		mComunicate = tc;
	}

	public void setTabBarColor(int color) {
		tabBarView.setBackgroundColor(color);
	}

	public void addTab(String tabName, Fragment frag, String barName,
			View tabView) {
		// Each call switches the current bar to barName, so a bar is filled by consecutive calls.
		// Nothing is shown until setTab or a click.
		currentTabBar = barName;
		tabs.addTab(barName, tabName, frag, tabView);
	}

	public View getTabView(String tabName) {
		Log.d("TABHOST", "getTabView current tab:" + currentTabBar);
		// Returns the button stored under tabName on the current bar, or null when no tab matches.
		for (Tab t : tabs.getTabsByName(currentTabBar).getTabList()) {
			if (t.getName().equals(tabName))
				return t.getImg();
		}
		return null;
	}

	public String getCurrentTabByTabBar(String name) {
		// Returns the tab last selected on the named bar, or null if nothing has been selected
		// there yet.
		return tabs.getTabsByName(name).getCurrentTab();
	}

	public void detachCurrentTab() {
		FragmentManager fragMgr = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		FragmentTransaction xact = fragMgr.beginTransaction();
		// The current tab name also serves as the fragment tag, because replaceFragment adds each
		// fragment under its tab name.
		Fragment f = fragMgr.findFragmentByTag(getCurrentTab());
		if (f != null && f.isDetached() == false) {
			xact.detach(f);
			xact.commit();
		}
	}

	public void reloadFragment(String tag) {
		FragmentManager fragMgr = ((FragmentActivity) mContext)
				.getSupportFragmentManager();
		FragmentTransaction xact = fragMgr.beginTransaction();
		Fragment f = fragMgr.findFragmentByTag(tag);
		// Detaching and then attaching in one transaction makes the fragment tear down its view
		// and create it again.
		if (f != null) {
			xact.detach(f);
			xact.attach(f);
			xact.commit();
		}
	}

	public String getCurrentTab() {
		return currentTab;
	}

	public String getCurrentTabBar() {
		return currentTabBar;
	}

	public void clearTabs(String tabBarName, Boolean isReal) {
		// The visible bar is always emptied. Only when isReal is true are the bar's fragments and
		// its BarTabs entry removed, along with one of four other fixed tags, and currentTab
		// reset.
		tabBarView.removeAllViews();
		if (isReal) {
			FragmentManager fragMgr = ((FragmentActivity) mContext)
					.getSupportFragmentManager();
			FragmentTransaction xact = fragMgr.beginTransaction();

			for (int i = 0; i < tabs.getTabs().size(); i++) {
				if (tabs.getTabs().get(i).getBarname().equals(tabBarName)) {
					List<Tab> tablist = tabs.getTabs().get(i).getTabList();
					for (int j = 0; j < tablist.size(); j++) {

						// Only fragments the manager still holds under a tab name are removed; a
						// tab that was never shown has none.
						if (fragMgr.findFragmentByTag(tablist.get(j).getName()) != null) {
							Fragment fragToRemove = fragMgr
									.findFragmentByTag(tablist.get(j)
											.getName());
							xact.remove(fragToRemove);
							Log.d("TABHOST", "remove fragment from xact:"
									+ tablist.get(j).getName());
						}

					}
					tabs.getTabs().remove(i);
					Log.d("TABHOST", "removed tabBar: " + tabBarName);
				}
			}
			// This is an else-if chain: only the first of these tags found is removed in this
			// transaction.
			if (fragMgr.findFragmentByTag("facebookEntity") != null)
				xact.remove(fragMgr.findFragmentByTag("facebookEntity"));
			else if (fragMgr.findFragmentByTag("linkedinEntity") != null)
				xact.remove(fragMgr.findFragmentByTag("linkedinEntity"));
			else if (fragMgr.findFragmentByTag("twitterEntity") != null)
				xact.remove(fragMgr.findFragmentByTag("twitterEntity"));
			else if (fragMgr.findFragmentByTag("feedlyEntity") != null)
				xact.remove(fragMgr.findFragmentByTag("feedlyEntity"));

			xact.commit();

			// An empty string, so the next selection is not treated as a repeat of the cleared
			// tab.
			this.currentTab = "";
		}
	}

	private void replaceFragment(Fragment frag, String name) {
		// Tabs named exactly "Web" or starting with "dead" never change the container, but a click
		// on them still reaches onTabClicked first.
		if (!name.equals("Web") && !name.startsWith("dead")) {
			Log.d("TABHOST", "replaceFragment: " + name + " : " + frag.toString());
			FragmentManager fragMgr = ((FragmentActivity) mContext)
					.getSupportFragmentManager();
			FragmentTransaction xact = fragMgr.beginTransaction();

			Fragment preInitFragment = fragMgr.findFragmentByTag(name);
			// Reselecting the shown tab resumes the fragment in the container and returns. It
			// falls through only when a fragment with that tag exists but is detached, so that it
			// can be reattached.
			if (name.equals(currentTab)) {// check tab
				Log.d("TABHOST", "is the same tab");
				if (fragMgr.findFragmentById(CONTAINER_ID) != null)
					fragMgr.findFragmentById(CONTAINER_ID).onResume();// same tab: refresh the shown fragment
				if (preInitFragment == null || !preInitFragment.isDetached())
					return;
			}
			// A fragment under this tag that is still attached is treated as absent, so the branch
			// below adds or shows frag instead.
			if (preInitFragment != null && !preInitFragment.isDetached())
				preInitFragment = null;

			if (preInitFragment == null)
				Log.d("TABHOST", "preInitFragment = NULL");

			if (currentFragment == null)
				Log.d("DEBUG", "CurrentFrag: null");
			else
				Log.d("DEBUG", "CurrentFrag: " + currentFragment.toString());

			// The fragment actually in the container is detached, found by id, as long as the
			// manager still knows currentFragment.
			if (currentFragment != null
					&& fragMgr.getFragments().contains(currentFragment)) {
				Log.d("TABHOST", "Detach currentFrafgment");
				xact.detach(fragMgr.findFragmentById(CONTAINER_ID));
			}

			if (preInitFragment == null) {

				Log.d("TABHOST", "Add Frag");
				// Keeps the fragment instance across configuration changes.
				frag.setRetainInstance(true);
				if (!(frag.isAdded()))
					xact.add(CONTAINER_ID, frag, name);
				else
					xact.show(frag);// adding an already added fragment would throw
			} else if (preInitFragment != null) {
				Log.d("TABHOST", "Attach Frag");
				if (preInitFragment.isDetached())
					xact.attach(preInitFragment);
				else {
					Log.d("TABHOST", "mTabHostView.onResume()");
					preInitFragment.onResume();
				}
			}

			xact.commit();
			if (preInitFragment != null)
				currentFragment = preInitFragment;
			else
				currentFragment = frag;

			// currentTab is updated even when the transaction only showed an existing fragment.
			currentTab = name;
			// Records the selection on the bar that holds this tab.
			for (BarTabs bt : tabs.getTabs())
				for (Tab t : bt.getTabList())
					if (t.getFrag() == frag && t.getName().equals(name))
						bt.setCurrentTab(name);
		}
	}

	/**
	 * Every bar named tabBarName is searched, and within each one only the first tab called name
	 * is selected; an unknown bar or tab does nothing.
	 */
	public void setTab(String tabBarName, String name) {
		for (int i = 0; i < tabs.getTabs().size(); i++) {
			if (tabs.getTabs().get(i).getBarname().equals(tabBarName)) {
				Iterator<Tab> tabIterator = tabs.getTabs().get(i).getTabList()
						.iterator();
				while (tabIterator.hasNext()) {
					Tab t = tabIterator.next();
					if (t.getName().equals(name)) {
						replaceFragment(t.getFrag(), t.getName());
						break;
					}
				}
			}
		}
	}

	/**
	 * One tab: its name, which is also its fragment tag, its fragment, and its MButton. The
	 * constructor wires the button's image so that a click selects this tab.
	 */
	public class Tab {
		String _name;
		Fragment myFrag;
		View tabView;

		public Tab(String name, Fragment frag, View tabView) {
			_name = name;
			myFrag = frag;
			this.tabView = tabView;
			((MButton) this.tabView).getTabImage().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The listener is called directly, so setInterface must be called
							// before the first click.
							mComunicate.onTabClicked(_name);
							replaceFragment(myFrag, _name);
						}
					});
		}

		public Fragment getFrag() {
			return myFrag;
		}

		public void setFrag(Fragment frag) {
			myFrag = frag;
		}

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

		public View getImg() {
			return tabView;
		}

		public void setImg(TextView img) {
			this.tabView = img;
		}
	}

	/**
	 * All bars, in the order they were created.
	 */
	public class Tabs {
		List<BarTabs> barTabs = new ArrayList<BarTabs>();

		/**
		 * Add tab to tab bar
		 * 
		 * @param tabBarName
		 * @param tabName
		 * @param frag
		 * @param tabView
		 */
		public void addTab(String tabBarName, String tabName, Fragment frag,
				View tabView) {
			// Three outcomes. For a tab already on the bar, only its stored view is added back to
			// the bar. A new tab on an existing bar is appended. An unknown bar is created holding
			// the tab.
			boolean found = false;
			Iterator<BarTabs> barIterator = barTabs.iterator();
			while (barIterator.hasNext()) {
				BarTabs bt = barIterator.next();
				if (bt.getBarname().equals(tabBarName)) {
					Iterator<Tab> tabIterator = bt.getTabList().iterator();
					while (tabIterator.hasNext()) {
						Tab t = tabIterator.next();
						if (t.getName().equals(tabName)) {
							// The frag and tabView passed in are ignored here. A view can have
							// only one parent, so the bar must be cleared with clearTabs before a
							// stored view is added again.
							tabBarView.addView(t.getImg());
							return;
						}
					}
					bt.getTabList().add(new Tab(tabName, frag, tabView));
					tabBarView.addView(tabView);
					found = true;
					Log.d("TABHOST", "CASE A");
					break;
				}
			}
			if (!found) {
				barTabs.add(new BarTabs(tabBarName, tabName, frag, tabView));
				tabBarView.addView(tabView);
				Log.d("TABHOST", "CASE B");
			}

		}

		public List<BarTabs> getTabs() {
			return barTabs;
		}

		/**
		 * Returns the first bar with that name, or null.
		 */
		public BarTabs getTabsByName(String name) {
			for (BarTabs tabs : barTabs)
				if (tabs.getBarname().equals(name))
					return tabs;
			return null;
		}

	}

	public class BarTabs {
		String barname;
		List<Tab> tabList = new ArrayList<MTabHostView.Tab>();
		/**
		 * Name of the tab last selected on this bar, set by replaceFragment; null until then.
		 */
		String currentTab;

		public String getCurrentTab() {
			return currentTab;
		}

		public void setCurrentTab(String currentTab) {
			this.currentTab = currentTab;
		}

		public void setBarname(String barname) {
			this.barname = barname;
		}

		public void setTabList(List<Tab> tabList) {
			this.tabList = tabList;
		}

		public String getBarname() {
			return barname;
		}

		public List<Tab> getTabList() {
			return tabList;
		}

		/**
		 * A bar is only ever created together with its first tab.
		 */
		public BarTabs(String tabBarName, String tabName, Fragment frag,
				View tabView) {
			barname = tabBarName;
			tabList.add(new Tab(tabName, frag, tabView));
		}
	}

	/**
	 * Told the name of a clicked tab before the fragment switch happens.
	 */
	public interface TabComunicate {
		void onTabClicked(String tabName);
	}
}
