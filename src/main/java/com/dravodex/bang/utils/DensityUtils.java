/*
 * Converts whole dp to pixels with the same round-to-nearest step as DensityUtil.dip2px.
 */
package com.dravodex.bang.utils;

import android.content.Context;

/**
 * dp to pixels.
 */
public class DensityUtils {

    public static int dp2px(Context context, int dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
