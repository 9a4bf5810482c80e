/*
 * Contract for a detector that consumes touch events and reports gestures to an OnGestureListener.
 */
package com.gallador.mobile.topnews.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent ev);

	boolean isScaling();

	void setOnGestureListener(OnGestureListener onGestureListener);
}
