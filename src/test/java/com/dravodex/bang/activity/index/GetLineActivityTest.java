/*
 * Tests the line-claiming screen, GetLineActivity, against a local BackendServer that each test
 * starts on a fixed port and stops afterwards. Each test seeds back-office line rows through
 * recommend and opens the screen with open, which waits until the list shows exactly the expected
 * titles in order. It then taps claim buttons, rows, kind tags, sort options, pull-ups and the
 * search popup. Results are checked in started intents, toasts, footer text and the server's
 * tables. Claiming depends on the login state that HomeData.login writes, so tests that claim log
 * in before opening the screen.
 */
package com.dravodex.bang.activity.index;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.activity.index.LineScreens.foot;
import static com.dravodex.bang.fragments.HomeData.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import server.BackendServer;

/** 领线路: the recommended hand-drawn lines a guide claims and then edits as their own. */
@RunWith(RobolectricTestRunner.class)
public class GetLineActivityTest {
    /**
     * Row view id whose texts names joins with commas; every list expectation in this class is
     * compared against that joined string.
     */
    private static final int TITLE = R.id.tv_person_recommend_line_name;
    private BackendServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Same port in every test, so tearDown has to stop the server before the next setUp can
        // bind it again.
        server = BackendServer.start(18765);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A recommended line the back office puts in; kind = one of the screen's five (RecType). */
    private Map<String, Object> recommend(String title, String kind, int clicks) {
        // Fields go in as name/value pairs: price and image are fixed, Destination repeats the
        // title, and RecType and Click vary. Click feeds the sort checked in pagesFilterAndSort.
        // The returned row carries the Id that detail intents are compared with.
        return HomeData.backOffice(server, "line", "Title", title, "Price", "1500", "ImgUrl", "rec.jpg",
                "Destination", title, "RecType", kind, "Click", clicks);
    }

    private static ListView open(GetLineActivity[] screen, String titles) throws Exception {
        // The one-element array is an out parameter, so the caller gets both the activity and its
        // list.
        screen[0] = Robolectric.buildActivity(GetLineActivity.class).setup().get();
        ListView list = (ListView) screen[0].findViewById(R.id.pullListView);
        // Polls until the joined titles match exactly, so both order and count matter. For
        // example, "沙漠穿越,稻城亚丁" means the row inserted last is listed first.
        until(() -> titles.equals(names(list, TITLE)));
        return list;
    }

    private static TextView claim(ListView list, int row) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so it
        // reflects the adapter's current data even for rows that are not laid out.
        return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_line_get);
    }

    @Test
    public void guideClaimsALineAndGoesOnToEditIt() throws Exception {
        String guide = HomeData.user("小王", "1");
        HomeData.login(app, guide, "1");
        Map<String, Object> rec = recommend("稻城亚丁", "1", 0);
        recommend("沙漠穿越", "2", 0);
        GetLineActivity[] screen = new GetLineActivity[1];
        // The later insert is listed first, so row 1 is 稻城亚丁, the row whose map is kept in rec.
        ListView list = open(screen, "沙漠穿越,稻城亚丁");

        claim(list, 1).performClick();
        HomeData.confirm("领取线路成功,是否立即去编辑线路?");
        // The intent is only checked after the confirmation is answered, which places the editor
        // launch behind that dialog.
        Intent release = next(screen[0]);
        assertEquals(ReleaseLineActivity.class.getName(), release.getComponent().getClassName());
        assertEquals("0", release.getStringExtra("from"));
        // pid names a new line row owned by the guide, not the recommendation itself, so its Title
        // is copied and its UserId is the guide.
        Map<String, Object> mine = BackendServer.find(server.table("line"), "Id", release.getStringExtra("pid"));
        assertEquals("稻城亚丁", mine.get("Title"));
        assertEquals(guide, mine.get("UserId"));
        // The button text only changes after the list reloads, and from then on a second tap
        // starts nothing.
        until(() -> "已领取".equals(claim(list, 1).getText().toString()));
        claim(list, 1).performClick();
        assertNull(shadowOf(screen[0]).getNextStartedActivity());

        // Tapping the row body opens the recommendation's own Id with from 27, unlike the claim
        // button.
        list.performItemClick(null, 1, 1);
        Intent detail = next(screen[0]);
        assertEquals(rec.get("Id"), detail.getStringExtra("id"));
        assertEquals(27, detail.getIntExtra("from", -1));
    }

    @Test
    public void claimingNeedsLoginAndAGuide() throws Exception {
        recommend("稻城亚丁", "1", 0);
        GetLineActivity[] screen = new GetLineActivity[1];
        ListView list = open(screen, "稻城亚丁");
        // With no login, the claim is refused with a toast and the LoginActivity intent.
        claim(list, 0).performClick();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(screen[0]).getComponent().getClassName());

        // A user of type "0" gets the confirmation leading to UserInfoActivity. The empty recclaim
        // table shows that neither refused attempt recorded a claim.
        HomeData.login(app, HomeData.user("游客", "0"), "0");
        claim(list, 0).performClick();
        HomeData.confirm("游客不能领取线路,是否去申请成为达人或导游?");
        assertEquals(UserInfoActivity.class.getName(), next(screen[0]).getComponent().getClassName());
        assertTrue(server.table("recclaim").isEmpty());
    }

    @Test
    public void pagesFilterAndSort() throws Exception {
        // Ten kind-1 lines, of which only 休闲3 has clicks (50). The kind-2 line inserted last is
        // listed first, so page one holds 冰川徒步 and 休闲10 down to 休闲2, and 休闲1 falls to page two.
        for (int i = 1; i <= 10; i++) {
            recommend("休闲" + i, "1", i == 3 ? 50 : 0);
        }
        recommend("冰川徒步", "2", 0);
        GetLineActivity[] screen = new GetLineActivity[1];
        PullableListView list = (PullableListView) open(screen, "冰川徒步,休闲10,休闲9,休闲8,休闲7,休闲6,休闲5,休闲4,休闲3,休闲2");
        // Selecting the last row and idling the looper puts the list at its bottom, which
        // canPullUp needs.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.canPullUp());
        HomeData.pullUp(screen[0].findViewById(R.id.pullLayout));
        // Page two holds only 休闲1, giving 11 rows. Because it is shorter than ten, pulling up is
        // then off.
        until(() -> list.getAdapter().getCount() == 11);
        assertFalse("a short page ends loading more", list.canPullUp());

        // a kind lists from its first page; tapping the chosen kind again lists them all
        click(screen[0], R.id.tv_mudidi_screening);
        FlowLayout kinds = (FlowLayout) screen[0].findViewById(R.id.fl_show_tags);
        // The second tag is the one under which only 冰川徒步, the RecType "2" line, is listed.
        assertEquals("极限挑战", ((TextView) kinds.getChildAt(1)).getText().toString());
        kinds.getChildAt(1).performClick();
        until(() -> "冰川徒步".equals(names(list, TITLE)));
        click(screen[0], R.id.tv_mudidi_screening);
        kinds.getChildAt(1).performClick();
        // Letting the kind go reloads page one of all kinds: ten rows, still led by 冰川徒步.
        until(() -> list.getAdapter().getCount() == 10 && names(list, TITLE).startsWith("冰川徒步,"));
        for (String shown : new String[]{"冰川徒步", null}) { // and chosen again, and let go again
            click(screen[0], R.id.tv_mudidi_screening);
            kinds.getChildAt(1).performClick();
            // A null entry means the all-kinds page of ten rows is expected rather than a single
            // title.
            until(() -> shown == null ? list.getAdapter().getCount() == 10 : shown.equals(names(list, TITLE)));
        }

        click(screen[0], R.id.tv_mudidi_sort);
        click(screen[0], R.id.tv_sort_1);
        // 休闲3, the only row with a nonzero Click (50), moves to the top, which shows this option
        // orders by clicks.
        until(() -> names(list, TITLE).startsWith("休闲3,"));

        // a full page of search results loads more of them, not of all the lines
        search(screen[0], "休闲");
        // Only the ten 休闲 lines match, newest first. 冰川徒步 drops out.
        until(() -> names(list, TITLE).startsWith("休闲10,"));
        View pull = screen[0].findViewById(R.id.pullLayout);
        // Runs a second of delayed main-looper work from the previous load so the next pull starts
        // from a settled layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        HomeData.pullUp(pull);
        until(() -> "加载成功".equals(foot(pull)));
        // Exactly ten lines match, so the next search page is empty and the count stays 10. A page
        // of the unfiltered list would have added 休闲1 and made it 11.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void aFailedLoadMoreEndsAndTheSamePageComesNext() throws Exception {
        // Eleven lines: page one shows 休闲11 down to 休闲2, leaving 休闲1 for page two.
        for (int i = 1; i <= 11; i++) recommend("休闲" + i, "1", 0);
        GetLineActivity[] screen = new GetLineActivity[1];
        PullableListView list = (PullableListView) open(screen, "休闲11,休闲10,休闲9,休闲8,休闲7,休闲6,休闲5,休闲4,休闲3,休闲2");
        View pull = screen[0].findViewById(R.id.pullLayout);
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the server makes the pull-up's request fail, which the footer reports.
        server.stop();
        HomeData.pullUp(pull);
        until(() -> "加载失败".equals(foot(pull)));

        // A restarted server is empty, so the same eleven rows are inserted again before retrying.
        server = BackendServer.start(18765);
        for (int i = 1; i <= 11; i++) recommend("休闲" + i, "1", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeData.pullUp(pull);
        until(() -> list.getAdapter().getCount() == 11);
        // The row that arrives is 休闲1, so the retry asks for page two again and does not skip
        // ahead after the failure.
        assertEquals("休闲1", names(list, TITLE).substring(names(list, TITLE).lastIndexOf(',') + 1));
    }

    /** Searches the lines for this word from the search box. */
    private static void search(GetLineActivity screen, String key) {
        // The search box lives in a popup window, so the edit text is found in the latest popup's
        // content view.
        click(screen, R.id.ly_index_search);
        View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText word = (EditText) search.findViewById(R.id.edt_search_ling);
        word.setText(key);
        // Submitting uses the IME search action rather than a button.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchAndTheRules() throws Exception {
        recommend("稻城亚丁", "1", 0);
        recommend("沙漠穿越", "2", 0);
        GetLineActivity[] screen = new GetLineActivity[1];
        ListView list = open(screen, "沙漠穿越,稻城亚丁");
        search(screen[0], "稻城");
        until(() -> "稻城亚丁".equals(names(list, TITLE)));
        // Besides filtering to the matching line, the screen echoes the keyword in its search
        // label.
        assertEquals("稻城", ((TextView) screen[0].findViewById(R.id.tv_search_show_str)).getText().toString());

        click(screen[0], R.id.tv_lin_line_show_rule);
        Intent rule = next(screen[0]);
        // The rule screen is told which drawable to show through a resource id extra.
        assertEquals(R.mipmap.lingxianlu_rule, rule.getIntExtra("rule", -1));
        // Built from the received intent, so it shows the same image and finishes on a tap.
        ShowRuleActivity rules = Robolectric.buildActivity(ShowRuleActivity.class, rule).setup().get();
        assertNotNull(((ImageView) rules.findViewById(R.id.iv_show_rule)).getDrawable());
        rules.findViewById(R.id.iv_show_rule).performClick();
        assertTrue(rules.isFinishing());
    }
}
