package net.midalor.evaristo;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Base of the main content fragments: they fade in and out when swapped in the content frame.
 * A transaction's own custom animation, when set, is used instead.
 */
public class MainFragmentsAnimations extends Fragment {

    public MainFragmentsAnimations() {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0 && getActivity() != null)
            return AnimationUtils.loadAnimation(getActivity(), enter ? android.R.anim.fade_in : android.R.anim.fade_out);
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
