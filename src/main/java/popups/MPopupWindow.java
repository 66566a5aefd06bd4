/*
 * A two-item popup menu anchored above and to the left of a target view. The constructor inflates
 * and pre-measures the content so that show() can position the popup before it has been laid out.
 * Each item reports to an optional callback and then dismisses the popup. show() places the popup
 * using the measured size. If that would run past the left edge, it also registers a one-shot
 * layout listener that re-shows the popup using its laid-out width and height.
 */
package popups;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.midalor.evaristo.R;

import utils.ViewUtils;

public class MPopupWindow extends PopupWindow {

    View target;
    LinearLayout options;
    Context context;
    View parent;
    /**
     * May be null; clicks then only dismiss the popup. Clicks read this field when they happen, so
     * it can be set after construction.
     */
    MPopupInterface callback;

    public MPopupWindow(final Context context, View parent, View target) {
        super(context);
        this.target = target;
        this.parent = parent;
        this.context = context;
        options = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.option_popup_window, null);
        // The same spec is used for both dimensions, so that getMeasuredWidth and
        // getMeasuredHeight hold values before the first show.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.AT_MOST);
        options.measure(widthMeasureSpec, widthMeasureSpec);
        options.requestLayout();
        setContentView(options);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimationPopup);

        TextView logout = (TextView) options.findViewById(R.id.item1);
        TextView feedback = (TextView) options.findViewById(R.id.item2);
        // item1 reports onLogout and item2 reports onGiveFeedback; the dismiss after each callback
        // closes the menu either way.
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onLogout();
                dismiss();
            }
        });
        feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onGiveFeedback();
                dismiss();
            }
        });
    }

    public void show() {
        options.getMeasuredWidth();
        // When the popup would not fit left of the target with a 10 px margin, it is shown again
        // once, after its first layout, using the real width and height.
        if (ViewUtils.locateView(target).left - options.getMeasuredWidth() - 10 <= 0) {
            options.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so later layouts do not dismiss and
                    // re-show the popup again.
                    options.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    MPopupWindow.this.dismiss();
                    // x is the target's left minus the popup width plus half the pixels50
                    // dimension, and y is the target's top minus the popup height. For a target at
                    // left 300 and top 500 with a 200 by 120 popup, x is 100 plus that half and y
                    // is 380.
                    MPopupWindow.this.showAtLocation(parent, Gravity.TOP | Gravity.LEFT,
                            ViewUtils.locateView(target).left - options.getWidth()+context.getResources().getDimensionPixelSize(R.dimen.pixels50)/2,
                            ViewUtils.locateView(target).top - options.getHeight());
                }
            });
        }
        // This first placement uses the pre-measured size, which can differ from the final
        // laid-out size.
        showAtLocation(parent, Gravity.TOP | Gravity.LEFT, ViewUtils.locateView(target).left - options.getMeasuredWidth()+context.getResources().getDimensionPixelSize(R.dimen.pixels50)/2,
                ViewUtils.locateView(target).top - options.getMeasuredHeight());
        // The content is re-measured after showing, so the measured values read by the next show()
        // are current.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.AT_MOST);
        options.measure(widthMeasureSpec, widthMeasureSpec);
    }

    public interface MPopupInterface {
        void onSettings();

        void onGiveFeedback();

        void onLogout();
    }

    public void setCallback(MPopupInterface callback) {
        this.callback = callback;
    }
}
