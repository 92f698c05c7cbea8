/*
 * Turns a sideways drag on a row into a swipe. down records the touched row, startsSliding decides
 * when a drag is horizontal enough, and either the intercept path or the touch path can start the
 * slide. The row moves only through its translation; on release it is reset, and removal is left
 * to the listener.
 */
package com.dravodex.bang.common.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 滑动删除的ListView: a row dragged sideways follows the finger; let go past a third of the width
 * and the RemoveListener is asked to remove it (the row itself springs back, the adapter's data
 * decides whether it goes).
 */
public class SlideCutListView extends ListView {
    private final int touchSlop;
    private RemoveListener removeListener;
    private float downX, downY;
    /**
     * Adapter position under the finger at the last down, or INVALID_POSITION when the finger
     * landed off any row.
     */
    private int slidePosition = INVALID_POSITION;
    private View slideItem;
    private boolean sliding;

    public SlideCutListView(Context context) {
        this(context, null);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        sliding = false;
        slidePosition = pointToPosition((int) downX, (int) downY);
        // getChildAt counts from the first visible row, so the position is shifted by it.
        slideItem = slidePosition == INVALID_POSITION ? null : getChildAt(slidePosition - getFirstVisiblePosition());
    }

    private boolean startsSliding(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // With no listener or no row there is no slide at all. Otherwise the finger must pass the
        // touch slop and move more across than along.
        return slideItem != null && removeListener != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !sliding && startsSliding(ev)) {
            sliding = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!sliding && startsSliding(ev)) {
                    sliding = true;
                    // A synthetic cancel makes the list drop its own press, click and scroll
                    // tracking before the row follows the finger.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (sliding) {
                    slideItem.setTranslationX(ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    float dx = ev.getX() - downX;
                    slideItem.setTranslationX(0);
                    // Removal needs a release past a third of the width: a width of 900 gives a
                    // threshold of 300, and dx = -350 reports LEFT for slidePosition. A cancel
                    // never removes.
                    if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                        removeListener.removeItem(dx > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT, slidePosition);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }
}
