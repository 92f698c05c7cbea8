/*
 * Drives the wallet screens under Robolectric against a local BackendServer on port 18765, the
 * same port HomeData.post addresses; each test starts a fresh server with one user and stops it
 * afterwards. setUp stores that user's Id under "mid" so the screens act for that user. seedCard
 * and seedGuideOrder add a bank card and a finished order worth a 200.00 balance. Tests go from
 * the card list and add-card screen through withdrawScreen, the pay-password dialog and the
 * records list. They hand activity results back by hand and wait with until for server data to
 * show up.
 */
package com.dravodex.bang.activity.user;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.fragments.HomeData;
import com.dravodex.bang.utils.BasicTool;
import com.dravodex.bang.utils.SPUtil;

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

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;

/** Bank cards, withdrawing from the balance behind the pay password, and the money records. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Nineteen digits, which the add-card screen accepts and shows back grouped by four;
     * wrongCardNumber uses a different sixteen-digit number.
     */
    static final String CARD = "6222021234567890123";
    private BackendServer server;
    /**
     * The user row inserted in setUp; its "Id" is read after insert, and tests later put "Pin" on
     * this same map to give the user a pay password.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test on the fixed port; tearDown stops it again.
        server = BackendServer.start(18765);
        user = new HashMap<String, Object>();
        user.put("Phone", "13800138000");
        server.insert("user", user);
        // Saving the inserted user's Id under "mid" is what points the screens at this user's
        // cards, balance and records.
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The dialog on top once it shows this button (the common AlertDialog). */
    static Dialog dialogWith(int id) throws Exception {
        // Requiring the id as well as a showing dialog skips any earlier dialog without that
        // button, such as a loading one, so the alert itself is returned.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String row(ListView list, int position, int id) {
        // Builds the row with no recycled view, so the text comes from the adapter's item at
        // position even when the ListView has not laid that row out.
        View row = list.getAdapter().getView(position, null, list);
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /**
     * Ties the card to the user through UserId; withdrawScreen expects exactly one such row.
     */
    private Map<String, Object> seedCard() {
        Map<String, Object> card = new HashMap<String, Object>();
        card.put("UserId", user.get("Id"));
        card.put("TrueName", "张三");
        card.put("BankCard", CARD);
        card.put("BankName", "中国工商银行");
        return server.insert("bank", card);
    }

    /** An order of a traveller for a line of this user's, trip done: 2 x 100. */
    private void seedGuideOrder() {
        // ParentId, not UserId, ties the order to this user; UserId 999 is the traveller.
        // Pay_money 100 times Num 2 gives the +200.00 record and the 200.00元 balance, and each
        // call adds one more record row.
        Map<String, Object> order = new HashMap<String, Object>();
        order.put("UserId", "999");
        order.put("ParentId", user.get("Id"));
        order.put("Pay_money", "100");
        order.put("Num", "2");
        order.put("State", "6");
        order.put("PayTime", "2020-01-02 10:00:00");
        server.insert("order", order);
    }

    @Test
    public void addAndDeleteBankCard() throws Exception {
        // The controller is kept so the cards screen can be paused and resumed after the add
        // screen closes.
        ActivityController<BankCarsActivity> screen = Robolectric.buildActivity(BankCarsActivity.class).setup();
        BankCarsActivity cards = screen.get();
        click(cards, R.id.tv_to_new_bank_car);
        // next(cards) is the intent the cards screen started; building the add screen from it
        // gives the add screen the same extras.
        AddNewBankCarActivity add = Robolectric.buildActivity(AddNewBankCarActivity.class, next(cards)).setup().get();
        type(add, R.id.tv_to_new_bank_car_user, "张三");
        type(add, R.id.tv_to_new_bank_car_account, CARD);
        // The account field formats the digits as they are typed, with a space after every four.
        assertEquals("6222 0212 3456 7890 123", ((TextView) add.findViewById(R.id.tv_to_new_bank_car_account)).getText().toString());
        click(add, R.id.tv_get_balance_submit);
        // The add screen finishing marks the save as done; only after that is the bank table read.
        until(add::isFinishing);
        Map<String, Object> card = BackendServer.find(server.table("bank"), "BankCard", CARD);
        assertEquals("中国工商银行", card.get("BankName"));
        assertEquals("张三", card.get("TrueName"));

        // Pausing and resuming the cards screen is what brings the new card into its list, polled
        // until the adapter holds one row.
        screen.pause().resume();
        ListView list = cards.findViewById(R.id.list_show_bank_cars);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("中国工商银行(尾号0123)", row(list, 0, R.id.tv_to_bank_car));

        // swipe the row away and confirm
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper first lays the list out, so getChildAt(0) is the first row and
        // its top and height give the middle y for the touches.
        View item = list.getChildAt(0);
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down near the left edge, two moves to the right and an up near the right edge, spread
        // over 30 ms, make one horizontal swipe across the row; the alert that follows is answered
        // with its positive button.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
        dialogWith(R.id.btn_alert_pos).findViewById(R.id.btn_alert_pos).performClick();
        // The adapter reaching zero rows marks the delete as done; the server's bank table must
        // then be empty too.
        until(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.table("bank").isEmpty());
    }

    @Test
    public void backWhileTheCardsCannotLoad() throws Exception {
        // With the server stopped the card list cannot load, and pressing back must still finish
        // the screen.
        server.stop();
        BankCarsActivity cards = Robolectric.buildActivity(BankCarsActivity.class).setup().get();
        cards.onBackPressed();
        assertTrue(cards.isFinishing());
        // Restarted so that tearDown has a running server to stop.
        server = BackendServer.start(18765);
    }

    @Test
    public void wrongCardNumber() throws Exception {
        AddNewBankCarActivity add = Robolectric.buildActivity(AddNewBankCarActivity.class).setup().get();
        type(add, R.id.tv_to_new_bank_car_user, "张三");
        // A sixteen-digit number unlike CARD; the submit must stop at the toast, leaving the
        // screen open and the bank table empty.
        type(add, R.id.tv_to_new_bank_car_account, "1234567890123456");
        click(add, R.id.tv_get_balance_submit);
        until(() -> "该卡号输入有误!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertTrue(server.table("bank").isEmpty());
    }

    /** Opens the withdraw screen with the balance shown and the card chosen on the cards screen. */
    private BalanceGetActivity withdrawScreen() throws Exception {
        // The 200.00元 label needs seedGuideOrder to have run once, and the picker below waits for
        // exactly one seeded card.
        BalanceGetActivity get = Robolectric.buildActivity(BalanceGetActivity.class).setup().get();
        until(() -> "200.00元".equals(((TextView) get.findViewById(R.id.tv_get_balance_money)).getText().toString()));
        click(get, R.id.tv_get_balance_car);
        // Keeping the intent the withdraw screen started lets receiveResult match it to its
        // request.
        Intent toCards = next(get);
        BankCarsActivity cards = Robolectric.buildActivity(BankCarsActivity.class, toCards).setup().get();
        ListView list = cards.findViewById(R.id.list_show_bank_cars);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Row 0 chooses the card and tv_cancel closes the picker, leaving its result code and
        // intent on the picker's shadow.
        list.performItemClick(null, 0, 0);
        click(cards, R.id.tv_cancel);
        assertTrue(cards.isFinishing());
        // The picker's result is not passed back on its own between these separately built
        // activities, so it is delivered by hand; the card label then shows the chosen card.
        shadowOf(get).receiveResult(toCards, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("中国工商银行(尾号0123)", ((TextView) get.findViewById(R.id.tv_get_balance_car)).getText().toString());
        return get;
    }

    private void enterPin(String pin) throws Exception {
        // The PIN field is the first child of the dialog's ly_alert_content; filling it and
        // pressing the positive button submits the PIN.
        Dialog d = dialogWith(R.id.btn_alert_pos);
        ((EditText) ((android.view.ViewGroup) d.findViewById(R.id.ly_alert_content)).getChildAt(0)).setText(pin);
        d.findViewById(R.id.btn_alert_pos).performClick();
    }

    @Test
    public void withdrawPartOfTheBalance() throws Exception {
        // The stored Pin is GetMD5Code32 of the six digits typed below with a suffix added; the
        // successful withdraw rests on the screen hashing the entered PIN the same way.
        user.put("Pin", BasicTool.GetMD5Code32("135790md$"));
        seedCard();
        seedGuideOrder();
        BalanceGetActivity get = withdrawScreen();
        // 50 is under the 200.00 balance, so the submit goes on to the pay-password dialog.
        type(get, R.id.edt_get_balance_money, "50");
        click(get, R.id.tv_get_balance_submit);
        enterPin("135790");
        until(get::isFinishing);
        assertEquals("提现成功,请稍后查询!", ShadowToast.getTextOfLatestToast());
        // The withdraw row keeps the amount as typed and the card holder's name.
        Map<String, Object> w = server.table("withdraw").get(0);
        assertEquals("50", w.get("Money"));
        assertEquals("张三", w.get("UserName"));

        // The records list puts the withdraw first and the order second: +50.00 for the withdraw,
        // and +200.00 for the order (Pay_money 100 times Num 2), with the order's time shown to
        // the minute.
        BuyNotesActivity notes = Robolectric.buildActivity(BuyNotesActivity.class).setup().get();
        ListView list = notes.findViewById(R.id.pullConsultationListView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("成功提现", row(list, 0, R.id.tv_user_note_title));
        assertEquals("+50.00", row(list, 0, R.id.tv_user_note_price));
        assertEquals("成功支付线路订单", row(list, 1, R.id.tv_user_note_title));
        assertEquals("+200.00", row(list, 1, R.id.tv_user_note_price));
        assertEquals("2020-01-02 10:00", row(list, 1, R.id.tv_user_note_time));

        // A new withdraw screen reads the balance again: 200.00 minus 50 gives 150.00元.
        BalanceGetActivity again = Robolectric.buildActivity(BalanceGetActivity.class).setup().get();
        until(() -> "150.00元".equals(((TextView) again.findViewById(R.id.tv_get_balance_money)).getText().toString()));
    }

    @Test
    public void failedLoadMoreEndsAndIsTriedAgain() throws Exception {
        // Eleven orders fill a first page of ten and leave one for page 2.
        for (int i = 0; i < 11; i++) seedGuideOrder();
        BuyNotesActivity notes = Robolectric.buildActivity(BuyNotesActivity.class).setup().get();
        ListView list = notes.findViewById(R.id.pullConsultationListView);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Selecting row 9 and idling brings the list to its end, where a pull up asks for the next
        // page.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        View pull = notes.findViewById(R.id.pullConsultationLayout);
        // With the server down, loading page 2 fails and the foot bar, child 1 of the pull layout,
        // shows "加载失败".
        server.stop();
        HomeData.pullUp(pull);
        until(() -> "加载失败".equals(((TextView) ((android.view.ViewGroup) pull).getChildAt(1)).getText().toString()));

        // the stand-in back with the same records: pulling again loads page 2, not page 3
        server = BackendServer.start(18765);
        // The restarted server starts empty, so the user and all eleven orders are put in again.
        server.insert("user", user);
        for (int i = 0; i < 11; i++) seedGuideOrder();
        // A second of idling lets the delayed end of the failed load run before the next pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeData.pullUp(pull);
        // 10 + 1 = 11 rows means page 2 was asked for again; a request for page 3 would add
        // nothing and leave ten.
        until(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void noRecords() throws Exception {
        // With no orders or withdraws seeded the list stays empty and the ly_none_show placeholder
        // becomes visible instead.
        BuyNotesActivity notes = Robolectric.buildActivity(BuyNotesActivity.class).setup().get();
        until(() -> notes.findViewById(R.id.ly_none_show).getVisibility() == View.VISIBLE);
        assertEquals("暂无交易记录", ((TextView) notes.findViewById(R.id.tv_none_show)).getText().toString());
    }

    @Test
    public void withdrawChecks() throws Exception {
        // No Pin is set at first; the pay-password check below relies on that.
        seedCard();
        seedGuideOrder();
        BalanceGetActivity get = withdrawScreen();

        // more than the balance, written as the "all" button writes it
        click(get, R.id.tv_get_balance_money_all);
        // The all button writes the balance with the 元 unit, and the over-limit amount is typed in
        // that same form.
        assertEquals("200.00元", ((TextView) get.findViewById(R.id.edt_get_balance_money)).getText().toString());
        type(get, R.id.edt_get_balance_money, "300.00元");
        click(get, R.id.tv_get_balance_submit);
        // 300.00 is over the 200.00 balance, so the submit ends at this toast.
        assertEquals("最多可提现200.00元,提现失败!", ShadowToast.getTextOfLatestToast());

        // no pay password yet: the screen offers to set one
        type(get, R.id.edt_get_balance_money, "100");
        click(get, R.id.tv_get_balance_submit);
        // Without a Pin the alert offers to set one, and its positive button opens
        // SettingPswActivity.
        dialogWith(R.id.btn_alert_pos).findViewById(R.id.btn_alert_pos).performClick();
        assertEquals(SettingPswActivity.class.getName(), next(get).getComponent().getClassName());

        // a wrong pay password
        user.put("Pin", BasicTool.GetMD5Code32("135790md$"));
        // The amount field still holds 100, so with the Pin now set this submit leads to the PIN
        // dialog.
        click(get, R.id.tv_get_balance_submit);
        enterPin("000000");
        // 000000 does not match the stored hash, so the screen stays open and no withdraw row is
        // written.
        until(() -> "支付密码不正确!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(get.isFinishing());
        assertTrue(server.table("withdraw").isEmpty());
    }
}
