/*
 * List adapter base whose per-position swipe switch defaults to enabled; subclasses override it to
 * block rows.
 */
package com.dravodex.bang.common.cusview.swipeMenuView;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    /**
     * 返回指定位置的item是否可以进行滑动操作
     *
     * @param position
     * @return
     */
    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
