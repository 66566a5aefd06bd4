/*
 * Contract through which the tab activity drives the current feed fragment: tag filtering and
 * exclusion, page-loading and page-number state, activity results, source connection, list refresh
 * and position, and access to the adapter and unselected tags.
 */
package fragments;

import ralleria.MeshAdapter;

import android.content.Intent;

import models.organization.TagType;

public interface FragmentCommunicator {
	public void filter(String tag);

	public void setPageLoading(boolean loading);

	public void setSelectedTag(String tag);

	public boolean isTagSelected();

	public void unSetTag();

	public void setCurrentPage(int page);

	public int getCurrentPage();

	public String getSelectedTag();

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void clearFilter();

	/**
	 * The fragments shown here return fixed labels such as BOOKMARK, Entity, Facebook or RSS.
	 */
	public String getCurrentTab();

	public void connectSource();

	public MeshAdapter getMidalorAdapter();

	public void setListRefreshCompleted();

	public void setListViewPosition(int pos);

	public UnSelectedTags getUnSelectedTags();

	public void openTabs();

	public void excludeTag(String group, TagType tagType);

	public void includeTag(String group, TagType tagType);
}
