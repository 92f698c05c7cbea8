/*
 * Checks that PullToRefreshLayout calls onRefresh once per pull down and onLoadMore once per pull
 * up. Neither fires again while the previous one is still running. setUp wraps a three-item
 * PullableListView in the layout and counts the calls in refreshes and loads, and drag sends one
 * touch gesture at x 100. refreshFinish or loadmoreFinish, followed by a second of idling, comes
 * before the next pull of the same kind.
 */
package com.dravodex.bang.common.pullableview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {
    private PullToRefreshLayout layout;
    private PullableListView list;
    private int refreshes, loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new PullToRefreshLayout(activity);
        list = new PullableListView(activity);
        // Three short rows fit on screen, so the list sits at both its top and its end and can be
        // pulled either way.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        layout.addView(list);
        activity.setContentView(layout);
        layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshes++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loads++;
            }
        }, true);
        // Idling lays the activity out so the layout has its sizes before the first drag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One finger gesture from y0 through the given points, then lifted. */
    private void drag(float... ys) {
        // Moves come 10 ms apart and the up 10 ms after the last move; a rising y pulls down, a
        // falling y pulls up.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length * 10, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    @Test
    public void eachPullFiresItsCallbackOnceOnRelease() {
        // A 40 px drag stays under the refresh distance, while the next drag goes 300 px.
        drag(100, 120, 140);                    // too short: springs back
        assertEquals(0, refreshes);

        drag(100, 150, 200, 300, 400);           // well past the head, many moves
        assertEquals(1, refreshes);
        drag(100, 200, 300, 400);                // still refreshing: no second call
        assertEquals(1, refreshes);

        layout.refreshFinish(0);
        // A second of idling lets the head return after refreshFinish, so the next pull starts
        // from rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(100, 200, 300, 400);
        assertEquals(2, refreshes);
        layout.refreshFinish(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        drag(400, 300, 200, 100);                // pull up at the end of the list
        assertEquals(1, loads);
        layout.loadmoreFinish(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        list.setPullUp(false);                   // the screen says there is no further page
        drag(400, 300, 200, 100);
        // With pull up turned off, the same drag leaves loads at 1 and does not turn into a
        // refresh either.
        assertEquals(1, loads);
        assertEquals(2, refreshes);
    }
}
