/*
 * Callbacks a gesture detector invokes with drag offsets, fling start and velocity, and a scale
 * factor with its focus point.
 */
package com.gallador.mobile.topnews.photoview.gestures;

public interface OnGestureListener {
	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);
}
