/*
 * Takes touch events, reports whether a scale is in progress, and forwards gestures to one
 * listener.
 */
package www.haimeng.com.greedyghost.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean isScaling();

	boolean onTouchEvent(MotionEvent ev);

	void setOnGestureListener(OnGestureListener listener);
}
