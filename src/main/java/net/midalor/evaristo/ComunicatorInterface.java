/*
 * Callback contract between fragments and their host. Implementors switch the shown content type,
 * load read lists, categories and feeds, set the top bar's title and icon, and show, hide or
 * toggle the tag icon and the sliding tab. setComunnicator takes a fragment and getComunnicator
 * hands back a FragmentCommunicator.
 */
package net.midalor.evaristo;

import android.support.v4.app.Fragment;

import fragments.FragmentCommunicator;
import fragments.UnSelectedTags;

import models.explore.ReadList;
import models.explore.RealistCategories;
import models.misc.FormulaObject;

public interface ComunicatorInterface {

	public void setContentType(TabsFragmentActivity.TabType tabType);

	public void loadReadList(RealistCategories.ReadListItem item);

	public void loadReadListFeed( ReadList.ReadListItem item);

	public void go2readlistCategories();

	public void setMaster(String user_network, String user_id, String user_avatar, String user_name);

	public void notifyContactsCreated();

	public void setTopbarContext(String banner_name, int icon_id);

	/**
	 * Overload of the method above that takes an image URL string instead of an icon resource id.
	 */
	public void setTopbarContext(String banner_name, String url);

	public void setTagIconState(boolean flag);
	
	public FragmentCommunicator getComunnicator();

	public void setComunnicator(Fragment fragment);

	public void loadFeed(String cat, UnSelectedTags unselectedTags,
			FormulaObject.Network.Formulas formula);


	public void setTopBarContext(String type, String name);


	public void showTagIcon();


	public void hideTagIcon();


	public void toggleSlidingTab();

}
