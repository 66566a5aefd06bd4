/*
 * An ExpandableListView that limits its measured height to 50 dp per row, for the largest group
 * size taken from the application's organization tags plus five rows.
 */
package views;

import android.content.Context;
import android.widget.ExpandableListView;

import net.midalor.evaristo.MidalorApplication;

import utils.Pixel;

public class MexpandableListview extends ExpandableListView {

	int intGroupPosition, intChildPosition, intGroupid;
	Context context;

	public MexpandableListview(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Example: with a biggest group of 3, and 50 dp converting to 100 px, the AT_MOST limit is
		// (3 + 5) × 100 = 800 px.
		int height = (MidalorApplication.getInstance().getOrganizationTags()
				.getBiggestGroupSize() + 5)
				* Pixel.convertDpToPixel(50, context);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
