/*
 * Describes one left-drawer menu entry: an image resource, the MenuItem it stands for, and a
 * display name the constructor picks from that MenuItem.
 */
package models.misc;

import net.midalor.evaristo.R;

import utils.AppStrings;

public class LeftMenuObject {
	private int imgRes;
	private String name;
	private MenuItem menuItem;

	public LeftMenuObject(int imgRes, MenuItem menuItem) {
		super();
		this.imgRes = imgRes;
		this.menuItem = menuItem;

		// Each MenuItem reads its text from AppStrings by string resource, except SETTINGS, which
		// uses the fixed text "Settings". A null menuItem throws NullPointerException at this
		// switch.
		switch (menuItem) {
		case YOURWEB:
			this.name = AppStrings.get(R.string.left_drawer_yourweb);
			break;
		case SEARCH:
			this.name = AppStrings.get(R.string.left_drawer_search);
			break;
		case BROWSE:
			this.name = AppStrings.get(R.string.left_drawer_explore);
			break;
		case BOOKMARKS:
			this.name = AppStrings.get(R.string.left_drawer_bookmarks);
			break;
		case SETTINGS:
			this.name = "Settings";
			break;
		case TIPS:
			this.name = AppStrings.get(R.string.left_drawer_tips);
			break;
		case INVITE:
			this.name = AppStrings.get(R.string.left_drawer_invite);
			break;
		case FAVORITE:
			this.name = AppStrings.get(R.string.left_drawer_favorite);
			break;
		}
	}

	/**
	 * A constant added here with no matching case in the constructor switch leaves name null.
	 */
	public enum MenuItem {
		YOURWEB, SEARCH, BROWSE, BOOKMARKS, SETTINGS, TIPS, INVITE, FAVORITE;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public int getImgRes() {
		return imgRes;
	}

	public String getName() {
		return name;
	}
}
