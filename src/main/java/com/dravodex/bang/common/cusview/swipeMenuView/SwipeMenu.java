package com.dravodex.bang.common.cusview.swipeMenuView;

/**
 * The menu that a SwipeMenuCreator fills for a row of MySwipeMenuListView. The code names it only
 * as SwipeMenuCreator's parameter type (no creator is set and no item is added anywhere), so it
 * has no members yet.
 */
public class SwipeMenu {
}
