/*
 * A list reports a tapped entry's name, id and row position to its host through this callback.
 */
package com.dravodex.bang.listener;

/**
 * 地址选择列表的点击回调
 */
public interface OnCitySelectItemClickListener {

    void onItemClick(String name, String id, int position);
}
