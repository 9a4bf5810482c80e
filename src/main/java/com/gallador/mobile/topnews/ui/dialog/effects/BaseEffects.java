package com.gallador.mobile.topnews.ui.dialog.effects;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * An entrance effect: start(view) plays the subclass's animators on the view together, over the
 * set duration.
 */
public abstract class BaseEffects {
	private long mDuration = 700;

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public void start(View view) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(createAnimators(view));
		set.setDuration(mDuration);
		set.start();
	}

	protected abstract Animator[] createAnimators(View view);
}
