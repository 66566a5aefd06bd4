package images;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales an image down to the given width, keeping its aspect ratio.
 */
public class ResizeTransformation implements Transformation {

	private int width;

	public ResizeTransformation(int width) {
		this.width = width;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		// BitmapUtils.resize recycles the source when it returns a new bitmap, as Picasso expects.
		return BitmapUtils.resize(source, width);
	}

	@Override
	public String key() {
		return "resize(" + width + ")";
	}
}
