/*
 * A pull-to-refresh container wrapping an inflated ListView that also asks for more data when the
 * user scrolls near the end. A swipe refresh and a scroll-triggered load both go to one
 * OnMListViewListener and share the isLoading flag, so only one request is dispatched until the
 * owner calls setRefreshing(false), which clears the flag and removes the loading footer.
 * setOnMListViewListener must be called first; otherwise both callback methods throw, and the
 * exception is only printed.
 */
package views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.midalor.evaristo.R;

public class MListView extends SwipeRefreshLayout {

	private ListView mListView;
	/**
	 * Set when a refresh or a load-more is dispatched; only setRefreshing(false) clears it.
	 */
	private boolean isLoading;
	private RelativeLayout footer_loading;
	/**
	 * Number of rows before the last row at which load-more starts to fire.
	 */
	private int autoLoadTrigger = 0;
	private boolean isAutoLoadingActive;

	private OnMListViewListener callback;

	public MListView(Context context) {
		super(context);
		init(null);
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("ResourceAsColor")
	private void init(AttributeSet attrs) {

		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The spinner moves from the top edge to 24 dp, converted to pixels for the screen
		// density.
		this.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));

		mListView = (ListView) mInflater.inflate(R.layout.listview, mListView,
				false);
		// A blank placeholder header, found again by this fixed id in addHeader; as a header it is
		// included in the list count and positions.
		View fakeheader = new View(getContext());
		fakeheader.setId(7613562);
		mListView.addHeaderView(fakeheader);

		addView(mListView);
		footer_loading = (RelativeLayout) mInflater.inflate(
				R.layout.footer_loading, mListView, false);

		this.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					onRefreshCallback();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.setProgressBackgroundColor(R.color.sr_background);

		// Auto-load is on by default and fires two rows before the end.
		enableAutoLoad(2);

		if (attrs != null) {
			int[] attribute = new int[] { android.R.attr.dividerHeight };
			TypedArray array = getContext().obtainStyledAttributes(attrs,
					attribute);
			// A missing dividerHeight attribute keeps the inflated list's own divider height.
			mListView.setDividerHeight(array.getDimensionPixelSize(0, mListView.getDividerHeight()));
			array.recycle();
		}

	}

	/**
	 * Unlike load-more, the flag is set only after the listener returns.
	 */
	private void onRefreshCallback() throws Exception {

		if (callback != null) {
			if (!isLoading) {
				callback.onRefresh();
				this.isLoading = true;
			}
		} else
			throw new Exception(
					"callback not defined:  call  setOnMListViewListener() on MListView ");
	}

	private void onLoadMoreCallback() throws Exception {
		if (callback != null) {
			if (!isLoading) {
				this.isLoading = true;
				// The footer is added only here and removed in setRefreshing(false), so each
				// load-more shows it once; a callback with no page to ask for ends it there.
				mListView.addFooterView(footer_loading);
				callback.onLoadMore();
			}
		} else
			throw new Exception(
					"callback not defined:  call  setOnMListViewListener() on MListView ");
	}

	/**
	 * Owners call this with false when a refresh or page load ends. It is the only place isLoading
	 * resets, so until then no further refresh or load-more callback runs.
	 */
	public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		if (!refreshing) {
			isLoading = false;
			mListView.removeFooterView(footer_loading);
		}
	}

	/* ************************************************************************
	 * PUBLIC METHODS
	 * ************************************************************************
	 */
	public ListView getListView() {
		return mListView;
	}

	/**
	 * The scroll listener reads this field on every event, so the change applies without
	 * installing a new listener.
	 */
	public void setAutoLoadTrigger(int n) {
		this.autoLoadTrigger = n;
	}

	public void setOnMListViewListener(OnMListViewListener listener) {
		callback = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void enableAutoLoad(final int n) {
		this.autoLoadTrigger = n;
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView scrollView,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Returns early while the list reports no rows.
				if (mListView.getCount() == 0)
					return;
				// Example: with the header and 20 rows, getCount is 21, so with a trigger of 2 a
				// load fires once the last visible position reaches 21 - 1 - 2 = 18. Because
				// onScroll fires repeatedly, isLoading keeps this to one call.
				if (mListView.getLastVisiblePosition() >= mListView.getCount()
						- 1 - autoLoadTrigger) {
					try {
						onLoadMoreCallback();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
		isAutoLoadingActive = true;
	}

	public void removeAutoLoad() {
		// Removes the whole scroll listener; enableAutoLoad installs a new one.
		mListView.setOnScrollListener(null);
		isAutoLoadingActive = false;
	}

	public boolean isAutoLoadingActive() {
		return isAutoLoadingActive;
	}

	public void addHeader(View v) {
		// Swaps the placeholder header added in init for v.
		mListView.removeHeaderView(findViewById(7613562));
		mListView.addHeaderView(v);
	}

	public interface OnMListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
