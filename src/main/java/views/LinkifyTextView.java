package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The message TextView of the timeline cards. Setting a link movement method makes a TextView
 * focusable, which would take the list row's focus and clicks; this one never claims focus, so
 * its links work and the row still behaves as a row.
 */
public class LinkifyTextView extends TextView {

    public LinkifyTextView(Context context) {
        super(context);
    }

    public LinkifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkifyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean hasFocusable() {
        return false;
    }
}
