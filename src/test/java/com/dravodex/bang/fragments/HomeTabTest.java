package com.dravodex.bang.fragments;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.MainActivity;
import com.dravodex.bang.activity.destination.MuDiDiChooseActivity;
import com.dravodex.bang.activity.index.GetLineActivity;
import com.dravodex.bang.activity.index.HelpMeActivity;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.activity.index.LookPrivilegeActivity;
import com.dravodex.bang.activity.index.ReleaseLineActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.UserInfoActivity;
import com.dravodex.bang.common.cusview.sortlistview.IndexCityChoose;
import com.dravodex.bang.common.cusview.sortlistview.SortModel;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
import com.dravodex.bang.common.pullableview.PullableScrollView;
import com.dravodex.bang.utils.SPUtil;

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

/** The home tab (MainActivity's first tab) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private BackendServer server;
    private Context app;
    private String guide;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        app = RuntimeEnvironment.getApplication();
        guide = HomeData.user("小王", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity home(String city) throws Exception {
        SPUtil.put(app, "locationCity", city);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> text(main, R.id.tv_person_recommend_line_name).length() > 0);
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rows(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.append(titles.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.tv_home_list_name)).getText());
        }
        return titles.toString();
    }

    private void backOffice(String table, String... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        server.insert(table, row);
    }

    @Test
    public void homeShowsWhatGuidesPublishedInTheCity() throws Exception {
        String talent = HomeData.user("小李", "2");
        String food = HomeData.line(guide, "城隍庙小吃", "上海", "上海", 1, "美食");
        HomeData.line(talent, "外滩夜景", "杭州", "上海,苏州", 3, "夜景");
        HomeData.line(talent, "故宫一日", "北京", "北京", 1, "历史");
        BackendServer.find(server.table("line"), "Id", food).put("Click", 9);
        BackendServer.find(server.table("line"), "Id", food).put("BuyNum", 3);
        for (String tile : new String[]{"选目的地", "选达人", "选玩法", "选特色", "第五块"}) {
            backOffice("advert", "Title", tile);
        }
        backOffice("banner", "Imgurl", "spring.jpg", "type", "1", "Title", "春游", "ProductId", food);

        MainActivity main = home("上海");
        assertEquals("城隍庙小吃", text(main, R.id.tv_person_recommend_line_name));
        assertEquals("浏览9", text(main, R.id.tv_person_recommend_line_look_number));
        assertEquals("小王", text(main, R.id.tv_left_person_name));
        assertEquals("已有3人游玩", text(main, R.id.tv_left_buy_person_number));
        assertEquals("小李", text(main, R.id.tv_right_person_name));
        assertEquals("发布2条线路", text(main, R.id.tv_right_open_line_number));
        assertEquals("选特色", text(main, R.id.tv_index_go_feature));
        ListView list = (ListView) main.findViewById(R.id.list_home_data);
        until(() -> "城隍庙小吃".equals(rows(list)));
        click(main, R.id.index_rb_3);
        until(() -> "外滩夜景".equals(rows(list)));

        click(main, R.id.tv_person_recommend_line);
        Intent detail = next(main);
        assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(food, detail.getStringExtra("id"));
        assertEquals(guide, detail.getStringExtra("sendId"));
        assertEquals(26, detail.getIntExtra("from", -1));

        ViewGroup banner = (ViewGroup) main.findViewById(R.id.home_banner);
        ImageView page = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        page.performClick();
        detail = next(main);
        assertEquals(food, detail.getStringExtra("id"));
        assertEquals("春游", detail.getStringExtra("title"));
    }

    @Test
    public void listLoadsMorePagesUntilAShortOne() throws Exception {
        for (int i = 1; i <= 12; i++) {
            HomeData.line(guide, "线路" + i, "上海", "上海", 1, "");
        }
        MainActivity main = home("上海");
        ListView list = (ListView) main.findViewById(R.id.list_home_data);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        PullableScrollView scroll = (PullableScrollView) main.findViewById(R.id.RefreshLayout_scrollview);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertTrue(scroll.canPullUp());

        PullToRefreshLayout pull = (PullToRefreshLayout) main.findViewById(R.id.pullLayout);
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, 380, 300, 200, 100};
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
        until(() -> list.getAdapter().getCount() == 12);
        assertFalse("a short page ends loading more", scroll.canPullUp());
    }

    @Test
    public void cityChosenInThePicker() throws Exception {
        HomeData.line(guide, "城隍庙小吃", "上海", "上海", 1, "");
        HomeData.line(guide, "故宫一日", "北京", "北京", 1, "");
        MainActivity main = home("上海");
        click(main, R.id.tv_index_city);
        Intent pick = next(main);
        assertEquals(IndexCityChoose.class.getName(), pick.getComponent().getClassName());

        IndexCityChoose picker = Robolectric.buildActivity(IndexCityChoose.class, pick).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.lv_index_city);
        int beijing = -1;
        for (int i = 0; i < cities.getCount(); i++) {
            if ("北京".equals(((SortModel) cities.getAdapter().getItem(i)).getName())) beijing = i;
        }
        assertEquals("B comes first in pinyin order", 0, beijing);
        cities.performItemClick(null, beijing, beijing);
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("北京", text(main, R.id.tv_index_city));
        assertEquals("北京", SPUtil.get(app, "locationCity", ""));
        until(() -> "故宫一日".equals(text(main, R.id.tv_person_recommend_line_name)));
    }

    @Test
    public void locatedCityIsOfferedAndSwitchedTo() throws Exception {
        HomeData.line(guide, "故宫一日", "北京", "北京", 1, "");
        HomeData.line(guide, "西湖骑行", "杭州", "杭州", 1, "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = home("北京");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.17);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("系统定位您现在在杭州是否切换?", ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
        dialog.findViewById(R.id.btn_alert_pos).performClick();
        assertEquals("杭州", text(main, R.id.tv_index_city));
        assertEquals("杭州", SPUtil.get(app, "locationCity", ""));
        until(() -> "西湖骑行".equals(text(main, R.id.tv_person_recommend_line_name)));
    }

    @Test
    public void shortcutsAndTilesOpenTheirScreens() throws Exception {
        HomeData.line(guide, "城隍庙小吃", "上海", "上海", 1, "");
        backOffice("advert", "Title", "选目的地");
        backOffice("advert", "Title", "选达人");
        MainActivity main = home("上海");
        Object[][] shortcuts = {{R.id.tv_lingxianlu, GetLineActivity.class}, {R.id.tv_kanyouhui, LookPrivilegeActivity.class},
                {R.id.tv_laibangwo, HelpMeActivity.class}};
        for (Object[] shortcut : shortcuts) {
            click(main, (Integer) shortcut[0]);
            assertEquals(((Class<?>) shortcut[1]).getName(), next(main).getComponent().getClassName());
        }
        HomeData.login(app, guide, "1");
        click(main, R.id.tv_fabuxianlu);
        Intent release = next(main);
        assertEquals(ReleaseLineActivity.class.getName(), release.getComponent().getClassName());
        assertEquals("1", release.getStringExtra("from"));

        click(main, R.id.iv_index_go_person);
        Intent choose = next(main);
        assertEquals(MuDiDiChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals(4, choose.getIntExtra("from", -1));
        assertEquals("上海", choose.getStringExtra("city"));
        assertEquals("index", choose.getStringExtra("fromType"));
        assertEquals("选达人", choose.getStringExtra("title"));
        click(main, R.id.iv_index_go_place);
        assertEquals(3, next(main).getIntExtra("from", -1));
    }

    @Test
    public void publishingALineNeedsLoginAndAGuide() throws Exception {
        HomeData.line(guide, "城隍庙小吃", "上海", "上海", 1, "");
        MainActivity main = home("上海");
        click(main, R.id.tv_fabuxianlu);
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        HomeData.login(app, HomeData.user("游客", "0"), "0");
        click(main, R.id.tv_fabuxianlu);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("只有向导才可以发布线路哟,是否立即成为向导?", ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
        dialog.findViewById(R.id.btn_alert_pos).performClick();
        assertEquals(UserInfoActivity.class.getName(), next(main).getComponent().getClassName());
    }
}
