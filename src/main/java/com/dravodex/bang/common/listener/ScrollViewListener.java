/*
 * Callback that receives a ScrollView with its new and previous scroll offsets.
 */
package com.dravodex.bang.common.listener;

import android.widget.ScrollView;

public interface ScrollViewListener {

    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
