/*
 * Runs MainActivity's home and destinations tabs under Robolectric against a local BackendServer
 * on port 18765, restarted for every test with one guide registered. Lines and users go in through
 * HomeData's form posts, and back-office rows go straight into server tables. home(city) saves the
 * city under "locationCity", builds the activity and waits for the recommended line. Tests then
 * read texts and lists, or check the intent a tapped view started via next. Location tests grant
 * the permission, feed GPS fixes through the LocationManager shadow and accept the switch question
 * with HomeData.confirm.
 */
package com.dravodex.bang.fragments;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.fragments.HomeData.backOffice;
import static com.dravodex.bang.fragments.HomeData.line;
import static com.dravodex.bang.fragments.HomeData.names;
import static com.dravodex.bang.fragments.HomeData.user;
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
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.MainActivity;
import com.dravodex.bang.activity.index.GetLineActivity;
import com.dravodex.bang.activity.index.HelpMeActivity;
import com.dravodex.bang.activity.index.IndexSearchActivity;
import com.dravodex.bang.activity.index.LookPrivilegeActivity;
import com.dravodex.bang.activity.index.ReleaseLineActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.UserInfoActivity;
import com.dravodex.bang.common.cusview.sortlistview.IndexCityChoose;
import com.dravodex.bang.common.cusview.sortlistview.SortModel;
import com.dravodex.bang.common.pullableview.PullableScrollView;
import com.dravodex.bang.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import server.BackendServer;

/** MainActivity's home and destinations tabs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    private BackendServer server;
    private Context app;
    private String guide;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        app = RuntimeEnvironment.getApplication();
        // Registered with TypeID "1"; the shortcuts test logs in as this user with that same type.
        guide = user("小王", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity home(String city) throws Exception {
        // The city is saved before setup so the activity starts with it.
        SPUtil.put(app, "locationCity", city);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty recommendation name means the home data has not arrived yet.
        until(() -> text(main, R.id.tv_person_recommend_line_name).length() > 0);
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void homeShowsWhatGuidesPublishedInTheCity() throws Exception {
        // A second user, TypeID "2", publishes two lines, so that user's card reads 2 published
        // lines.
        String talent = user("小李", "2");
        String food = line(guide, "城隍庙小吃", "上海", "上海", 1, "美食");
        line(talent, "外滩夜景", "杭州", "上海,苏州", 3, "夜景");
        line(talent, "故宫一日", "北京", "北京", 1, "历史");
        // Click and BuyNum are set on the row that find returns from the line table; BuyNum 3
        // becomes the number of players shown.
        Map<String, Object> row = BackendServer.find(server.table("line"), "Id", food);
        row.put("Click", 9);
        row.put("BuyNum", 3);
        // Five tiles are seeded, and the fourth title is the one the feature tile shows.
        for (String tile : new String[]{"选目的地", "选达人", "选玩法", "选特色", "第五块"}) {
            backOffice(server, "advert", "Title", tile);
        }
        // The banner's ProductId points at the 城隍庙 line, and its Title is passed on to the screen
        // the banner opens.
        backOffice(server, "banner", "Imgurl", "spring.jpg", "type", "1", "Title", "春游", "ProductId", food);

        MainActivity main = home("上海");
        assertEquals("城隍庙小吃", text(main, R.id.tv_person_recommend_line_name));
        assertEquals("小王", text(main, R.id.tv_left_person_name));
        assertEquals("已有3人游玩", text(main, R.id.tv_left_buy_person_number));
        assertEquals("发布2条线路", text(main, R.id.tv_right_open_line_number));
        assertEquals("选特色", text(main, R.id.tv_index_go_feature));
        ListView list = (ListView) main.findViewById(R.id.list_home_data);
        // The list first shows only the kind-1 line; index_rb_3 switches it to the one line seeded
        // with kind 3.
        until(() -> "城隍庙小吃".equals(names(list, R.id.tv_home_list_name)));
        click(main, R.id.index_rb_3);
        until(() -> "外滩夜景".equals(names(list, R.id.tv_home_list_name)));

        // The recommendation, the first marquee item and the banner each open a screen for the
        // same seeded line.
        click(main, R.id.tv_person_recommend_line);
        Intent detail = next(main);
        assertEquals(food, detail.getStringExtra("id"));
        assertEquals(guide, detail.getStringExtra("sendId"));
        assertEquals(26, detail.getIntExtra("from", -1));
        ((ViewGroup) main.findViewById(R.id.marqueeView)).getChildAt(0).performClick();
        assertEquals(food, next(main).getStringExtra("id"));
        // The right-hand person card belongs to the second user, not the guide.
        click(main, R.id.rl_person_recommend_person_right);
        assertEquals(talent, next(main).getStringExtra("userId"));
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.home_banner);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("春游", next(main).getStringExtra("title"));
    }

    @Test
    public void listLoadsMorePagesUntilAShortOne() throws Exception {
        // Twelve lines make a full page of ten and a short second page of two.
        for (int i = 1; i <= 12; i++) {
            line(guide, "线路" + i, "上海", "上海", 1, "");
        }
        MainActivity main = home("上海");
        ListView list = (ListView) main.findViewById(R.id.list_home_data);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        PullableScrollView scroll = (PullableScrollView) main.findViewById(R.id.RefreshLayout_scrollview);
        // Scrolling to the bottom of the scroll view's content is what makes canPullUp answer
        // true.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertTrue(scroll.canPullUp());
        // the network fails: loading more ends as failed, and the next pull asks for page 2 again
        server.stop();
        View pull = main.findViewById(R.id.pullLayout);
        HomeData.pullUp(pull);
        until(() -> HomeData.barSays(pull, "加载失败"));
        // The restarted server is empty, so the guide and all twelve lines are registered again
        // under a new id.
        server = BackendServer.start(18765);
        String again = user("小王", "1");
        for (int i = 1; i <= 12; i++) {
            line(again, "线路" + i, "上海", "上海", 1, "");
        }
        // A second of idling lets the failed load finish before pulling again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeData.pullUp(pull);
        // 10 + 2 = 12 rows: page 2 is asked for again after the failure and appended to the first
        // ten.
        until(() -> list.getAdapter().getCount() == 12);
        assertFalse("a short page ends loading more", scroll.canPullUp());
    }

    @Test
    public void cityChosenInThePicker() throws Exception {
        line(guide, "城隍庙小吃", "上海", "上海", 1, "");
        line(guide, "故宫一日", "北京", "北京", 1, "");
        MainActivity main = home("上海");
        // The city label opens IndexCityChoose, whose row 0 is expected to be 北京 in pinyin order.
        click(main, R.id.tv_index_city);
        Intent pick = next(main);
        assertEquals(IndexCityChoose.class.getName(), className(pick));
        IndexCityChoose picker = Robolectric.buildActivity(IndexCityChoose.class, pick).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.country_lvcountry);
        assertEquals("B first in pinyin order", "北京", ((SortModel) cities.getAdapter().getItem(0)).getName());
        cities.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result is handed back by hand; after it the label, the saved locationCity,
        // the recommendation and the list all follow 北京.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("北京", text(main, R.id.tv_index_city));
        assertEquals("北京", SPUtil.get(app, "locationCity", ""));
        until(() -> "故宫一日".equals(text(main, R.id.tv_person_recommend_line_name)));
        ListView list = (ListView) main.findViewById(R.id.list_home_data);
        until(() -> "故宫一日".equals(names(list, R.id.tv_home_list_name)));
    }

    @Test
    public void locatedCityIsOfferedAndSwitchedTo() throws Exception {
        line(guide, "故宫一日", "北京", "北京", 1, "");
        line(guide, "西湖骑行", "杭州", "杭州", 1, "");
        // The permission is granted before the activity is built, so the home screen can ask for
        // GPS updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = home("北京");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.17);
        here.setTime(System.currentTimeMillis());
        // A fix in another city than the saved one makes the screen ask whether to switch; confirm
        // checks the question and accepts it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        HomeData.confirm("系统定位您现在在杭州是否切换?");
        assertEquals("杭州", text(main, R.id.tv_index_city));
        assertEquals("杭州", SPUtil.get(app, "locationCity", ""));
        until(() -> "西湖骑行".equals(text(main, R.id.tv_person_recommend_line_name)));
    }

    @Test
    public void gpsTurnedOnInTheSettingsLocatesTheCityUntilHomeCloses() throws Exception {
        line(guide, "西湖骑行", "杭州", "杭州", 1, "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off at start, the home screen opens the location source settings instead of
        // locating.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SPUtil.put(app, "locationCity", "北京");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent settings = next(controller.get());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is switched on before the cancelled result comes back; the next fix then locates 杭州.
        shadowOf(controller.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.17);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        HomeData.confirm("系统定位您现在在杭州是否切换?");
        assertEquals("杭州", text(controller.get(), R.id.tv_index_city));

        // Destroying the activity must remove its GPS listener, which is checked through the
        // LocationManager shadow.
        controller.pause().stop().destroy();
        assertTrue("GPS is released with the home screen", shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void shortcutsAndTilesOpenTheirScreens() throws Exception {
        line(guide, "城隍庙小吃", "上海", "上海", 1, "");
        backOffice(server, "advert", "Title", "选目的地");
        backOffice(server, "advert", "Title", "选达人");
        MainActivity main = home("上海");
        // These three shortcuts open their screens without a login.
        Object[][] shortcuts = {{R.id.tv_lingxianlu, GetLineActivity.class}, {R.id.tv_kanyouhui, LookPrivilegeActivity.class},
                {R.id.tv_laibangwo, HelpMeActivity.class}};
        for (Object[] shortcut : shortcuts) {
            click(main, (Integer) shortcut[0]);
            assertEquals(((Class<?>) shortcut[1]).getName(), className(next(main)));
        }
        // Logged in as the guide with type "1", the publish shortcut opens ReleaseLineActivity
        // with from "1".
        HomeData.login(app, guide, "1");
        click(main, R.id.tv_fabuxianlu);
        Intent release = next(main);
        assertEquals(ReleaseLineActivity.class.getName(), className(release));
        assertEquals("1", release.getStringExtra("from"));

        // The person tile carries the saved city, fromType "index" and the second advert's title;
        // the place tile carries from 3.
        click(main, R.id.iv_index_go_person);
        Intent choose = next(main);
        assertEquals(4, choose.getIntExtra("from", -1));
        assertEquals("上海", choose.getStringExtra("city"));
        assertEquals("index", choose.getStringExtra("fromType"));
        assertEquals("选达人", choose.getStringExtra("title"));
        click(main, R.id.iv_index_go_place);
        assertEquals(3, next(main).getIntExtra("from", -1));
    }

    @Test
    public void publishingALineNeedsLoginAndAGuide() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // With no mid or login saved, publishing stops at a toast and opens LoginActivity.
        click(main, R.id.tv_fabuxianlu);
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), className(next(main)));

        // a new user logs in (as LoginActivity saves it) and comes back, the me tab never opened
        String traveller = HomeData.post("adduser2", "model", "{\"UserName\":\"游客\",\"Phone\":\"13900000001\"}");
        SPUtil.put(app, "mid", traveller);
        SPUtil.put(app, "login", true);
        // Resuming makes the home tab reload the logged-in user; userPhone showing up in the
        // preferences marks that load as done.
        controller.pause().resume();
        until(() -> "13900000001".equals(SPUtil.get(app, "userPhone", "")));
        click(main, R.id.tv_fabuxianlu);
        // A logged-in user who is not a guide is asked to become one, and accepting opens
        // UserInfoActivity.
        HomeData.confirm("只有向导才可以发布线路哟,是否立即成为向导?");
        assertEquals(UserInfoActivity.class.getName(), className(next(main)));
    }

    @Test
    public void destinationsTabShowsThePlacesOfPublishedLines() throws Exception {
        // Both lines go to 大理, so the grid holds two places, 大理 and 丽江, not three.
        line(guide, "古城慢游", "昆明", "大理,丽江", 3, "");
        line(guide, "洱海骑行", "昆明", "大理", 5, "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg_main_tabs)).check(R.id.rb_main_mudidi);
        // Idling lets the tab switch from the checked radio button take effect before the grid is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) main.findViewById(R.id.gv_mudidi_index);
        until(() -> grid.getAdapter().getCount() == 2);
        assertEquals("大理", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("Title"));
        // Item 1 is 丽江; tapping a place opens the place screen with that place as its title.
        grid.performItemClick(null, 1, 1);
        Intent place = next(main);
        assertEquals("丽江", place.getStringExtra("title"));
        assertEquals("mudidiCIty", place.getStringExtra("fromType"));
        assertEquals(3, place.getIntExtra("from", -1));

        // The home fragment is found by its tag "tab1"; its search bar still opens
        // IndexSearchActivity after the tab switch.
        main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.rl_index_search).performClick();
        assertEquals(IndexSearchActivity.class.getName(), className(next(main)));
    }
}
