/*
 * Single callback used to fill a SwipeMenu with its items.
 */
package com.dravodex.bang.common.cusview.swipeMenuView;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
