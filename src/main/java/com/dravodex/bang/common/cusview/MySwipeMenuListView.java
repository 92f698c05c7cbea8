package com.dravodex.bang.common.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of swipe-menu rows (its menus are the swipeMenuView package's SwipeMenu, filled by a
 * SwipeMenuCreator); it takes the full height of its rows, for use inside a ScrollView.
 * Its one caller gives it no menu creator and deletes rows by long press.
 */
public class MySwipeMenuListView extends ListView {

    public MySwipeMenuListView(Context context) {
        super(context);
    }

    public MySwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
