/*
 * Contract for a detector that consumes touch events, reports whether scaling, and notifies a
 * listener.
 */
package com.zx.vlearning.components.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);
	
}
