/*
 * Subclasses WebView only to supply the three standard view constructors, each passing straight to
 * WebView's own, so it can be inflated from layouts; it adds no behaviour.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the article pages (rss_pager_fragment).
 */
public class ScrollWebView extends WebView {

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
