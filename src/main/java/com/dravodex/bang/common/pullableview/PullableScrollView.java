/*
 * Lets PullToRefreshLayout pull a ScrollView at its edges. It also forwards every scroll change to
 * an optional listener after the framework has handled the scroll.
 */
package com.dravodex.bang.common.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.dravodex.bang.common.listener.ScrollViewListener;

/**
 * ScrollView for PullToRefreshLayout: pulls down at its top, up at its bottom, each while allowed;
 * reports its scrolling to a ScrollViewListener.
 */
public class PullableScrollView extends ScrollView implements Pullable {
    private boolean pullDown = true;
    private boolean pullUp = true;
    private ScrollViewListener scrollViewListener;

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean canPullDown() {
        return pullDown && getScrollY() <= 0;
    }

    @Override
    public boolean canPullUp() {
        // Counts as the bottom once the scroll reaches the child's height minus the view's height.
        // A 1500 px child in a 1000 px view is at the end from scrollY 500. A child shorter than
        // the view gives a negative limit, so pulling up is allowed at once; having no child also
        // allows it.
        View child = getChildAt(0);
        return pullUp && (child == null || getScrollY() >= child.getHeight() - getHeight());
    }

    @Override
    public void setPullDown(boolean canPullDown) {
        pullDown = canPullDown;
    }

    @Override
    public void setPullUp(boolean canPullUp) {
        pullUp = canPullUp;
    }
}
