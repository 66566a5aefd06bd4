/*
 * A tab button built from the inflated tab layout, which holds an image and a selection indicator
 * view. The two XML constructors read the image resource and selected flag from the MButton
 * styleable attributes and apply them through set, while the plain constructor keeps the layout's
 * defaults. The remaining setters only change the image or show and hide the indicator. Click
 * handling is left to the host through the ImageView returned by getTabImage.
 */
package views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.midalor.evaristo.R;

public class MButton extends RelativeLayout {
	private View tabSelected;
	private ImageView tabImage;
	private Context context;

	public MButton(Context context) {
		super(context);
		// The context must be stored before createLayout, which inflates with it.
		this.context = context;
		createLayout();
	}

	public MButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		createLayout();
		final TypedArray typedArray = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.MButton, 0, 0);
		try {
			set(typedArray.getResourceId(R.styleable.MButton_image, 0),
					typedArray.getBoolean(R.styleable.MButton_selected, false));
		} finally {
			typedArray.recycle();
		}

	}

	public MButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		createLayout();
		final TypedArray typedArray = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.MButton, 0, 0);
		try {
			set(typedArray.getResourceId(R.styleable.MButton_image, 0),
					typedArray.getBoolean(R.styleable.MButton_selected, false));
		} finally {
			typedArray.recycle();
		}

	}

	private void createLayout() {
		// Inflated with no parent, so the root view's XML layout params are not applied; the view
		// is then added as the only child.
		View v = LayoutInflater.from(context).inflate(R.layout.tab, null);
		tabImage = (ImageView) v.findViewById(R.id.imageView1);
		tabSelected = v.findViewById(R.id.selected);
		addView(v);
	}

	public void setImage(int image) {
		tabImage.setImageResource(image);
	}

	public ImageView getTabImage() {
		return tabImage;
	}

	public void set(int imageRes, boolean selected) {
		this.setVisibility(View.VISIBLE);
		// A resource id of 0, which is what an absent image attribute yields, keeps the current
		// image.
		if (imageRes != 0)
			tabImage.setImageResource(imageRes);
		if (selected)
			tabSelected.setVisibility(View.VISIBLE);
		else
			tabSelected.setVisibility(View.GONE);
	}

	/**
	 * Unlike set, a resource of 0 leaves both the image and the indicator unchanged, and a
	 * non-zero one also shows the indicator.
	 */
	public void setImageWithBackground(int imageRes) {
		this.setVisibility(View.VISIBLE);
		if (imageRes != 0) {
			tabImage.setImageResource(imageRes);
			tabSelected.setVisibility(View.VISIBLE);
		}
	}

	public void setActive() {
		tabSelected.setVisibility(View.VISIBLE);
	}

	public void setInactive() {
		tabSelected.setVisibility(View.GONE);
	}

	public void setWidthToMax() {
		// The params are changed in place, so the new width applies when the view is next laid
		// out.
		tabImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
	}
}
