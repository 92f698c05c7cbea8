/*
 * Handles touches in dispatchTouchEvent to move all its children by offset, which is half the
 * finger travel. On release it either settles into refreshing or loading, or springs back. State
 * goes from INIT to REFRESHING or LOADING on release, to DONE when the matching refreshFinish or
 * loadmoreFinish arrives, and back to INIT 800 ms later; a pull starts only in INIT. Whether a
 * pull may begin is asked of the Pullable views through the recursive can() check. setOffset moves
 * the views and updates the visibility and prompt text of the head and foot.
 */
package com.dravodex.bang.common.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局。
 * The content (a Pullable view, possibly holding further Pullable views) is the child given in the
 * layout; the layout adds its own head and foot text above and below it. A pull is allowed only
 * when every visible Pullable under the layout agrees. On release past the head (foot) height the
 * listener's onRefresh (onLoadMore) runs once; refreshFinish / loadmoreFinish close it again.
 */
public class PullToRefreshLayout extends FrameLayout {

    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int INIT = 0, REFRESHING = 1, LOADING = 2, DONE = 3;

    private final TextView head, foot;
    private final int barHeight;
    private OnRefreshListener listener;
    private boolean canLoadMore = true;
    private int state = INIT;
    /** How far the content is pulled: > 0 down, < 0 up. */
    private float offset;
    private float downY, lastY;
    private boolean pulling;
    private final int touchSlop;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Head and foot are 50 dp tall. At density 2 that is 100 px, which is also the offset
        // needed on release to trigger a refresh or a load.
        barHeight = (int) (50 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        head = bar(context, Gravity.TOP);
        foot = bar(context, Gravity.BOTTOM);
    }

    private TextView bar(Context context, int gravity) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setVisibility(INVISIBLE);
        addView(tv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, gravity));
        return tv;
    }

    /**
     * @param canLoadMore whether pulling up loads more (the content view may still refuse it)
     */
    public void setOnRefreshListener(OnRefreshListener listener, boolean canLoadMore) {
        this.listener = listener;
        this.canLoadMore = canLoadMore;
    }

    /** Ends a refresh; result SUCCEED (0) or FAIL. */
    public void refreshFinish(int result) {
        finish(REFRESHING, head, result == SUCCEED ? "刷新成功" : "刷新失败");
    }

    /** Ends a load-more; result SUCCEED (0) or FAIL. */
    public void loadmoreFinish(int result) {
        finish(LOADING, foot, result == SUCCEED ? "加载成功" : "加载失败");
    }

    private void finish(int from, TextView bar, String text) {
        // A finish for the other action, or a second finish, is ignored. For example,
        // loadmoreFinish during a refresh leaves the refresh running.
        if (state != from) {
            return;
        }
        state = DONE;
        bar.setText(text);
        // The result text stays visible for 800 ms before the content slides back. No pull can
        // start meanwhile, because state is DONE.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = INIT;
                setOffset(0);
            }
        }, 800);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // No pull starts while refreshing, loading or showing a result. Before a pull has
                // begun, movement within the touch slop of the down point is left to the children.
                if (state != INIT || !pulling && Math.abs(lastY - downY) < touchSlop) {
                    break;
                }
                // From rest, a pull only begins in a direction the Pullables allow. Pulling down
                // needs every visible Pullable to allow it; pulling up also needs canLoadMore.
                // When can() returns -1 (no visible Pullable), no pull starts.
                if (offset == 0 && !(dy > 0 && can(this, true) == 1)
                        && !(dy < 0 && canLoadMore && can(this, false) == 1)) {
                    break;
                }
                // resistance: the content follows the finger at half speed, never past zero
                float next = offset + dy / 2;
                // Clamping keeps a pull from crossing zero. At offset 30, a move of dy = -80 gives
                // next = -10, which is clamped to 0. Reversing a pull-down therefore never turns
                // into a pull-up without a fresh can() check.
                setOffset(offset > 0 ? Math.max(0, next) : offset < 0 ? Math.min(0, next) : next);
                // On the first pulling move, the children receive a copy of the event as
                // ACTION_CANCEL. They drop their own press or scroll, and the layout keeps the
                // rest of the gesture.
                if (!pulling) {
                    pulling = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Only a real lift of the finger may trigger a refresh or load; a cancelled
                    // gesture just springs back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        release();
                    } else {
                        setOffset(0);
                    }
                    return true;
                }
                break;
        }
        // While pulling, events are consumed here and never reach the children.
        return pulling || super.dispatchTouchEvent(ev);
    }

    private void release() {
        // Example: with barHeight 100, releasing at offset 130 holds the content at 100 and starts
        // a refresh; releasing at 60 springs back to 0.
        if (offset >= barHeight) {
            state = REFRESHING;
            setOffset(barHeight);
            head.setText("正在刷新...");
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else if (-offset >= barHeight) {
            state = LOADING;
            setOffset(-barHeight);
            foot.setText("正在加载...");
            if (listener != null) {
                listener.onLoadMore(this);
            }
        } else {
            setOffset(0);
        }
    }

    private void setOffset(float value) {
        offset = value;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // At offset 0, the head and foot sit one barHeight outside their edges and slide in
            // with the content. At offset barHeight, the head is fully shown.
            child.setTranslationY(child == head ? offset - barHeight : child == foot ? offset + barHeight : offset);
        }
        head.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        foot.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        // Prompt text changes only in INIT, so the in-progress and result texts are not
        // overwritten while the bar stays open.
        if (state == INIT) {
            head.setText(offset >= barHeight ? "释放立即刷新" : "下拉刷新");
            foot.setText(-offset >= barHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    /** -1: no visible Pullable under v; 0: one of them refuses; 1: all allow the pull. */
    private int can(View v, boolean down) {
        // Head and foot are skipped so they never count. An invisible view drops its whole subtree
        // from the check.
        if (v.getVisibility() != VISIBLE || v == head || v == foot) {
            return -1;
        }
        int result = -1;
        if (v instanceof Pullable) {
            Pullable p = (Pullable) v;
            if (!(down ? p.canPullDown() : p.canPullUp())) {
                return 0;
            }
            result = 1;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                int c = can(group.getChildAt(i), down);
                if (c == 0) {
                    return 0;
                }
                // max merges the results: a subtree with no Pullable (-1) does not lower a sibling
                // that allows the pull (1). Any refusal has already returned 0.
                result = Math.max(result, c);
            }
        }
        return result;
    }

    public interface OnRefreshListener {
        /** 下拉刷新 */
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        /** 上拉加载更多 */
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
