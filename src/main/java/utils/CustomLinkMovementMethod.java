/*
 * LinkMovementMethod that reports a tap either as a link click (opened in the in-app browser by
 * default) or as a tap on the text outside any link (nothing by default); subclasses override both.
 */
package utils;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import ralleria.CommonAdapter;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    protected Context context;

    public CustomLinkMovementMethod(Context context) {
        this.context = context;
    }

    /**
     * Unlike LinkMovementMethod.getInstance, this returns a new object on every call, because each
     * one holds its own context.
     */
    public static CustomLinkMovementMethod getInstance(Context context) {
        return new CustomLinkMovementMethod(context);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only the finger-up event is handled here; down and move go to the parent, which keeps
        // its usual selection and scrolling.
        if (event.getAction() != MotionEvent.ACTION_UP)
            return super.onTouchEvent(widget, buffer, event);

        // Converts the touch point to layout coordinates by taking off the padding and adding the
        // scroll, e.g. a tap at x=50 with 10 px left padding and no scroll gives x=40.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // Finds the line from y and then the character offset on that line from x; the span lookup
        // below uses this one offset.
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

        ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
        // When several spans cover the offset, only the first is used: a URL span goes to
        // onLinkClick, and any other clickable span runs its own onClick.
        if (links.length == 0) {
            onTextViewClick();
        } else if (links[0] instanceof URLSpan) {
            onLinkClick(((URLSpan) links[0]).getURL());
        } else {
            links[0].onClick(widget);
        }
        // Returns true for every up event, including taps outside links, so the event is consumed
        // here.
        return true;
    }

    public void onTextViewClick() {
    }

    public void onLinkClick(String url) {
        CommonAdapter.openInMeshWeb(context, url);
    }
}
