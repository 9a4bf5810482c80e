package com.gallador.mobile.topnews.ui.dialog.effects;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Slides the view up from half a screen below its place while it fades in.
 */
public class SlideBottom extends BaseEffects {

	@Override
	protected Animator[] createAnimators(View view) {
		float distance = view.getResources().getDisplayMetrics().heightPixels / 2f;
		return new Animator[] {
				ObjectAnimator.ofFloat(view, "translationY", distance, 0),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1) };
	}
}
