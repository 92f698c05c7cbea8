/*
 * Contract for a touch-event detector that reports its scaling state and forwards recognized
 * gestures to a listener.
 */
package com.dravodex.bang.common.cusview.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public abstract boolean isScaling();

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void setOnGestureListener(OnGestureListener listener);
}
