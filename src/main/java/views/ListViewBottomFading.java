/*
 * A ListView whose top fading edge strength is always zero, so only the bottom edge fades when
 * fading edges are enabled.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewBottomFading extends ListView {

	public ListViewBottomFading(Context context, AttributeSet attrs,
			int defStyle) {
		super( context, attrs, defStyle );
	}

	public ListViewBottomFading(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewBottomFading(Context context) {
		super(context);
	}

	protected float getTopFadingEdgeStrength() {
		return 0.0f;
	}

}
