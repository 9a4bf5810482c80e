package com.gallador.mobile.topnews.ui.dialog;

import com.gallador.mobile.topnews.ui.dialog.effects.BaseEffects;
import com.gallador.mobile.topnews.ui.dialog.effects.SlideBottom;

/**
 * The entrance effects a dialog can play on its view.
 */
public enum Effectstype {
	SlideBottom {
		@Override
		public BaseEffects getAnimator() {
			return new SlideBottom();
		}
	};

	/**
	 * A new effect each call, so each dialog sets its own duration.
	 */
	public abstract BaseEffects getAnimator();
}
