package com.dravodex.bang.common.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout: pulls down at its top, up at its bottom, each while allowed.
 */
public class PullableListView extends ListView implements Pullable {
    private boolean pullDown = true;
    private boolean pullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return pullDown && atTop(this);
    }

    @Override
    public boolean canPullUp() {
        return pullUp && atBottom(this);
    }

    @Override
    public void setPullDown(boolean canPullDown) {
        pullDown = canPullDown;
    }

    @Override
    public void setPullUp(boolean canPullUp) {
        pullUp = canPullUp;
    }

    /** The first item is fully shown (or there is none). */
    static boolean atTop(AbsListView v) {
        View first = v.getChildAt(0);
        return v.getCount() == 0 || first == null
                || v.getFirstVisiblePosition() == 0 && first.getTop() >= v.getPaddingTop();
    }

    /** The last item is fully shown (or there is none). */
    static boolean atBottom(AbsListView v) {
        View last = v.getChildAt(v.getChildCount() - 1);
        return v.getCount() == 0 || last == null
                || v.getLastVisiblePosition() == v.getCount() - 1
                && last.getBottom() <= v.getHeight() - v.getPaddingBottom();
    }
}
