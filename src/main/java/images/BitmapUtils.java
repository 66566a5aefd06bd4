/*
 * Shrinks a bitmap to a requested width with the same aspect ratio by drawing it through a scaling
 * matrix onto a new ARGB_8888 bitmap; a width at or above the current one returns the input
 * unchanged.
 */
package images;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

public class BitmapUtils {

	public static Bitmap resize(Bitmap bm, int newWidth) {
		
		
		int width = bm.getWidth();
		if (newWidth < width) {
			double ratio = (double)bm.getHeight()/(double)bm.getWidth();
			// For 1000x500 and newWidth 400, ratio 0.5 gives height 200, and both scales come out
			// at 0.4.
			int height = (int) (newWidth*ratio);
			Bitmap output = Bitmap.createBitmap(newWidth, height, Bitmap.Config.ARGB_8888);
			float scaleX = newWidth / (float) width;
			float scaleY = height / (float) bm.getHeight();
			
			// scale around the center of the output
			float pivotX = newWidth / 2f;
			float pivotY = height / 2f;
			
			Log.d("FRED", "X/Y: " + scaleX+"/"+scaleY);
			
			
			Matrix scaleMatrix = new Matrix();
			
			scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

			Canvas canvas = new Canvas(output);
			canvas.setMatrix(scaleMatrix);
			// Centred on the pivot (200,100), the source spans x from -300 to 700, which scaling
			// by 0.4 about the pivot maps onto 0 to 400.
			canvas.drawBitmap(bm, pivotX-(bm.getWidth()/2), pivotY-(bm.getHeight()/2),
					new Paint(Paint.FILTER_BITMAP_FLAG));
			
			// check to see if bitmap has updated. 
			if (output != bm) {
			    // The input is recycled whenever a resize happens, so callers must use only the
			    // returned bitmap afterwards.
			    bm.recycle();
			}
			
			return output;
		} else {
			return bm;
		}
	}
}
