/*
 * Reports soft-keyboard height changes to a listener. It watches every global layout of the decor
 * view and compares the view's height with the bottom of the visible window frame. Callbacks come
 * only when that difference changes.
 */
package com.dravodex.bang.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the visible part of the window.
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Held per registration; starting at -1 makes the first layout always report.
            int previousKeyboardHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                // The part of the decor view hidden below the visible frame, which is the keyboard
                // plus anything else that covers the bottom.
                int keyboardHeight = decorView.getHeight() - rect.bottom;
                if (previousKeyboardHeight != keyboardHeight) {
                    previousKeyboardHeight = keyboardHeight;
                    // Counted as visible above a quarter of the view's height: with a 2000px view
                    // and a frame bottom at 1200, 800 > 500 gives true, while a small bottom bar
                    // stays false.
                    listener.onSoftKeyBoardChange(keyboardHeight, keyboardHeight > decorView.getHeight() / 4);
                }
            }
        });
    }
}
