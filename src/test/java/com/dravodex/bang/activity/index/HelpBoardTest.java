/*
 * Tests the help board, HelpMeActivity, and question posting, UpLoadProblemActivity, against a
 * local BackendServer. setUp starts the server and seeds it with two users, asker and guide. Login
 * state is written straight into SPUtil by logIn, and question rows are inserted directly, so
 * every test starts from known data. Public static helpers find laid-out list rows, open a row's
 * "more" popup, fill the bottom comment box and locate dialog buttons by label. Each test then
 * checks both the screens and the assistance, discuss and assisguide tables.
 */
package com.dravodex.bang.activity.index;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.activity.index.LineScreens.foot;
import static com.dravodex.bang.activity.index.LineScreens.photoAcrossRecreation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.UserInfoActivity;
import com.dravodex.bang.fragments.HomeData;
import com.dravodex.bang.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** The help board against the backend stand-in: ask, comment, reply, offer to guide, delete. */
@RunWith(RobolectricTestRunner.class)
public class HelpBoardTest {
    private BackendServer server;
    /**
     * Rows returned by insert, so each holds the Id that questions, comments and offers are
     * compared with.
     */
    private Map<String, Object> asker, guide;

    @Before
    public void setUp() throws Exception {
        // Fixed port. tearDown stops the server so the next setUp, or a test that calls setUp
        // again, can bind it.
        server = BackendServer.start(18765);
        asker = user(server, "asker");
        guide = user(server, "guide");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers, also used by MyQuestionActivityTest ----

    public static Map<String, Object> user(BackendServer server, String name) {
        // A user row with a name and a photo file named after it. The returned map carries the Id
        // the server gave it.
        Map<String, Object> u = new HashMap<String, Object>();
        u.put("UserName", name);
        u.put("Photo", name + ".png");
        return server.insert("user", u);
    }

    /** The user as LoginActivity leaves them in SP; null: logged out. */
    public static void logIn(Map<String, Object> user, String type) {
        // "login" is true exactly when a user is given. When logged out, mid is an empty string.
        // The tests use type "1" for a guide and "0" for a guest.
        SPUtil.put(RuntimeEnvironment.getApplication(), "login", user != null);
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user == null ? "" : user.get("Id"));
        SPUtil.put(RuntimeEnvironment.getApplication(), "userType", type);
    }

    public static Map<String, Object> question(BackendServer server, Map<String, Object> by, String text) {
        // An empty PhotoList means the question has no photos, so its row shows no picture cells.
        Map<String, Object> q = new HashMap<String, Object>();
        q.put("UserId", by.get("Id"));
        q.put("Content", text);
        q.put("PhotoList", "");
        q.put("AddTime", "2026-12-01 10:00:00");
        return server.insert("assistance", q);
    }

    /** Row i of the screen's list, once the list shows at least n rows. */
    public static View row(Activity screen, int n, int i) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.pullListView);
        // Waits until both the adapter count and the laid-out child count equal n. getChildAt only
        // returns laid-out views, so i indexes rows on screen.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n && list.getChildCount() == n);
        return list.getChildAt(i);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the row's "more" icon and then the popup's view id. */
    public static void more(View row, int id) {
        tap(row, R.id.tv_assistance_show_more);
        tap(popup(), id);
    }

    public static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Asserting that the popup is showing makes a stale popup from an earlier tap fail the
        // test instead of being reused.
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    public static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
        // Runs work posted by the click, such as a popup or a reload, before the next step looks
        // at the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types into the bottom comment box and sends. */
    public static void send(String text) {
        // The comment popup reuses the edt_search_ling id, and IME_ACTION_SEND submits it.
        EditText box = (EditText) popup().findViewById(R.id.edt_search_ling);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** A question of ~600 characters, past the three lines a row shows. */
    public static final String LONG = "谁带我爬山?" + new String(new char[600]).replace('\0', '山');

    /** Row 0 of n rows holds LONG: 全文 opens the whole text, then offers 收起. */
    public static void readInFull(Activity screen, int n) throws Exception {
        View row = row(screen, n, 0);
        // The "full text" toggle only becomes visible once the row's text is laid out and found
        // longer than its three lines.
        until(() -> row.findViewById(R.id.tv_show_all_content).getVisibility() == View.VISIBLE);
        assertEquals("全文", text(row, R.id.tv_show_all_content));
        assertEquals(3, ((TextView) row.findViewById(R.id.tv_assistance_title)).getMaxLines());
        tap(row, R.id.tv_show_all_content);
        // The child is read again after the tap because the list rebinds its rows when expanding.
        View open = ((ListView) screen.findViewById(R.id.pullListView)).getChildAt(0);
        assertEquals("收起", text(open, R.id.tv_show_all_content));
        assertTrue(((TextView) open.findViewById(R.id.tv_assistance_title)).getMaxLines() > 3);
    }

    static View withText(View v, String text) {
        // Depth-first search that returns the first TextView whose text equals the given text
        // exactly, or null if none does. Dialog buttons are found by label this way.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    // ---- the jobs ----

    @Test
    public void askWithTwoPhotosAndSeeItListed() throws Exception {
        logIn(asker, "1");
        HelpMeActivity board = Robolectric.buildActivity(HelpMeActivity.class).setup().get();
        // With no questions stored, the board shows its empty view first.
        until(() -> board.findViewById(R.id.ly_none_show).getVisibility() == View.VISIBLE);
        click(board, R.id.tv_unload_problem);
        Intent ask = next(board);
        assertEquals(UpLoadProblemActivity.class.getName(), ask.getComponent().getClassName());

        UpLoadProblemActivity up = Robolectric.buildActivity(UpLoadProblemActivity.class, ask).setup().get();
        GridView grid = (GridView) up.findViewById(R.id.my_gridview_add_picture);
        // The grid keeps one extra cell besides the photos. After the first pick it has 2 cells,
        // after the second 3, matching the two entries stored later.
        for (int n = 2; n <= 3; n++) {
            grid.performItemClick(null, 0, 0);
            Dialog sheet = ShadowDialog.getLatestDialog();
            withText(sheet.getWindow().getDecorView(), "打开相册").performClick();
            Intent pick = shadowOf(up).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Answers the picker with a file URI to a PNG written into the cache directory by
            // image.
            shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(up, n))));
            int count = n;
            until(() -> grid.getAdapter().getCount() == count);
        }
        type(up, R.id.tv_add_problem_content, "成都三天怎么玩?");
        logIn(null, ""); // refused first, then sent again with the same two photos
        // Logged out, the post is refused with a toast, and the screen keeps the two picked photos
        // for the retry.
        click(up, R.id.tv_unload_problem);
        until(() -> "发表问题失败!".equals(ShadowToast.getTextOfLatestToast()));
        logIn(asker, "1");
        click(up, R.id.tv_unload_problem);
        until(up::isFinishing);
        assertEquals("发表问题成功!", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = server.table("assistance").get(0);
        assertEquals(asker.get("Id"), stored.get("UserId"));
        // PhotoList is stored as a comma-separated string, here with two entries.
        assertEquals(2, stored.get("PhotoList").toString().split(",").length);

        // Delivering the result of the board's own launch makes it reload, so the new question
        // appears as its only row.
        shadowOf(board).receiveResult(ask, Activity.RESULT_CANCELED, null);
        View row = row(board, 1, 0);
        assertEquals("成都三天怎么玩?", text(row, R.id.tv_assistance_title));
        assertEquals("asker", text(row, R.id.tv_assistance_person_name));
        ViewGroup photos = (ViewGroup) row.findViewById(R.id.fl_assistance_picture);
        assertEquals(2, photos.getChildCount());
        // Tapping the second photo opens the pager at index 1. Its URLs point at the files path of
        // the same local server.
        photos.getChildAt(1).performClick();
        Intent pager = next(board);
        assertEquals(1, pager.getIntExtra("image_index", -1));
        assertTrue(pager.getStringArrayExtra("image_urls")[1].startsWith("http://127.0.0.1:18765/files/"));
        // The avatar opens the asker's page, and the rule link passes the board's rule drawable.
        tap(row, R.id.cv_assistance_person_icon);
        assertEquals(asker.get("Id"), next(board).getStringExtra("userId"));
        click(board, R.id.tv_help_me_show_rule);
        assertEquals(R.mipmap.laibangwo_rule, next(board).getIntExtra("rule", 0));
    }

    private static File image(Activity a, int n) throws Exception {
        File f = new File(a.getCacheDir(), "pick" + n + ".png");
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    @Test
    public void guideCommentsAndOffersAndTheAskerSeesBoth() throws Exception {
        question(server, asker, "去哪里看雪?");
        logIn(guide, "1");
        HelpMeActivity board = Robolectric.buildActivity(HelpMeActivity.class).setup().get();
        // The guide comments through the row's popup and the bottom box.
        more(row(board, 1, 0), R.id.tv_goto_comments);
        send("我知道,可以带你去");
        // The comment count shows after the board reloads, and the stored discuss row belongs to
        // the guide.
        until(() -> "评论  1".equals(text(row(board, 1, 0), R.id.tv_assistance_comment_number)));
        assertEquals(guide.get("Id"), server.table("discuss").get(0).get("UserId"));
        View row = row(board, 1, 0);
        tap(row, R.id.tv_assistance_show_more);
        // The offer label reads "我要带" while the guide has no offer on this question. Tapping it
        // stores an assisguide row.
        assertEquals("我要带", text(popup(), R.id.tv_goto_let_me_show));
        tap(popup(), R.id.tv_goto_let_me_show);
        until(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(guide.get("Id"), server.table("assisguide").get(0).get("UserId"));

        logIn(asker, "1");
        // A fresh board for the asker shows the guide badge with one guide icon.
        HelpMeActivity own = Robolectric.buildActivity(HelpMeActivity.class).setup().get();
        row = row(own, 1, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_guide_show).getVisibility());
        ViewGroup guides = (ViewGroup) row.findViewById(R.id.fl_guide_icons);
        assertEquals(1, guides.getChildCount());
        tap(row, R.id.tv_assistance_open_reply);
        // The row is fetched again because opening replies rebinds it.
        ViewGroup replies = (ViewGroup) row(own, 1, 0).findViewById(R.id.ly_assistance_reply);
        assertEquals(View.VISIBLE, replies.getVisibility());
        TextView comment = (TextView) replies.getChildAt(0).findViewById(R.id.comment_tv_reply);
        // A plain comment is shown as "name: text".
        assertEquals("guide: 我知道,可以带你去", comment.getText().toString());

        // the asker answers the guide's comment
        comment.performClick();
        // Replying to a comment stores DisType "2" with ForUserId set to the author of that
        // comment. It is then shown as "asker 回复 guide: text".
        send("好的,谢谢");
        until(() -> server.table("discuss").size() == 2);
        Map<String, Object> reply = server.table("discuss").get(1);
        assertEquals("2", reply.get("DisType"));
        assertEquals(guide.get("Id"), reply.get("ForUserId"));
        until(() -> "评论  2".equals(text(row(own, 1, 0), R.id.tv_assistance_comment_number)));
        tap(row(own, 1, 0), R.id.tv_assistance_open_reply);
        replies = (ViewGroup) row(own, 1, 0).findViewById(R.id.ly_assistance_reply);
        assertEquals("asker 回复 guide: 好的,谢谢", text(replies.getChildAt(1), R.id.comment_tv_reply));
        // A guide icon opens that guide's page by Id.
        guides.getChildAt(0).findViewById(R.id.cv_guide_icon).performClick();
        assertEquals(guide.get("Id"), next(own).getStringExtra("userId"));
    }

    @Test
    public void withdrawAndDeleteOwn() throws Exception {
        Map<String, Object> q = question(server, asker, "第一问");
        question(server, guide, "第二问");
        Map<String, Object> offer = new HashMap<String, Object>();
        offer.put("AssisId", q.get("Id"));
        offer.put("UserId", guide.get("Id"));
        // The offer is inserted directly, linking guide to the asker's question.
        server.insert("assisguide", offer);
        logIn(guide, "1");
        HelpMeActivity board = Robolectric.buildActivity(HelpMeActivity.class).setup().get();
        // Two rows, with the asker's older question at index 1 below the guide's.
        View first = row(board, 2, 1);
        tap(first, R.id.tv_assistance_show_more);
        // With an offer present the label flips to "不带了". Tapping it deletes the offer, and the
        // reloaded row hides its guide badge.
        assertEquals("不带了", text(popup(), R.id.tv_goto_let_me_show));
        tap(popup(), R.id.tv_goto_let_me_show);
        until(() -> server.table("assisguide").isEmpty());
        // the board reloads: the row no longer shows a guide
        until(() -> row(board, 2, 1).findViewById(R.id.tv_guide_show).getVisibility() == View.GONE);

        // On the guide's own question at row 0, the same popup id deletes the question, leaving
        // only the asker's.
        more(row(board, 2, 0), R.id.tv_goto_let_me_show);
        until(() -> server.table("assistance").size() == 1);
        assertEquals("第一问", text(row(board, 1, 0), R.id.tv_assistance_title));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is broken into lines
    public void searchListsTheMatchingQuestionAndALongOneReadsInFull() throws Exception {
        question(server, asker, "成都三天怎么玩?");
        question(server, asker, "西藏自驾要带什么?");
        question(server, guide, LONG);
        logIn(asker, "1");
        HelpMeActivity board = Robolectric.buildActivity(HelpMeActivity.class).setup().get();
        // LONG was inserted last, so it is row 0 of 3.
        readInFull(board, 3);
        // The whitespace-only key is refused with a toast. The second key then filters the board
        // to its single match.
        for (String key : new String[]{"   ", "西藏"}) {
            click(board, R.id.ly_index_search);
            EditText box = (EditText) popup().findViewById(R.id.edt_search_ling);
            box.setText(key);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        assertEquals("搜索关键字不能为空或空格!", ShadowToast.getTextOfLatestToast());
        assertEquals("西藏自驾要带什么?", text(row(board, 1, 0), R.id.tv_assistance_title));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsAdded() throws Exception {
        logIn(asker, "1");
        ActivityController<UpLoadProblemActivity> screen = Robolectric.buildActivity(UpLoadProblemActivity.class).setup();
        // The tap opens the photo source while the screen is recreated. The recreated screen still
        // gets the photo: one photo plus the extra cell makes 2.
        UpLoadProblemActivity up = photoAcrossRecreation(screen,
                () -> ((GridView) screen.get().findViewById(R.id.my_gridview_add_picture)).performItemClick(null, 0, 0));
        GridView grid = (GridView) up.findViewById(R.id.my_gridview_add_picture);
        until(() -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void aFailedLoadMoreEndsAndTheSamePageComesNext() throws Exception {
        // Six questions with five shown at first, so 第1问, the oldest, is left for page two.
        for (int i = 1; i <= 6; i++) question(server, asker, "第" + i + "问");
        logIn(asker, "1");
        HelpMeActivity board = Robolectric.buildActivity(HelpMeActivity.class).setup().get();
        ListView list = (ListView) board.findViewById(R.id.pullListView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = board.findViewById(R.id.pullLayout);
        // Stopping the server makes the pull-up fail, which the footer reports.
        server.stop();
        HomeData.pullUp(pull);
        until(() -> "加载失败".equals(foot(pull)));

        // setUp starts a new server and inserts new asker and guide rows, so the fields now point
        // at those rows.
        setUp(); // the same questions again
        for (int i = 1; i <= 6; i++) question(server, asker, "第" + i + "问");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeData.pullUp(pull);
        until(() -> list.getAdapter().getCount() == 6);
        // The sixth row is 第1问, so page two is requested again after the failure.
        assertEquals("第1问", text(list.getAdapter().getView(5, null, list), R.id.tv_assistance_title));
    }

    // ---- the checks the screens make ----

    @Test
    public void postChecksTextAndLogin() throws Exception {
        logIn(asker, "1");
        UpLoadProblemActivity up = Robolectric.buildActivity(UpLoadProblemActivity.class).setup().get();
        // Whitespace-only text and 1001 characters are both refused by toasts before anything
        // reaches the server, which leaves 1000 as the limit.
        type(up, R.id.tv_add_problem_content, "   ");
        click(up, R.id.tv_unload_problem);
        assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
        type(up, R.id.tv_add_problem_content, new String(new char[1001]).replace('\0', '问'));
        click(up, R.id.tv_unload_problem);
        assertEquals("评论内容最多为1000个字符!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.table("assistance").isEmpty());

        // a user the server does not know is refused
        logIn(null, "");
        // With mid empty the request goes out, and the failure toast comes from the reply.
        type(up, R.id.tv_add_problem_content, "有人吗?");
        click(up, R.id.tv_unload_problem);
        until(() -> "发表问题失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("assistance").isEmpty());
    }

    @Test
    public void loggedOutOrGuestIsSentElsewhere() throws Exception {
        question(server, asker, "去哪里看雪?");
        logIn(null, "");
        HelpMeActivity board = Robolectric.buildActivity(HelpMeActivity.class).setup().get();
        // Logged out, both posting and commenting lead to LoginActivity.
        click(board, R.id.tv_unload_problem);
        assertEquals(LoginActivity.class.getName(), next(board).getComponent().getClassName());
        more(row(board, 1, 0), R.id.tv_goto_comments);
        assertEquals(LoginActivity.class.getName(), next(board).getComponent().getClassName());
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

        logIn(guide, "0");
        // Type "0" gets a dialog instead of an offer. Confirming it opens UserInfoActivity, closes
        // the dialog and stores no rows.
        more(row(board, 1, 0), R.id.tv_goto_let_me_show);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(withText(dialog.getWindow().getDecorView(), "游客不能使用此操作,是否去申请成为达人或导游?"));
        withText(dialog.getWindow().getDecorView(), board.getString(R.string.user_sure)).performClick();
        assertEquals(UserInfoActivity.class.getName(), next(board).getComponent().getClassName());
        assertTrue(!dialog.isShowing());
        assertTrue(server.table("assisguide").isEmpty());
        List<Map<String, Object>> none = server.table("discuss");
        assertTrue(none.isEmpty());
    }
}
