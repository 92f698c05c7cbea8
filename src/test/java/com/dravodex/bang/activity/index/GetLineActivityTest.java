package com.dravodex.bang.activity.index;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.UserInfoActivity;
import com.dravodex.bang.common.cusview.FlowLayout;
import com.dravodex.bang.common.pullableview.PullableListView;
import com.dravodex.bang.fragments.HomeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;

/** 领线路: the recommended hand-drawn lines a guide claims and then edits as their own. */
@RunWith(RobolectricTestRunner.class)
public class GetLineActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A recommended line the back office puts in; kind = one of the screen's five (RecType). */
    private Map<String, Object> recommend(String title, String kind, int clicks) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("Title", title);
        row.put("Price", "1500");
        row.put("ImgUrl", "rec.jpg");
        row.put("CityId", "成都");
        row.put("Destination", title);
        row.put("RecType", kind);
        row.put("Click", clicks);
        return server.insert("recline", row);
    }

    private static GetLineActivity open() {
        return Robolectric.buildActivity(GetLineActivity.class).setup().get();
    }

    private static String rows(ListView list) {
        if (list.getAdapter() == null) return null;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(out.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.tv_person_recommend_line_name)).getText());
        }
        return out.toString();
    }

    private static View claimButton(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.tv_line_get);
    }

    private static View dialog(String msg) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(msg, ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
        return dialog;
    }

    @Test
    public void guideClaimsALineAndGoesOnToEditIt() throws Exception {
        String guide = HomeData.user("小王", "1");
        HomeData.login(RuntimeEnvironment.getApplication(), guide, "1");
        Map<String, Object> rec = recommend("稻城亚丁", "1", 0);
        recommend("沙漠穿越", "2", 0);
        GetLineActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.pullListView);
        until(() -> "沙漠穿越,稻城亚丁".equals(rows(list)));

        claimButton(list, 1).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg) != null);
        dialog("领取线路成功,是否立即去编辑线路?").findViewById(R.id.btn_alert_pos).performClick();
        Intent release = next(screen);
        assertEquals(ReleaseLineActivity.class.getName(), release.getComponent().getClassName());
        assertEquals("0", release.getStringExtra("from"));
        Map<String, Object> mine = BackendServer.find(server.table("line"), "Id", release.getStringExtra("pid"));
        assertEquals("稻城亚丁", mine.get("Title"));
        assertEquals(guide, mine.get("UserId"));
        until(() -> "已领取".equals(((TextView) claimButton(list, 1)).getText().toString()));
        claimButton(list, 1).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        list.performItemClick(null, 1, 1);
        Intent detail = next(screen);
        assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(rec.get("Id"), detail.getStringExtra("id"));
        assertEquals(27, detail.getIntExtra("from", -1));
    }

    @Test
    public void claimingNeedsLoginAndAGuide() throws Exception {
        recommend("稻城亚丁", "1", 0);
        GetLineActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.pullListView);
        until(() -> "稻城亚丁".equals(rows(list)));
        claimButton(list, 0).performClick();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(screen).getComponent().getClassName());

        HomeData.login(RuntimeEnvironment.getApplication(), HomeData.user("游客", "0"), "0");
        claimButton(list, 0).performClick();
        dialog("游客不能领取线路,是否去申请成为达人或导游?").findViewById(R.id.btn_alert_pos).performClick();
        assertEquals(UserInfoActivity.class.getName(), next(screen).getComponent().getClassName());
        assertTrue(server.table("line").isEmpty());
    }

    @Test
    public void pagesFilterAndSort() throws Exception {
        for (int i = 1; i <= 10; i++) {
            recommend("休闲" + i, "1", i == 3 ? 50 : 0);
        }
        recommend("冰川徒步", "2", 0);
        GetLineActivity screen = open();
        PullableListView list = (PullableListView) screen.findViewById(R.id.pullListView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.canPullUp());
        View pull = screen.findViewById(R.id.pullLayout);
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, 380, 300, 200, 100};
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
        until(() -> list.getAdapter().getCount() == 11);
        assertFalse("a short page ends loading more", list.canPullUp());

        // a kind lists from its first page; the chosen kind again lists them all
        click(screen, R.id.tv_mudidi_screening);
        FlowLayout kinds = (FlowLayout) screen.findViewById(R.id.fl_show_tags);
        assertEquals("极限挑战", ((TextView) kinds.getChildAt(1)).getText().toString());
        kinds.getChildAt(1).performClick();
        until(() -> "冰川徒步".equals(rows(list)));
        click(screen, R.id.tv_mudidi_screening);
        kinds.getChildAt(1).performClick();
        until(() -> list.getAdapter().getCount() == 10 && rows(list).startsWith("冰川徒步,休闲10"));

        click(screen, R.id.tv_mudidi_sort);
        click(screen, R.id.tv_sort_1);
        until(() -> rows(list).startsWith("休闲3,"));
    }

    @Test
    public void searchAndTheRules() throws Exception {
        recommend("稻城亚丁", "1", 0);
        recommend("沙漠穿越", "2", 0);
        GetLineActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.pullListView);
        until(() -> "沙漠穿越,稻城亚丁".equals(rows(list)));
        click(screen, R.id.ly_index_search);
        View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText word = (EditText) search.findViewById(R.id.edt_search_ling);
        word.setText("稻城");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> "稻城亚丁".equals(rows(list)));
        assertEquals("稻城", ((TextView) screen.findViewById(R.id.tv_search_show_str)).getText().toString());

        click(screen, R.id.tv_lin_line_show_rule);
        Intent rule = next(screen);
        assertEquals(R.mipmap.lingxianlu_rule, rule.getIntExtra("rule", -1));
        ShowRuleActivity rules = Robolectric.buildActivity(ShowRuleActivity.class, rule).setup().get();
        assertNotNull(((ImageView) rules.findViewById(R.id.iv_show_rule)).getDrawable());
        rules.findViewById(R.id.iv_show_rule).performClick();
        assertTrue(rules.isFinishing());
    }
}
