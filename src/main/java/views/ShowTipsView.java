/*
 * Shows a full-window hint over an activity. The Builder writes the fields, then show() checks the
 * one-time flag and posts a delayed task. That task runs build(), which measures the target and
 * lays out the text block, then attaches this view to the window's decor view and records the
 * flag. onDraw paints the dark layer and the ring from the cx, cy and radius that build() set.
 * Tapping the overlay or the OK button detaches the view again.
 */
package views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A one-time hint: darkens the screen except for a circle around the target view and explains it
 * with a title and a description. A tap dismisses it. With displayOneTime(id) it is shown once per
 * id, remembered in SharedPreferences.
 */
public class ShowTipsView extends RelativeLayout {

    /**
     * Name of the private preferences file that holds one "displayed_<id>" boolean per hint id.
     */
    private static final String PREFS = "showtips";

    private View target;
    private String title;
    private String description;
    /**
     * -1 means no one-time id: the hint then shows on every show() call and no flag is written.
     */
    private int displayOneTimeId = -1;
    private int delay;

    /**
     * Circle centre and radius in window coordinates. build() sets them before the view is
     * attached, and onDraw reads them.
     */
    private float cx, cy, radius;
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShowTipsView(Context context) {
        super(context);
        // A RelativeLayout skips onDraw by default, so drawing is switched on for the overlay.
        // Being clickable lets the view take taps instead of passing them to the screen beneath.
        setWillNotDraw(false);
        setClickable(true);
        overlayPaint.setColor(0xCC000000);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(dp(2));
    }

    /**
     * Shows the hint on the activity after the delay, unless its id was already shown.
     */
    public void show(final Activity activity) {
        // The flag is read here, before the delay, but written only after the view is attached. A
        // hint dropped because the activity was finishing is therefore not marked as shown.
        if (displayOneTimeId != -1 && isDisplayed(activity, displayOneTimeId))
            return;

        // new Handler() binds to the calling thread's looper, so show() must be called from a
        // looper thread, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips a finishing activity, and also a second show() whose earlier post has
                // already attached this view.
                if (activity.isFinishing() || getParent() != null)
                    return;
                build(activity);
                ((ViewGroup) activity.getWindow().getDecorView()).addView(ShowTipsView.this,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (displayOneTimeId != -1)
                    setDisplayed(activity, displayOneTimeId);
            }
        }, delay);
    }

    private void build(Activity activity) {
        int[] location = new int[2];
        // Needs setTarget to have been called and the target to be laid out. location is the
        // target's top-left corner, so the centre adds half its size: left 100 and width 80 give
        // cx = 140.
        target.getLocationInWindow(location);
        cx = location[0] + target.getWidth() / 2f;
        cy = location[1] + target.getHeight() / 2f;
        // The hole spans half the larger side plus 12dp: an 80x40 target gives a radius of 40 +
        // 12dp.
        radius = Math.max(target.getWidth(), target.getHeight()) / 2f + dp(12);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) dp(24);
        texts.setPadding(padding, 0, padding, 0);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        texts.addView(titleView);

        TextView descriptionView = new TextView(activity);
        descriptionView.setText(description);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        descriptionView.setGravity(Gravity.CENTER);
        texts.addView(descriptionView);

        Button ok = new Button(activity);
        ok.setText("OK");
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        okParams.topMargin = (int) dp(16);
        texts.addView(ok, okParams);

        // The text goes below the circle when the target is in the upper half, else above it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int screenHeight = activity.getWindow().getDecorView().getHeight();
        // The decor view's height serves as the screen height. A centre in the upper half puts the
        // text block 16dp below the circle's lower edge.
        if (cy < screenHeight / 2f) {
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = (int) (cy + radius + dp(16));
        } else {
            params.addRule(ALIGN_PARENT_BOTTOM);
            // The margin is the distance from the screen bottom to the circle's top edge, plus
            // 16dp. For example, height 1900, cy 1500, radius 60 and 16dp = 32 give 1900 - 1500 +
            // 60 + 32 = 492.
            params.bottomMargin = (int) (screenHeight - cy + radius + dp(16));
        }
        addView(texts, params);

        // A tap anywhere on the overlay dismisses the hint, not only a tap on OK.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Detaches from whatever parent holds the view; a second call does nothing.
     */
    private void dismiss() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path overlay = new Path();
        // INVERSE_WINDING fills everything outside the circle, so the target shows through the
        // hole. The ring is then stroked on the same circle, and the children are drawn last, on
        // top.
        overlay.setFillType(Path.FillType.INVERSE_WINDING);
        overlay.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawPath(overlay, overlayPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        super.onDraw(canvas);
    }

    private float dp(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * An id that was never recorded reads as false, so the hint shows.
     */
    private static boolean isDisplayed(Context context, int id) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("displayed_" + id, false);
    }

    private static void setDisplayed(Context context, int id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean("displayed_" + id, true);
        // apply() stores the change in memory at once and writes it to disk in the background.
        editor.apply();
    }

    /**
     * Writes straight into the one ShowTipsView made by its constructor. build() returns that same
     * instance every time, and show() is still needed to display it.
     */
    public static class Builder {
        private final ShowTipsView view;

        public Builder(Activity activity) {
            view = new ShowTipsView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setTitle(String title) {
            view.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            view.description = description;
            return this;
        }

        public Builder displayOneTime(int id) {
            view.displayOneTimeId = id;
            return this;
        }

        public Builder setDelay(int delay) {
            view.delay = delay;
            return this;
        }

        public ShowTipsView build() {
            return view;
        }
    }
}
