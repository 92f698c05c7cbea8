/*
 * Tells PullToRefreshLayout whether a grid may be pulled. It combines its own on/off switches with
 * the edge checks it borrows from PullableListView.
 */
package com.dravodex.bang.common.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for PullToRefreshLayout: pulls down at its top, up at its bottom, each while allowed.
 */
public class PullableGridView extends GridView implements Pullable {
    /**
     * Both switches start on. setPullUp(false) stops load-more from this grid even when it is
     * scrolled to the end.
     */
    private boolean pullDown = true;
    private boolean pullUp = true;

    public PullableGridView(Context context) {
        super(context);
    }

    public PullableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return pullDown && PullableListView.atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return pullUp && PullableListView.atBottom(this);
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
