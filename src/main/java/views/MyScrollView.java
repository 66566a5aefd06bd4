/*
 * Extends ScrollView so that a listener set through setInterface hears one of four events on each
 * scroll change: top reached, bottom reached, scrolling up or scrolling down. Nothing is reported
 * while the listener is null.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports to its listener which way the user scrolls and when the top or the
 * bottom of the content is reached.
 */
public class MyScrollView extends ScrollView {

    public interface IScrollView {
        void onUpScroll();

        void onTopReached();

        void onDownScroll();

        void onBottomReached();
    }

    private IScrollView listener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInterface(IScrollView listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null)
            return;

        // The checks run in priority order, so at most one event fires per change, and reaching
        // the top wins over direction. The bottom test uses the first child's bottom edge: for
        // example, t=900, height 600 and child bottom 1500 give 1500 >= 1500, so onBottomReached
        // fires. An unchanged t away from both edges reports nothing.
        if (t <= 0)
            listener.onTopReached();
        else if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getBottom())
            listener.onBottomReached();
        else if (t < oldt)
            listener.onUpScroll();
        else if (t > oldt)
            listener.onDownScroll();
    }
}
