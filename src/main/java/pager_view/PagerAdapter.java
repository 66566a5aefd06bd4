/*
 * Supplies one pager page per ticket from either the full list or the filtered list, chosen by a
 * flag fixed at construction. getItem picks the fragment class from the ticket's source string and
 * shows gap and expired tickets as a Frag1 page. A static instance lets other code trigger a
 * refresh through notifyDataChangedSet. getItemPosition makes that refresh rebuild every page.
 */
package pager_view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import java.util.List;

import models.timelinenew.Ticket;

import net.midalor.evaristo.Frag1;

public class PagerAdapter extends FragmentPagerAdapter {

	/**
	 * Holds only the latest adapter built through getInstance; adapters made with the public
	 * constructor are not registered here.
	 */
	static PagerAdapter instance = null;

	private List<Ticket> objects, filteredObjects;
	boolean isFiltered;

	/**
	 * Builds a new adapter on each call and replaces the static reference instead of reusing the
	 * previous one.
	 */
	public static PagerAdapter getInstance(FragmentManager fm, boolean isFiltered, List<Ticket> objects,
			List<Ticket> filteredObjects) {
		instance = new PagerAdapter(fm, isFiltered, objects, filteredObjects);
		return instance;
	}

	public static void notifyDataChangedSet() {
		if (instance != null)
			instance.notifyDataSetChanged();
	}

	public PagerAdapter(FragmentManager fm, boolean isFiltered, List<Ticket> objects, List<Ticket> filteredObjects) {
		super(fm);
		this.isFiltered = isFiltered;
		this.objects = objects;
		this.filteredObjects = filteredObjects;
	}

	@Override
	public Fragment getItem(int position) {
		String source;

		// The flag selects the list that both getCount and this lookup index into, so positions
		// stay aligned with the page count.
		if (!isFiltered) {
			source = objects.get(position).getSource();
			if (objects.get(position).getContentType().equals("gap")
					|| objects.get(position).getContentType().equals("expired")) {
				return new Frag1();
			}

		} else {
			source = filteredObjects.get(position).getSource();
			if (filteredObjects.get(position).getContentType().equals("gap")
					|| filteredObjects.get(position).getContentType().equals("expired")) {
				Log.d("FRED", "GAP");
				return new Frag1();
			}

		}

		Fragment fragment;
		// Source strings outside the three recognised branches, including unknown ones, get the
		// generic web page fragment.
		if (source.equals("twitter")) {
			new TwitterPagerFragment(objects.get(position), position);
			fragment = (!isFiltered) ? new TwitterPagerFragment(objects.get(position), position)
					: new TwitterPagerFragment(filteredObjects.get(position), position);
		} else if (source.equals("facebook") || source.equals("midalor")) {
			new FacebookPagerFragment(objects.get(position), position);
			fragment = (!isFiltered) ? new FacebookPagerFragment(objects.get(position), position)
					: new FacebookPagerFragment(filteredObjects.get(position), position);
		} else if (source.equals("linkedin")) {
			new LinkedInPagerFragment(objects.get(position), position);
			fragment = (!isFiltered) ? new LinkedInPagerFragment(objects.get(position), position)
					: new LinkedInPagerFragment(filteredObjects.get(position), position);
		} else {
			fragment = (!isFiltered) ? new RssPagerFragment(objects.get(position), position)
					: new RssPagerFragment(filteredObjects.get(position), position);
		}

		return fragment;
	}

	/**
	 * Removes the fragment with an immediate commit before the superclass detaches it, so the
	 * manager does not keep it for reuse. The state-loss variant allows the commit after state is
	 * saved, and any IllegalStateException from it is logged, not thrown.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		FragmentManager manager = ((Fragment) object).getFragmentManager();
		if (manager != null) {
			FragmentTransaction trans = manager.beginTransaction();

			try {
				trans.remove((Fragment) object);
				trans.commitNowAllowingStateLoss();
			} catch (IllegalStateException ise) {
				Log.e("FRED", ise.getMessage());
			}
		}
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return (!isFiltered) ? objects.size() : filteredObjects.size();
	}

	/**
	 * POSITION_NONE marks every existing page as stale, so notifyDataSetChanged recreates all
	 * pages even when tickets shift to different indexes.
	 */
	@Override
	public int getItemPosition(Object item) {
		return POSITION_NONE;
	}
}
