package net.midalor.evaristo;

import android.support.v4.app.Fragment;

import fragments.FragmentCommunicator;
import fragments.UnSelectedTags;

import models.explore.ReadList;
import models.explore.RealistCategories;
import models.misc.FormulaObject;

/**
 * Calls that fragments make on their host activity to switch content, set the top bar and toggle
 * the tag icon.
 */
public interface ComunicatorInterface {

	public void setContentType(TabsFragmentActivity.TabType tabType);

	public void loadReadList(RealistCategories.ReadListItem go2rl);

	public void loadReadListFeed( ReadList.ReadListItem item);

	public void go2readlistCategories();

	public void setMaster(String fullname, String picture, String organization_name, String id);

	public void notifyContactsCreated();

	public void setTopbarContext(String banner_name, int icon_id);

	/**
	 * Differs from setTopBarContext only in letter case; the two are separate methods.
	 */
	public void setTopbarContext(String banner_name, String url);

	public void setTagIconState(boolean flag);
	
	public FragmentCommunicator getComunnicator();

	public void setComunnicator(Fragment friendlyF);

	public void loadFeed(String url, UnSelectedTags unSeletedTags,
			FormulaObject.Network.Formulas recTagsItemF);


	public void setTopBarContext(String banner_name, String url);


	public void showTagIcon();


	public void hideTagIcon();


	public void toggleSlidingTab();

}
