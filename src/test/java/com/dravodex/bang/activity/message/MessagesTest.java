/*
 * Exercises the messages tab, the contacts list and the chat title bar under Robolectric against a
 * BackendServer that is started before each test and stopped after it. setUp seeds two user rows,
 * and the Id values the server gives them become the me and guide fields. Most tests first log in
 * as me through LoginActivity and wait for the app's aliLogin flag. Later screens are built from
 * the intents earlier screens started. Slow work is awaited with until, polling a list count or
 * the latest toast, and the main looper is idled so posted work runs before assertions. Contact
 * rows link UserId to HailFellowId in the server's contact table, which tests read back to check
 * adds and deletes.
 */
package com.dravodex.bang.activity.message;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.stub.ChattingActivity;
import com.dravodex.bang.R;
import com.dravodex.bang.activity.MainActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.base.BaseMainApp;
import com.dravodex.bang.common.cusview.sortlistview.SortModel;
import com.dravodex.bang.wxapi.AppRegister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/** The messages tab, the contacts list and the chat title bar against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Chat target whose screen must hide the add button and the reply box; only
     * serviceAccountChatHasNoAddButtonNorReplyBar uses it.
     */
    private static final String SERVICE_ID = "3732dd93c32fe10b5caccd1b44e3c1ce";
    private BackendServer server;
    private String me, guide;

    @Before
    public void setUp() throws Exception {
        // Every test here starts on the same port, so tearDown must stop the server before the
        // next test's start.
        server = BackendServer.start(18765);
        // logIn types this same phone and the abc123 password that user() stores, so me is the
        // account that logs in.
        me = user("13800138000", "traveller");
        guide = user("13900139000", "王导游");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Inserts a user row with the fixed password abc123 and returns the Id field of the row the
     * insert hands back.
     */
    private String user(String phone, String name) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("Phone", phone);
        row.put("UserName", name);
        row.put("Password", "abc123");
        return (String) server.insert("user", row).get("Id");
    }

    /**
     * Logs in as me through the login screen and returns only once aliLogin is true, so later kit
     * calls run with a logged-in session.
     */
    private void logIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_user_account, "13800138000");
        type(login, R.id.edt_user_password, "abc123");
        click(login, R.id.tv_user_login);
        until(() -> BaseMainApp.getInstance().aliLogin);
    }

    /**
     * Idles the main looper after setup so the title bar's posted work has run before a test reads
     * its views.
     */
    private ChattingActivity chat(Intent intent) {
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** I have these users as contacts; the contacts screen, once it lists them all. */
    private MessagePersonListActivity contactsWith(String... fellows) throws Exception {
        // Each id gets its own contact row from me to that user.
        for (String fellow : fellows) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("UserId", me);
            row.put("HailFellowId", fellow);
            server.insert("contact", row);
        }
        MessagePersonListActivity list = Robolectric.buildActivity(MessagePersonListActivity.class).setup().get();
        // Waits until the list shows as many rows as ids were passed, e.g. four in
        // searchContactsByName.
        until(() -> contacts(list).getCount() == fellows.length);
        return list;
    }

    private static ListView contacts(Activity a) {
        return (ListView) a.findViewById(R.id.country_lvcountry);
    }

    /**
     * Walks the view tree depth first and returns true at the first EditText; a chat with no reply
     * box yields false.
     */
    private static boolean hasEditText(View v) {
        if (v instanceof EditText) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasEditText(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** A finger drags the first row across the list and lets go. */
    private static void swipeFirstRow(ListView list) {
        // Needs a laid-out list with at least one row, since getChildAt(0) is used directly.
        View row = list.getChildAt(0);
        // y is the row's vertical middle. x starts at a tenth of the width: for a width of 1000,
        // the down event is at 100, the moves at 300, 500, 700 and 900, and the up event at 900.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() / 10f;
        // All events share down time t; the moves come 20 ms apart and the up event at t + 100.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * list.getWidth() / 5f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + 4 * list.getWidth() / 5f, y, 0));
    }

    /**
     * Presses the positive button of the most recent dialog, then idles so the work that click
     * posts has run.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatWithGuideAddHimSeeAndDeleteHim() throws Exception {
        logIn();
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("userId", guide)).setup().get();
        click(page, R.id.tv_user_center_to_im);
        Intent toChat = next(page);
        // The chat intent carries the guide's Id under EXTRA_USER_ID.
        assertEquals(guide, toChat.getStringExtra(ChattingActivity.EXTRA_USER_ID));

        ChattingActivity chat = chat(toChat);
        // The title shows the guide's Id, not his name.
        assertEquals(guide, text(chat, R.id.tv_title_name));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_unload_problem).getVisibility());
        click(chat, R.id.tv_unload_problem);
        until(() -> "添加好友成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Read only after the success toast, so the add has reached the server: its first row
        // links me to the guide.
        Map<String, Object> row = server.table("contact").get(0);
        assertEquals(me, row.get("UserId"));
        assertEquals(guide, row.get("HailFellowId"));

        MessagePersonListActivity list = Robolectric.buildActivity(MessagePersonListActivity.class).setup().get();
        until(() -> contacts(list).getCount() == 1);
        // The list row shows the user's name rather than the Id stored in the contact row.
        assertEquals("王导游", ((SortModel) contacts(list).getItemAtPosition(0)).getName());
        // Lets pending main-thread work run before the first row view is taken for the click.
        shadowOf(Looper.getMainLooper()).idle();
        contacts(list).performItemClick(contacts(list).getChildAt(0), 0, 0);
        assertEquals(guide, next(list).getStringExtra(ChattingActivity.EXTRA_USER_ID));

        // The swipe brings up a dialog whose positive button deletes the row, emptying both the
        // list and the server table.
        swipeFirstRow(contacts(list));
        confirmDialog();
        until(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, contacts(list).getCount());
        assertTrue(server.table("contact").isEmpty());
    }

    @Test
    public void searchContactsByName() throws Exception {
        logIn();
        // Four contacts: the guide plus three users seeded inline.
        MessagePersonListActivity list = contactsWith(guide, user("13700137000", "Anna"), user("13600136000", "Bob"), user("13500135000", "Carl"));
        // The search box lives in a popup window, so it is found through the application's latest
        // popup.
        click(list, R.id.ly_index_search);
        EditText box = (EditText) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edt_search_ling);
        box.setText("Anna");
        // The filter runs on the keyboard's search action, not as the text changes.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> contacts(list).getCount() == 1);
        assertEquals("Anna", ((SortModel) contacts(list).getItemAtPosition(0)).getName());
        // An empty query brings back all four contacts.
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> contacts(list).getCount() == 4);
    }

    @Test
    public void messagesTabShowsConversationsOnlyWhenLoggedIn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.rb_main_message);
        assertEquals("消息", text(main, R.id.tv_title_name));
        // Before any log-in the list holds no entries.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.frag_list_say)).getChildCount());
        click(main, R.id.tv_contact_person);
        Intent toContacts = next(main);
        assertEquals(MessagePersonListActivity.class.getName(), toContacts.getComponent().getClassName());
        // not logged in: nobody's contacts are listed
        MessagePersonListActivity list = Robolectric.buildActivity(MessagePersonListActivity.class, toContacts).setup().get();
        // Waits for the adapter to be set; with nobody logged in it then holds zero rows.
        until(() -> contacts(list).getAdapter() != null);
        assertEquals(0, contacts(list).getCount());
        click(list, R.id.ly_index_search);
        // The search popup still opens when the list is empty.
        assertTrue(shadowOf(list.getApplication()).getLatestPopupWindow().isShowing());

        logIn();
        // A pause and resume makes the tab look again at the login state, which now shows one
        // entry.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.frag_list_say)).getChildCount());

        // After LoginOut and another resume the list is empty again.
        main.LoginOut();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.frag_list_say)).getChildCount());

        // re-created by the system while logged in, the tab shows the conversations again
        logIn();
        // recreate builds a new activity, so the check below reads controller.get() and not the
        // old main.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) controller.get().findViewById(R.id.frag_list_say)).getChildCount() > 0);
    }

    @Test
    public void serviceAccountChatHasNoAddButtonNorReplyBar() throws Exception {
        logIn();
        // The chat intent comes from the app's own kit, as the title bar would get it after
        // log-in.
        ChattingActivity service = chat(BaseMainApp.getInstance().mIMKit.getChattingActivityIntent(SERVICE_ID));
        assertEquals(View.GONE, service.findViewById(R.id.tv_unload_problem).getVisibility());
        // The whole window is searched, so no EditText may exist anywhere in it.
        assertTrue(!hasEditText(service.getWindow().getDecorView()));

        ChattingActivity other = chat(BaseMainApp.getInstance().mIMKit.getChattingActivityIntent(guide));
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_unload_problem).getVisibility());
        assertTrue(hasEditText(other.getWindow().getDecorView()));
        // tv_cancel finishes the chat screen.
        click(other, R.id.tv_cancel);
        assertTrue(other.isFinishing());
    }

    @Test
    public void weChatRefreshBroadcastReachesAppRegister() {
        // Only the receivers registered for this action are returned; get(0) needs at least one.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(refresh).get(0);
        assertTrue(receiver instanceof AppRegister);
        // Passes as long as onReceive returns without throwing.
        receiver.onReceive(app, refresh);
    }

    @Test
    public void addingAFriendFailsWhenLoggedOutOrAlreadyFriends() throws Exception {
        // logged out: the title bar builds the kit itself, and the stand-in refuses the add
        BaseMainApp.getInstance().mIMKit = YWAPI.getIMKitInstance("", "YOUR_APP_KEY");
        ChattingActivity chat = chat(BaseMainApp.getInstance().mIMKit.getChattingActivityIntent(guide));
        click(chat, R.id.tv_unload_problem);
        // The add is refused with a toast, and no contact row is written.
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("contact").isEmpty());

        logIn();
        chat = chat(BaseMainApp.getInstance().mIMKit.getChattingActivityIntent(guide));
        click(chat, R.id.tv_unload_problem);
        until(() -> "添加好友成功!".equals(ShadowToast.getTextOfLatestToast()));
        // A second add for the same pair gives a different toast and leaves exactly one row, so
        // duplicates are not stored.
        click(chat, R.id.tv_unload_problem);
        until(() -> "已是您的好友".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.table("contact").size());
    }

    @Test
    public void contactsSortedByPinyinAndDeletingOneGoneMeanwhileFails() throws Exception {
        logIn();
        MessagePersonListActivity list = contactsWith(guide, user("13700137000", "李向导"), user("13600136000", "Anna"));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 3; i++) names.append(((SortModel) contacts(list).getItemAtPosition(i)).getName()).append(' ');
        // Each name is followed by a space, hence the trailing space in the expected string.
        assertEquals("Anna 李向导 王导游 ", names.toString());

        // Deleting the rows behind the list's back makes the later delete request fail on the
        // server.
        server.table("contact").clear();
        shadowOf(Looper.getMainLooper()).idle();
        swipeFirstRow(contacts(list));
        confirmDialog();
        until(() -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the list keeps all three rows.
        assertEquals(3, contacts(list).getCount());
    }
}
