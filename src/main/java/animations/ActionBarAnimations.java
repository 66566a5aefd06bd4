package animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the pages' action and navigation bars in and out, and expands or collapses a frame's
 * height.
 */
public class ActionBarAnimations {

    /**
     * Where the bar sits: DOWN is a bottom bar, which hides by sliding down out of view.
     */
    public enum AnimationType {
        DOWN
    }

    private static final int DURATION = 250;

    /**
     * Makes the bar VISIBLE, sliding it in from its edge.
     */
    public static void show(View v, AnimationType type) {
        v.clearAnimation();
        v.setVisibility(View.VISIBLE);
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(DURATION);
        v.startAnimation(in);
    }

    /**
     * Slides the bar out past its edge and then makes it GONE.
     */
    public static void hide(final View v, AnimationType type) {
        if (v.getAnimation() != null && !v.getAnimation().hasEnded())
            return;
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
        out.setDuration(DURATION);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(out);
    }

    /**
     * Grows the view from no height to its content height (expand), or shrinks it to no height
     * and makes it GONE.
     */
    public static void expandTest(final View v, final boolean expand) {
        final int target;
        if (expand) {
            v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            target = v.getMeasuredHeight();
            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);
        } else {
            target = v.getHeight();
            if (target == 0) {
                v.setVisibility(View.GONE);
                return;
            }
        }

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.getLayoutParams().height = expand ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
                    if (!expand)
                        v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = (int) (target * (expand ? interpolatedTime : 1 - interpolatedTime));
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(DURATION);
        v.startAnimation(a);
    }
}
