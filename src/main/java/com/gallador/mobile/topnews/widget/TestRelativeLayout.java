package com.gallador.mobile.topnews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The splash screen's ad container: the splash ad SDK draws its ad into it.
 */
public class TestRelativeLayout extends RelativeLayout {

	public TestRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
