/*
 * Tests LineDetailActivity, MyCollectionActivity and AddTeamRuleActivity against a local
 * BackendServer. setUp seeds the server with a guide, a tourist and one line owned by the guide.
 * loaded builds the detail screen from an intent naming the line and waits until its WebView has
 * loaded a URL. login writes the SPUtil values the screens read. Public helpers insert rows from
 * name/value pairs, wait for list counts, press buttons of whichever alert dialog is up, and fetch
 * the page over HTTP so its HTML can be checked.
 */
package com.dravodex.bang.activity.index;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.activity.user.MyLinesTest.pull;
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
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.stub.ChattingActivity;
import com.dravodex.bang.R;
import com.dravodex.bang.activity.CheckOrderActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.MyCollectionActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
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
        guide = row(server, "user", "Phone", "13800000001", "UserName", "小李向导");
        tourist = row(server, "user", "Phone", "13800000002", "UserName", "游客");
        // Content holds entity-escaped markup and Tags a list, and every counter starts at 0 so
        // later increments can be checked on this map.
        line = row(server, "line", "Title", "西湖一日游", "UserId", guide.get("Id"), "Price", "199", "ImgUrl", "", "isTeam", "0",
                "Content", "&lt;p&gt;断桥 苏堤&lt;/p&gt;", "Click", 0, "ReviewNum", 0, "CollectionNum", 0, "BuyNum", 0,
                "Tags", Arrays.asList("湖景", "徒步"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A row the stand-in holds: field, value, field, value... */
    public static Map<String, Object> row(BackendServer server, String table, Object... fields) {
        Map<String, Object> row = new HashMap<String, Object>();
        // Pairs are read two at a time, so fields must alternate a String name and its value.
        for (int i = 0; i < fields.length; i += 2) row.put((String) fields[i], fields[i + 1]);
        return server.insert(table, row);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        // Searching the decor view reaches any view in the activity's window.
        return text(a.getWindow().getDecorView(), id);
    }

    public static ListView list(Activity a, int id, int count) throws Exception {
        ListView list = (ListView) a.findViewById(id);
        // Waits for an exact count, not a minimum.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    public static View row(ListView list, int position) {
        // A fresh view from the adapter, so rows that are not laid out can still be read and
        // passed to click calls.
        return list.getAdapter().getView(position, null, list);
    }

    /** Presses a button of the common AlertDialog that is up. */
    public static void press(int button) throws Exception {
        // Waits for a showing dialog with this button before clicking it.
        dialogWith(button).findViewById(button).performClick();
    }

    public static void login(Map<String, Object> user, String type) {
        // Unlike the help-board helper, this one always logs the user in and also stores their
        // phone.
        SPUtil.put(RuntimeEnvironment.getApplication(), "login", true);
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
        SPUtil.put(RuntimeEnvironment.getApplication(), "userType", type);
        SPUtil.put(RuntimeEnvironment.getApplication(), "userPhone", user.get("Phone"));
    }

    /** The last shown dialog that is still up and has this button (the common AlertDialog). */
    public static Dialog dialogWith(int id) throws Exception {
        Dialog[] found = new Dialog[1];
        // Each poll scans every shown dialog and keeps the last one that is still showing and has
        // the id. The array lets the lambda store the result.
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
            // The "\\A" delimiter makes the whole stream one token, read as UTF-8.
            return s.useDelimiter("\\A").next();
        }
    }

    static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.web_show_line_detail);
    }

    private LineDetailActivity loaded(int from) throws Exception {
        // Ids go in as strings, and from varies by caller: 26 or 16.
        Intent intent = new Intent().putExtra("id", "" + line.get("Id")).putExtra("title", "西湖一日游")
                .putExtra("sendId", "" + guide.get("Id")).putExtra("imgUrl", "").putExtra("from", from);
        LineDetailActivity detail = Robolectric.buildActivity(LineDetailActivity.class, intent).setup().get();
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
        // The served page carries the title, the unescaped markup and a tag.
        assertTrue(page, page.contains("西湖一日游") && page.contains("<p>断桥 苏堤</p>") && page.contains("湖景"));
        // Opening the detail once raises Click from 0 to 1.
        assertEquals("a view counted", 1, line.get("Click"));
        View collect = detail.findViewById(R.id.iv_is_collection);
        // The icon's tag tracks the state, "1" for collected and "0" for not. After three taps it
        // is collected, so CollectionNum is 1.
        for (String state : new String[]{"1", "0", "1"}) { // collect, un-collect, collect again
            click(detail, R.id.iv_is_collection);
            until(() -> state.equals(collect.getTag()));
        }
        assertEquals(1, line.get("CollectionNum"));
        // a person, collected as the user centre does it (type "1")
        row(server, "collect", "UserId", tourist.get("Id"), "RelId", guide.get("Id"), "Type", "1");

        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // The person collection is listed first, then the line.
        ListView list = list(mine, R.id.swipe_my_collections, 2);
        assertEquals("小李向导", text(row(list, 0), R.id.tv_mudidi_person_name));
        assertEquals("发布1条线路", text(row(list, 0), R.id.tv_right_open_line_number));
        assertEquals("西湖一日游", text(row(list, 1), R.id.tv_person_recommend_line_name));
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("" + guide.get("Id"), next(mine).getStringExtra("userId"));
        list.performItemClick(row(list, 1), 1, 0);
        Intent opened = next(mine);
        assertEquals(26, opened.getIntExtra("from", 0));
        assertEquals("" + line.get("Id"), opened.getStringExtra("id"));

        // A long press and the positive button delete the line collection, leaving only the person
        // row of type "1".
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
        press(R.id.btn_alert_pos);
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.table("collect").get(0).get("Type"));
    }

    @Test
    public void aFullPageOfCollectionsWithAGoneLineStillPullsUpTheNext() throws Exception {
        login(tourist, "0");
        // Eleven collect rows: ten for the line and one whose line does not exist. Page one shows
        // only 9 rows, yet a pull-up still loads the next page, reaching 10.
        for (int i = 0; i < 10; i++) row(server, "collect", "UserId", tourist.get("Id"), "RelId", line.get("Id"), "Type", "0");
        row(server, "collect", "UserId", tourist.get("Id"), "RelId", "999", "Type", "0"); // its line is gone
        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView list = list(mine, R.id.swipe_my_collections, 9);
        ScrollView scroll = (ScrollView) mine.findViewById(R.id.pull_scroll_view);
        // Scrolling to the bottom before pulling up.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        pull((PullToRefreshLayout) mine.findViewById(R.id.pullLayout), false);
        until(() -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void buyAndGroupBuyButNotOwnLineNorLoggedOut() throws Exception {
        // Logged out, buying is refused and leads to LoginActivity.
        LineDetailActivity out = loaded(26);
        click(out, R.id.rl_buy);
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(out).getComponent().getClassName());

        login(guide, "1");
        // On the guide's own line, buying and consulting are refused with toasts, and the
        // assertNull shows that none of the three taps started a screen.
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
        // Both buying and group-buying pass orderType "2". The group intent also carries the line
        // and guide Ids.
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
        // Without an order, evaluating leads to NotBuyApplyActivity. After an order row with State
        // "1", it opens the writing screen for this line.
        assertEquals(NotBuyApplyActivity.class.getName(), next(detail).getComponent().getClassName());

        row(server, "order", "UserId", tourist.get("Id"), "ProductId", line.get("Id"), "State", "1");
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
        // Consulting opens a chat with the guide's Id.
        assertEquals("" + guide.get("Id"), chat.getStringExtra(ChattingActivity.EXTRA_USER_ID));

        click(detail, R.id.iv_share);
        // Choosing the WeChat target in the share dialog ends in the success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_weixin).performClick();
        until(() -> " 分享成功啦".equals(ShadowToast.getTextOfLatestToast()));

        // the page links the guide's name to the app's bridge, which opens the guide's coupons
        assertTrue(get(shadowOf(web(detail)).getLastLoadedUrl()).contains("client.getGuideId('" + guide.get("Id") + "')"));
        ((LineDetailActivity.DemoJavaScriptInterface) shadowOf(web(detail)).getJavascriptInterface("client")).getGuideId("" + guide.get("Id"));
        Intent center = next(detail);
        assertEquals(UserCenterActivity.class.getName(), center.getComponent().getClassName());
        assertEquals("1", center.getStringExtra("isCar"));
    }

    @Test
    public void teamRulesDialsThePhone() throws Exception {
        AddTeamRuleActivity rules = Robolectric.buildActivity(AddTeamRuleActivity.class).setup().get();
        String phone = text(rules, R.id.tv_add_team_rule_call_phone);
        // A registered resolver gives the dial intent an activity to resolve to.
        Intent dial = new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + phone));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(rules.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        click(rules, R.id.tv_add_team_rule_call_phone);
        // The call is only placed after the alert dialog is confirmed. The dial intent carries
        // "tel:" plus the number shown on the screen.
        press(R.id.btn_alert_pos);
        Intent started = next(rules);
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:" + phone, started.getDataString());
    }
}
