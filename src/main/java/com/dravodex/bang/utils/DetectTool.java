/*
 * Reads the screen size in pixels by filling display metrics from the activity's default display.
 */
package com.dravodex.bang.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕分辨率
 */
public class DetectTool {

    /** Screen width in pixels. */
    public static int getResolutionX(Activity activity) {
        return metrics(activity).widthPixels;
    }

    /** Screen height in pixels. */
    public static int getResolutionY(Activity activity) {
        return metrics(activity).heightPixels;
    }

    /**
     * A new DisplayMetrics is filled on each call, so every call reads the display's current
     * state.
     */
    private static DisplayMetrics metrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
