/*
 * An image button that holds one of three states (0 on, 1 off, 2 mix), shows a per-state image
 * resource and exposes the state to drawable selectors as a custom attribute. A click only flips
 * between on and off, then updates the image, calls the listener and runs the normal click.
 */
package views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import net.midalor.evaristo.R;

public class ThreeStateButton extends ImageButton {

	private final static int[] STATE_ON = { R.attr.state_on };

	private final static int[] STATE_OFF = { R.attr.state_off };

	private final static int[] STATE_MIX = { R.attr.state_mix };

	private OnStateChangeListener _onStateChangeListener;

	public interface OnStateChangeListener {
		void onStateChange();
	}

	/**
	 * Starts at 0, so a new button counts as on.
	 */
	int state = 0;

	int stateOnResId;
	int stateOffResId;
	int stateMixResId;

	public ThreeStateButton(Context context) {
		super(context);
	}

	public ThreeStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThreeStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Asks the parent for room beyond the caller's extra slots, since mergeDrawableStates
		// writes into that spare space; only one of the three is used.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
		if (state == 0) {
			mergeDrawableStates(drawableState, STATE_ON);
		} else if (state == 1) {
			mergeDrawableStates(drawableState, STATE_OFF);
		} else if (state == 2) {
			mergeDrawableStates(drawableState, STATE_MIX);
		}

		return drawableState;
	}

	@Override
	public boolean performClick() {
		// The state and image change before the listener runs, so getState() inside
		// onStateChange() already returns the new state.
		nextState();
		setIcon();

		if(_onStateChangeListener!=null){
			_onStateChangeListener.onStateChange();
		}

		return super.performClick();
	}

	// A click only toggles between on and off; mix is set through setMix().
	private void nextState() {
		state++;

		if (state > 1) {
			state = 0;
		}
	}

	/**
	 * Only stores the ids; the shown image changes at the next state change.
	 */
	public void setStateIcons(int on, int off, int mix) {
		stateOnResId = on;
		stateOffResId = off;
		stateMixResId = mix;
	}

	private void setIcon() {
		switch (state) {
		case 0:
			// An id of 0 means no icon was given for this state, so the current image stays.
			if (stateOnResId != 0)
				setImageResource(stateOnResId);
			break;

		case 1:
			if (stateOffResId != 0)
				setImageResource(stateOffResId);
			break;

		case 2:
			if (stateMixResId != 0)
				setImageResource(stateMixResId);
			break;
		}
		// Makes the view call onCreateDrawableState again, so selectors match the new state.
		refreshDrawableState();
	}

	/**
	 * Unlike a click, these setters never call the state-change listener.
	 */
	public void setOn() {
		state = 0;
		setIcon();
	}

	public void setOff() {
		state = 1;
		setIcon();
	}

	public void setMix() {
		state = 2;
		setIcon();
	}

	public int getState() {
		return state;
	}

	public boolean isOn() {
		return state == 0;
	}

	public boolean isOff() {
		return state == 1;
	}

	public boolean isMix() {
		return state == 2;
	}
	
	public void setOnStateChangeListener(OnStateChangeListener listener){
		_onStateChangeListener = listener;
	}
}
