/*
 * A SwipeRefreshLayout preset with a 24 dp spinner offset, four scheme colours and a background
 * colour, which forwards each pull-to-refresh to the listener given through setCallback. Unlike
 * MListView, it keeps no loading state, so every swipe reaches the listener and the owner stops
 * the spinner itself with setRefreshing(false).
 */
package views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;

import net.midalor.evaristo.R;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

	private OnMListViewListener callback;

	public MySwipeRefreshLayout(Context context) {
		super(context);
		init();
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setCallback(OnMListViewListener callback) {
		this.callback = callback;
	}

	private void init() {

		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The spinner moves from the top edge to 24 dp, converted to pixels for the screen
		// density.
		this.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));

		this.setColorSchemeResources(R.color.sr_color1, R.color.sr_color2,
				R.color.sr_color3, R.color.sr_color4);

		this.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Any exception from the listener is printed and swallowed, and the spinner keeps
				// running until the owner stops it.
				try {
					callback.onRefresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		this.setProgressBackgroundColor(R.color.sr_background);
	}

	public interface OnMListViewListener {
		void onRefresh();
	}
}
