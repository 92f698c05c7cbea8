package com.dravodex.bang.activity.index;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.stub.ChattingActivity;
import com.dravodex.bang.R;
import com.dravodex.bang.activity.CheckOrderActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.MyCollectionActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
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

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import server.BackendServer;

/** A line's detail page: collect, evaluate, buy, group-buy, consult, share, the guide's page; and my collections. */
@RunWith(RobolectricTestRunner.class)
public class LineDetailTest {
    private BackendServer server;
    private Map<String, Object> guide, tourist, line;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        guide = user("13800000001", "小李向导");
        tourist = user("13800000002", "游客");
        line = new HashMap<String, Object>();
        line.put("Title", "西湖一日游");
        line.put("UserId", guide.get("Id"));
        line.put("Price", "199");
        line.put("Content", "&lt;p&gt;断桥 苏堤&lt;/p&gt;");
        line.put("ImgUrl", "");
        line.put("isTeam", "0");
        for (String count : new String[]{"Click", "ReviewNum", "CollectionNum", "BuyNum"}) line.put(count, 0);
        line.put("Tags", Arrays.asList("湖景", "徒步"));
        server.insert("line", line);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, Object> user(String phone, String name) {
        Map<String, Object> u = new HashMap<String, Object>();
        u.put("Phone", phone);
        u.put("UserName", name);
        return server.insert("user", u);
    }

    public static void login(Map<String, Object> user, String type) {
        SPUtil.put(RuntimeEnvironment.getApplication(), "login", true);
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
        SPUtil.put(RuntimeEnvironment.getApplication(), "userType", type);
        SPUtil.put(RuntimeEnvironment.getApplication(), "userPhone", user.get("Phone"));
    }

    /** The last shown dialog that is still up and has this button (the common AlertDialog). */
    public static Dialog dialogWith(int id) throws Exception {
        Dialog[] found = new Dialog[1];
        until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }

    static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.web_show_line_detail);
    }

    private LineDetailActivity open(int from) {
        Intent intent = new Intent().putExtra("id", "" + line.get("Id")).putExtra("title", "西湖一日游")
                .putExtra("sendId", "" + guide.get("Id")).putExtra("imgUrl", "").putExtra("from", from);
        return Robolectric.buildActivity(LineDetailActivity.class, intent).setup().get();
    }

    private LineDetailActivity loaded(int from) throws Exception {
        LineDetailActivity detail = open(from);
        until(() -> shadowOf(web(detail)).getLastLoadedUrl() != null);
        return detail;
    }

    @Test
    public void collectThenSeeItInMyCollectionAndRemoveIt() throws Exception {
        login(tourist, "0");
        LineDetailActivity detail = loaded(26);
        String url = shadowOf(web(detail)).getLastLoadedUrl();
        assertEquals(detail.getString(R.string.detail_url) + "_" + line.get("Id") + "_" + guide.get("Id") + ".html", url);
        String page = get(url);
        assertTrue(page, page.contains("西湖一日游") && page.contains("<p>断桥 苏堤</p>") && page.contains("湖景"));

        View collect = detail.findViewById(R.id.iv_is_collection);
        click(detail, R.id.iv_is_collection);
        until(() -> "1".equals(collect.getTag()));
        assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, line.get("CollectionNum"));

        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.swipe_my_collections);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("西湖一日游", ((TextView) row.findViewById(R.id.tv_person_recommend_line_name)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent opened = next(mine);
        assertEquals(LineDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(26, opened.getIntExtra("from", 0));
        assertEquals("" + line.get("Id"), opened.getStringExtra("id"));

        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        dialogWith(R.id.btn_alert_pos).findViewById(R.id.btn_alert_pos).performClick();
        until(() -> list.getAdapter().getCount() == 0);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("collect").isEmpty());
    }

    @Test
    public void uncollectOnTheDetailPageAndCollectAPerson() throws Exception {
        login(tourist, "0");
        LineDetailActivity detail = loaded(26);
        View collect = detail.findViewById(R.id.iv_is_collection);
        click(detail, R.id.iv_is_collection);
        until(() -> "1".equals(collect.getTag()));
        click(detail, R.id.iv_is_collection);
        until(() -> "0".equals(collect.getTag()));
        assertTrue(server.table("collect").isEmpty());

        // a person, as the user centre collects one (type "1"), is listed as a member row
        Map<String, Object> c = new HashMap<String, Object>();
        c.put("UserId", tourist.get("Id"));
        c.put("RelId", guide.get("Id"));
        c.put("Type", "1");
        server.insert("collect", c);
        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.swipe_my_collections);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小李向导", ((TextView) row.findViewById(R.id.tv_mudidi_person_name)).getText().toString());
        assertEquals("发布1条线路", ((TextView) row.findViewById(R.id.tv_right_open_line_number)).getText().toString());
        list.performItemClick(row, 0, 0);
        assertEquals("" + guide.get("Id"), next(mine).getStringExtra("userId"));
    }

    @Test
    public void notLoggedInEveryActionAsksToLogIn() throws Exception {
        LineDetailActivity detail = loaded(26);
        assertTrue(shadowOf(web(detail)).getLastLoadedUrl().endsWith("_" + line.get("Id") + "_" + guide.get("Id") + ".html"));
        click(detail, R.id.rl_buy);
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void buyAndGroupBuyButNotOwnLine() throws Exception {
        login(guide, "1");
        LineDetailActivity own = loaded(16);
        click(own, R.id.rl_buy);
        assertEquals("不能购买自己发布的线路哦!", ShadowToast.getTextOfLatestToast());
        click(own, R.id.iv_to_clustering);
        click(own, R.id.rl_consult);
        assertEquals("自己不能和自己聊天哦!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(own).getNextStartedActivity());

        login(tourist, "0");
        LineDetailActivity detail = loaded(16);
        click(detail, R.id.rl_buy);
        Intent buy = next(detail);
        assertEquals(CheckOrderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("2", buy.getStringExtra("orderType"));
        click(detail, R.id.iv_to_clustering);
        Intent team = next(detail);
        assertEquals("" + line.get("Id"), team.getStringExtra("pid"));
        assertEquals("" + guide.get("Id"), team.getStringExtra("sendId"));
        assertEquals("2", team.getStringExtra("orderType"));
        click(detail, R.id.ly_show_add_team_rules);
        assertEquals(AddTeamRuleActivity.class.getName(), next(detail).getComponent().getClassName());
    }

    @Test
    public void evaluateNeedsABoughtLine() throws Exception {
        login(tourist, "0");
        LineDetailActivity detail = loaded(26);
        click(detail, R.id.rl_evaluate);
        assertEquals(NotBuyApplyActivity.class.getName(), next(detail).getComponent().getClassName());

        Map<String, Object> order = new HashMap<String, Object>();
        order.put("UserId", tourist.get("Id"));
        order.put("ProductId", line.get("Id"));
        order.put("State", "1");
        server.insert("order", order);
        click(detail, R.id.rl_evaluate);
        Intent write = next(detail);
        assertEquals(WriteEvaluateActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("" + line.get("Id"), write.getStringExtra("pid"));
    }

    @Test
    public void consultShareAndTheGuidesPage() throws Exception {
        login(tourist, "0");
        LineDetailActivity detail = loaded(26);
        click(detail, R.id.rl_consult);
        Intent chat = next(detail);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("" + guide.get("Id"), chat.getStringExtra(ChattingActivity.EXTRA_USER_ID));

        click(detail, R.id.iv_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_weixin).performClick();
        until(() -> " 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));

        // the page links the guide's name to the app's bridge, which opens the guide's coupons
        assertTrue(get(shadowOf(web(detail)).getLastLoadedUrl()).contains("client.getGuideId('" + guide.get("Id") + "')"));
        Object bridge = shadowOf(web(detail)).getJavascriptInterface("client");
        Method getGuideId = bridge.getClass().getMethod("getGuideId", String.class);
        getGuideId.setAccessible(true);
        getGuideId.invoke(bridge, "" + guide.get("Id"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent center = next(detail);
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        assertEquals("1", center.getStringExtra("isCar"));
    }

    @Test
    public void teamRulesDialsThePhone() throws Exception {
        AddTeamRuleActivity rules = Robolectric.buildActivity(AddTeamRuleActivity.class).setup().get();
        String phone = ((TextView) rules.findViewById(R.id.tv_add_team_rule_call_phone)).getText().toString();
        Intent dial = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + phone));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(rules.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        click(rules, R.id.tv_add_team_rule_call_phone);
        dialogWith(R.id.btn_alert_pos).findViewById(R.id.btn_alert_pos).performClick();
        Intent started = next(rules);
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:" + phone, started.getDataString());
    }
}
