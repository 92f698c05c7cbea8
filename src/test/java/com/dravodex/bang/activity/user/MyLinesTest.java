/*
 * Robolectric tests that drive the user's own line list, three other list screens and the line
 * fragment of a user's profile against a local BackendServer, which setUp starts on port 18765 and
 * tearDown stops. Rows are read through the adapter or through the first laid-out child, and row
 * menus through the latest popup window. Pull gestures are synthesised as raw touch events, and
 * the pull layout's head bar text tells whether a refresh failed. Requests finish asynchronously,
 * so every check after an action waits with until. A test that stops the server starts it again
 * before returning, because tearDown calls stop on whatever server the field holds.
 */
package com.dravodex.bang.activity.user;

import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.activity.index.LineScreens.guide;
import static com.dravodex.bang.activity.index.LineScreens.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.fragments.HomeData;
import com.dravodex.bang.fragments.UserCenterLineFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** My lines: close, open and delete them; a user's lines on their profile; a failed pull on my lists. */
@RunWith(RobolectricTestRunner.class)
public class MyLinesTest {
    /**
     * Replaced in each setUp, and again by tests that restart the server, so helpers must read it
     * through the field rather than keep a copy.
     */
    private BackendServer server;
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        // A fixed port, so a server restarted mid-test on the same port is reached by screens that
        // are already open.
        server = BackendServer.start(18765);
        // guide seeds the account whose "Id" every line in these tests is created for.
        user = guide(server, RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the "more" menu of the first row and taps one of its items. */
    private static void menu(ListView list, int item) {
        // Uses the first laid-out child, so it only reaches row 0 and needs the list to have
        // children already, which is why the tests wait for getChildCount() > 0.
        list.getChildAt(0).findViewById(R.id.iv_show_popup).performClick();
        // The latest popup is the one the click just opened, so the item is looked up in that menu
        // and not in an earlier one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    /** A finger pulls the layout's content down (or up) well past its bar, and lets go. */
    public static void pull(PullToRefreshLayout layout, boolean down) {
        // Four points 100 px apart give a 300 px drag: from 100 to 400 for a pull down, and the
        // reverse order for a pull up.
        float[] ys = down ? new float[]{100, 200, 300, 400} : new float[]{400, 300, 200, 100};
        // Every event shares this down time, so the layout treats them as one gesture; moves are
        // stamped 10 ms apart and the lift 50 ms after the press.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        // The finger lifts at ys[3], the last move point, so the full 300 px drag is still applied
        // on release.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, ys[3], 0));
    }

    /** The text of the layout's head bar (its first child). */
    public static String head(PullToRefreshLayout layout) {
        // The cast holds only while the head bar is a TextView placed first among the layout's
        // children.
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }

    private static String title(ListView list, int position) {
        // Building the row with a null convertView makes a fresh view from the adapter data, so
        // positions that are not on screen can be read too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_my_line_name)).getText().toString();
    }

    @Test
    public void closeOpenAndDeleteMyLines() throws Exception {
        // Eleven lines, 线路1 to 线路11: the first load shows 10, so one line is left for page 2.
        for (int i = 1; i <= 11; i++) line(server, user.get("Id"), "线路" + i);
        MyLinesActivity myLines = Robolectric.buildActivity(MyLinesActivity.class).setup().get();
        ListView list = (ListView) myLines.findViewById(R.id.pullListView);
        // The newest line comes first, so row 0 is 线路11 and the oldest, 线路1, is the one on page 2.
        until(() -> list.getCount() == 10 && list.getChildCount() > 0);
        assertEquals("线路11", title(list, 0));
        // Called directly instead of through a gesture, so only the load-more path runs; the count
        // rising from 10 to 11 shows page 2 was appended.
        myLines.onLoadMore((PullToRefreshLayout) myLines.findViewById(R.id.pullLayout));
        until(() -> list.getCount() == 11);

        // closing reloads page 1 alone: the rows of page 2 are not added twice
        menu(list, R.id.my_line_pop_open);
        // The count falls back from 11 to 10, the length of a single page.
        until(() -> "关闭成功!".equals(ShadowToast.getTextOfLatestToast()) && list.getCount() == 10);
        // Looked up once and read again after reopening; the later assertion expects the server's
        // change to show in this same map.
        Map<String, Object> newest = BackendServer.find(server.table("line"), "Title", "线路11");
        assertEquals("0", newest.get("IsSlide"));
        // The same menu item toggles the state: the first tap closed the line (IsSlide "0") and
        // this one opens it again.
        menu(list, R.id.my_line_pop_open);
        // and its reload has come back (the row's menu carries IsSlide) before the next request
        until(() -> "开放成功!".equals(ShadowToast.getTextOfLatestToast())
                && "1".equals(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_show_popup).getTag()));
        assertEquals("1", newest.get("IsSlide"));

        // Deletes row 0, 线路11: the list then starts at 线路10 and the table drops from 11 to 10
        // lines.
        menu(list, R.id.my_line_pop_delete);
        until(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()) && "线路10".equals(title(list, 0)));
        assertNull(BackendServer.find(server.table("line"), "Title", "线路11"));
        assertEquals(10, server.table("line").size());
    }

    @Test
    public void aFailedPullEndsOnMyLists() throws Exception {
        // Seeds exactly one item for each of the four screens below: this line, a coupon with a
        // card that gives it to the user, a collect row of Type "0" pointing at the line, and a
        // photo of FromType "1".
        Map<String, Object> mine = line(server, user.get("Id"), "线路1");
        Map<String, Object> coupon = new HashMap<String, Object>();
        coupon.put("StoreName", "湖畔咖啡券");
        coupon.put("DeadLine", "2099-12-31 23:59:59");
        coupon.put("Price", 30);
        coupon.put("Imgurl", "");
        server.insert("coupon", coupon);
        Map<String, Object> card = new HashMap<String, Object>();
        card.put("UserId", user.get("Id"));
        card.put("CouponId", coupon.get("Id"));
        server.insert("mycoupon", card);
        Map<String, Object> collect = new HashMap<String, Object>();
        collect.put("UserId", user.get("Id"));
        collect.put("RelId", mine.get("Id"));
        collect.put("Type", "0");
        server.insert("collect", collect);
        Map<String, Object> photo = new HashMap<String, Object>();
        photo.put("UserId", user.get("Id"));
        photo.put("FromType", "1");
        photo.put("Imgurl", "a.png");
        server.insert("photo", photo);
        // Each row holds an activity class, the id of its list or grid, and the id of its pull
        // layout, since the ids differ between screens.
        Object[][] lists = {{MyLinesActivity.class, R.id.pullListView, R.id.pullLayout},
                {MyCarsActivity.class, R.id.pullListView, R.id.pullLayout},
                {MyCollectionActivity.class, R.id.swipe_my_collections, R.id.pullLayout},
                {UserPhotosActivity.class, R.id.pull_GridView_photos, R.id.pull_refresh_photos}};
        List<Activity> screens = new ArrayList<Activity>();
        for (Object[] l : lists) {
            // The unchecked cast comes from the Object[] table and holds because every first entry
            // is an Activity class.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) l[0]).setup().get();
            AbsListView list = (AbsListView) screen.findViewById((Integer) l[1]);
            // Each screen is waited on before the next one opens, so all four have loaded their
            // single item while the server is still up.
            until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            screens.add(screen);
        }
        // Stopped only after all four screens have loaded, so every pull in the loop below fails.
        server.stop();
        for (int i = 0; i < lists.length; i++) {
            PullToRefreshLayout layout = (PullToRefreshLayout) screens.get(i).findViewById((Integer) lists[i][2]);
            pull(layout, true);
            until(() -> "刷新失败".equals(head(layout)));
        }
        // tearDown stops the server, so a running one must be in the field when the test ends.
        server = BackendServer.start(18765); // for tearDown
    }

    @Test
    public void userProfileShowsTheirLines() throws Exception {
        // Two extra strings after the title are attached to the line, and the row later shows two
        // children in its tag layout.
        Map<String, Object> mine = line(server, user.get("Id"), "洱海骑行", "骑行", "湖景");
        // A line owned by another user id; the wait for exactly one row shows it is left out.
        line(server, "999", "别人的线路");
        // A bare FragmentActivity hosts the fragment, so nothing else on screen loads data.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        UserCenterLineFrag frag = new UserCenterLineFrag(host, String.valueOf(user.get("Id")));
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commitNow();
        ListView list = (ListView) frag.getView().findViewById(R.id.pullConsultationListView);
        until(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("洱海骑行", ((TextView) row.findViewById(R.id.tv_my_line_name)).getText().toString());
        assertEquals(2, ((FlowLayout) row.findViewById(R.id.fl_my_line_tags)).getChildCount());
        // On a profile the row's menu button is hidden, unlike on the user's own line list.
        assertEquals(View.GONE, row.findViewById(R.id.iv_show_popup).getVisibility());

        // Clicking position 0 opens the detail screen, whose intent carries the line's id under
        // "id".
        list.performItemClick(row, 0, 0);
        Intent detail = next(host);
        assertEquals(mine.get("Id"), detail.getStringExtra("id"));
        assertEquals(26, detail.getIntExtra("from", 0));

        // re-created by the system, it lists the same user's lines; a refresh without network ends as failed
        ListView again = (ListView) controller.recreate().get().findViewById(R.id.pullConsultationListView);
        until(() -> again.getCount() == 1);
        server.stop();
        // The list's parent is the pull view that the HomeData helpers drag and whose bar they
        // read.
        View pull = (View) again.getParent();
        HomeData.pullDown(pull);
        until(() -> HomeData.barSays(pull, "刷新失败"));
        // Restarted because tearDown calls stop on the field.
        server = BackendServer.start(18765);
    }
}
