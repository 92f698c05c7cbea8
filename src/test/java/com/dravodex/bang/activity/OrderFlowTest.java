/*
 * Robolectric tests of the order flow against a local backend: booking a line, the guide's answer,
 * payment, refunds and group buys. setUp starts the server, inserts a tourist, a guide and a
 * group-capable line owned by the guide, and logs the tourist in; tests log the guide in where
 * they need to. order() puts an order straight into the backend in a given state, so a test can
 * start from any point. detail() and pay() open the order detail and pay screens and wait until
 * their fetch has filled them. Asserts read order maps back after a screen acts, so they rely on
 * these maps being the rows the backend keeps. Payment answers are unpaid unless a test first
 * calls answerNextPaid on the payment library.
 */
package com.dravodex.bang.activity;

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
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dravodex.bang.R;
import com.dravodex.bang.activity.index.LineDetailTest;
import com.dravodex.bang.activity.user.MyWalletActivity;
import com.dravodex.bang.activity.user.SetPhoneNoneActivity;
import com.dravodex.bang.fragments.GroupOrderFrag;
import com.dravodex.bang.fragments.HomeData;
import com.dravodex.bang.utils.SPUtil;
import com.dravodex.bang.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/**
 * Orders, payment and group buys against the backend stand-in: a tourist orders a line, the guide
 * answers, the tourist pays (the billing stand-ins answer unpaid unless the test says otherwise),
 * opens a group, asks a refund.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
    private BackendServer server;
    private Map<String, Object> tourist, guide, line;

    @Before
    public void setUp() throws Exception {
        // Same fixed port as the other test classes; tearDown stops it.
        server = BackendServer.start(18765);
        tourist = user("13800138000", "tourist");
        guide = user("13900139000", "guide");
        line = new HashMap<String, Object>();
        line.put("Title", "西湖一日游");
        line.put("SeoTitle", "杭州西湖");
        line.put("UserId", guide.get("Id"));
        // A single ticket costs 100 and a group ticket 80, for groups of 2 to 5; later totals and
        // labels are derived from these values.
        line.put("Price", "100");
        line.put("ItineraryId", "1");
        line.put("ImgUrl", "");
        line.put("isTeam", "1");
        line.put("TeamMoney", "80");
        line.put("LowNumber", "2");
        line.put("UppNumber", "5");
        line.put("AddTime", "2026-01-01 10:00:00");
        // The counters start at zero as Long values; the paying test later expects BuyNum to have
        // grown.
        for (String count : new String[]{"Click", "ReviewNum", "CollectionNum", "BuyNum"}) line.put(count, 0L);
        // insert gives the map an Id, read later as line.get("Id").
        server.insert("line", line);
        logIn(tourist);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, Object> user(String phone, String name) {
        Map<String, Object> u = new HashMap<String, Object>();
        u.put("Phone", phone);
        u.put("UserName", name);
        // The returned row carries the Id the tests use for ParentId, UserId and the mid session
        // key.
        return server.insert("user", u);
    }

    private static void logIn(Map<String, Object> user) {
        // These four keys make up the logged-in session the screens read; calling logIn again
        // overwrites them, which is how tests switch to the guide.
        SPUtil.put(RuntimeEnvironment.getApplication(), "login", true);
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
        SPUtil.put(RuntimeEnvironment.getApplication(), "userPhone", user.get("Phone"));
        SPUtil.put(RuntimeEnvironment.getApplication(), "userName", user.get("UserName"));
    }

    /** An order of the line by the tourist, as addorder keeps it, in the given state. */
    private Map<String, Object> order(String state, String addTime) {
        Map<String, Object> o = new HashMap<String, Object>();
        o.put("Title", line.get("Title"));
        o.put("OrderType", "1");
        o.put("ProductId", line.get("Id"));
        o.put("UserId", tourist.get("Id"));
        o.put("ParentId", guide.get("Id"));
        o.put("Take_Name", "guide");
        o.put("Num", "2");
        o.put("Pay_money", "100.00");
        o.put("Post_Time", "2030-05-01");
        o.put("AddTime", addTime);
        o.put("State", state);
        // Order_no is derived from the Id insert assigned; for example, Id "3" gives "N3". o
        // itself is returned, and later asserts read its State after the screens act.
        server.insert("order", o).put("Order_no", "N" + o.get("Id"));
        return o;
    }

    private Map<String, Object> order(String state) {
        // Stamped with the current time, so an unpaid order made this way is not yet expired.
        return order(state, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    private static String text(Activity a, int id) {
        // Both helpers cast to TextView and throw ClassCastException if the id is some other view.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Picks a day in the open date picker, counted from today. */
    private static void pickDay(int fromToday) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year ends; for example, 3 days from the 30th of a
        // 30-day month lands on the 3rd of the next month.
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        // Must run right after a tap that opened the picker; the latest dialog is assumed to be
        // it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePicker expects, so the value passes through
        // unchanged.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper, so the screen shows the date
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmDialog() throws Exception {
        LineDetailTest.dialogWith(R.id.btn_alert_pos).findViewById(R.id.btn_alert_pos).performClick();
        // Idling lets the confirm button's work run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tapping the view opens no dialog. */
    private static void opensNoDialog(Activity a, int id) {
        // Comparing the count of shown dialogs before and after the tap detects any new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        click(a, id);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    private static OrderDetailActivity detail(Map<String, Object> order, String isGuide) throws Exception {
        // The Id is cast to String, as the backend gives it.
        Intent intent = new Intent().putExtra("orderId", (String) order.get("Id")).putExtra("orderType", "1")
                .putExtra("isGuide", isGuide).putExtra("userPhone", "13800138000").putExtra("userName", "tourist");
        final OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The right-hand action label is empty until the fetched order fills it.
        until(() -> !text(screen, R.id.tv_to_order_right).isEmpty());
        return screen;
    }

    private OrderPayActivity pay(Map<String, Object> order) throws Exception {
        Intent intent = new Intent().putExtra("orderId", (String) order.get("Id")).putExtra("orderType", "1");
        final OrderPayActivity screen = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        until(() -> !text(screen, R.id.tv_order_code).isEmpty());
        return screen;
    }

    @Test
    public void orderALineAndSeeItInMyOrders() throws Exception {
        Intent intent = new Intent().putExtra("pid", (String) line.get("Id")).putExtra("orderType", "1");
        final CheckOrderActivity check = Robolectric.buildActivity(CheckOrderActivity.class, intent).setup().get();
        until(() -> "西湖一日游".equals(text(check, R.id.tv_check_order_name)));
        // The plus button raises the quantity from 1 to 2.
        click(check, R.id.iv_check_add);
        // a refused quantity keeps the last good one, in the total and in the order
        type(check, R.id.tv_check_order_number, "0");
        // 2 × 100 = 200.00 after the refused 0.
        assertEquals("￥200.00", text(check, R.id.tv_check_order_money));
        click(check, R.id.iv_check_order_choose_date);
        // Three days ahead passes the check that the travel date is after today.
        pickDay(3);
        click(check, R.id.tv_check_order_submit);
        Intent toDetail = next(check);
        assertEquals(OrderDetailActivity.class.getName(), toDetail.getComponent().getClassName());

        Map<String, Object> stored = server.table("order").get(0);
        assertEquals("2", stored.get("Num"));
        // A new booking is stored with State "9", shown as waiting for review until the guide
        // answers.
        assertEquals("9", stored.get("State"));
        assertEquals(guide.get("Id"), stored.get("ParentId"));
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        until(() -> "等待审核".equals(text(detail, R.id.tv_to_order_right)));
        assertEquals("￥200.00", text(detail, R.id.tv_order_sure_money));

        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The wallet's first fragment lists the tourist's orders.
        final ListView orders = wallet.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.pullConsultationListView);
        until(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("西湖一日游", text(row, R.id.tv_person_recommend_line_name));
        // State "9" reads as waiting for confirmation in the list row.
        assertEquals("待确认", text(row, R.id.tv_my_order_statue));
        orders.performItemClick(row, 0, 0);
        Intent open = shadowOf(wallet).getNextStartedActivity();
        assertEquals(stored.get("Id"), open.getStringExtra("orderId"));
        // Opened from the tourist's wallet, the detail is told it is not the guide's view.
        assertEquals("0", open.getStringExtra("isGuide"));
    }

    @Test
    public void checkOrderBranches() throws Exception {
        Intent intent = new Intent().putExtra("pid", (String) line.get("Id")).putExtra("orderType", "1");
        final CheckOrderActivity check = Robolectric.buildActivity(CheckOrderActivity.class, intent).setup().get();
        // The unit price appearing means the line has been fetched.
        until(() -> "￥100.00".equals(text(check, R.id.tv_check_order_money)));
        // quantity stays within 1..999
        click(check, R.id.iv_check_minus);
        assertEquals("数量最少为1", ShadowToast.getTextOfLatestToast());
        type(check, R.id.tv_check_order_number, "0");
        assertEquals("购买数量至少为1!", ShadowToast.getTextOfLatestToast());
        type(check, R.id.tv_check_order_number, "3");
        // 3 × 100 = 300.00.
        assertEquals("￥300.00", text(check, R.id.tv_check_order_money));
        // today is not a travel date; a later pick can be moved back to an earlier, valid day
        click(check, R.id.tv_check_order_submit);
        assertEquals("出行时间要大于当日!", ShadowToast.getTextOfLatestToast());
        click(check, R.id.iv_check_order_choose_date);
        pickDay(10);
        click(check, R.id.iv_check_order_choose_date);
        pickDay(2);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        // Picking 10 and then 2 days ahead leaves the 2-days date, shown in the yyyy年MM月dd日
        // pattern.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime()), text(check, R.id.tv_check_date));
        click(check, R.id.iv_check_order_choose_date);
        pickDay(0);
        assertEquals("出行时间要大于当日!", ShadowToast.getTextOfLatestToast());
        // no phone bound: no order, the binding screen is offered
        SPUtil.put(check, "userPhone", "");
        click(check, R.id.tv_check_order_submit);
        confirmDialog();
        assertEquals(SetPhoneNoneActivity.class.getName(), next(check).getComponent().getClassName());
        assertTrue(server.table("order").isEmpty());
    }

    @Test
    public void guideAcceptsOrDeclinesABooking() throws Exception {
        // Two fresh bookings: one to accept and one to decline.
        Map<String, Object> first = order("9"), second = order("9");
        logIn(guide);
        final OrderDetailActivity screen = detail(first, "1");
        // The guide's view offers to confirm the booking on the right-hand button.
        assertEquals("确认预约", text(screen, R.id.tv_to_order_right));
        assertEquals("138****8000", text(screen, R.id.tv_order_tourist_phone));
        click(screen, R.id.tv_to_order_right);
        confirmDialog();
        until(() -> "待支付".equals(text(screen, R.id.tv_to_order_right)));
        // Accepting moves the booking to State "0", unpaid, which the label shows as waiting for
        // payment.
        assertEquals("0", first.get("State"));

        OrderDetailActivity other = detail(second, "1");
        click(other, R.id.tv_to_order_left);
        confirmDialog();
        // Declining stores State "10".
        until(() -> "10".equals(second.get("State")));
        // an answered booking can't be answered again
        until(() -> "已谢绝预约".equals(text(other, R.id.tv_to_order_right)));
        opensNoDialog(other, R.id.tv_to_order_left);
    }

    @Test
    public void payStaysUnpaidByDefault() throws Exception {
        Map<String, Object> o = order("0");
        OrderPayActivity screen = pay(o);
        // The button shows the total of 2 tickets at 100.
        assertEquals("确认支付  ￥200.00", text(screen, R.id.tv_check_order_submit));
        click(screen, R.id.tv_check_order_submit);
        // Submitting before picking a method only toasts.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.ly_order_pay_zhifubao);
        click(screen, R.id.tv_check_order_submit);
        // Gives the Alipay attempt time to come back before checking that the unpaid answer left
        // the screen open and nothing in the alipay table.
        Thread.sleep(500);
        until(() -> true);
        assertFalse(screen.isFinishing());
        assertTrue(server.table("alipay").isEmpty());

        click(screen, R.id.ly_order_pay_weixin);
        click(screen, R.id.tv_check_order_submit);
        Intent wxReply = next(screen);
        // WeChat Pay counts in cents: 200.00 yuan is sent as "20000".
        assertEquals("20000", server.table("wxpay").get(0).get("total_fee"));
        // The intent the pay screen started is fed to the entry screen as the payment reply;
        // unpaid, it toasts cancelled and the order stays "0".
        Robolectric.buildActivity(WXPayEntryActivity.class, wxReply).setup();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("0", o.get("State"));
    }

    @Test
    public void payWhenTheTestSaysPaid() throws Exception {
        Map<String, Object> byAlipay = order("0"), byWeChat = order("0");
        final OrderPayActivity alipay = pay(byAlipay);
        // Set before the tap, so that tap's payment answers paid.
        PayTask.answerNextPaid();
        click(alipay, R.id.ly_order_pay_zhifubao);
        click(alipay, R.id.tv_check_order_submit);
        until(alipay::isFinishing);
        assertEquals("订单支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", byAlipay.get("State"));
        // The alipay record keeps yuan with two decimals, unlike the wxpay cents.
        assertEquals("200.00", server.table("alipay").get(0).get("total_fee"));

        final OrderPayActivity weChat = pay(byWeChat);
        WXAPIFactory.answerNextPaid();
        click(weChat, R.id.ly_order_pay_weixin);
        click(weChat, R.id.tv_check_order_submit);
        Robolectric.buildActivity(WXPayEntryActivity.class, next(weChat)).setup();
        until(weChat::isFinishing);
        assertEquals("1", byWeChat.get("State"));
        // Each paid order adds its Num of 2 to the line's BuyNum.
        assertEquals("both orders' 2 sold", 4, line.get("BuyNum"));
    }

    @Test
    public void anExpiredOrderIsCancelled() throws Exception {
        // An AddTime years back makes the unpaid order expired as soon as the pay screen opens it.
        Map<String, Object> o = order("0", "2020-01-01 10:00:00");
        Intent intent = new Intent().putExtra("orderId", (String) o.get("Id")).putExtra("orderType", "1");
        Robolectric.buildActivity(OrderPayActivity.class, intent).setup();
        // Opening it cancels the order to State "4" and shows the expiry alert.
        until(() -> "4".equals(o.get("State")));
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg);
        assertEquals("该订单已经过期!", msg.getText().toString());
    }

    @Test
    public void refundStates() throws Exception {
        // refused starts in State "8", a refund already asked, for the guide's refusal below.
        Map<String, Object> paid = order("1"), refused = order("8");
        // the tourist asks a refund of a paid order, once
        final OrderDetailActivity tourist = detail(paid, "0");
        assertEquals("申请退款", text(tourist, R.id.tv_to_order_left));
        click(tourist, R.id.tv_to_order_left);
        confirmDialog();
        until(() -> "退款中".equals(text(tourist, R.id.tv_to_order_right)));
        // Asking a refund moves the order to "8" and records the refund amount on it.
        assertEquals("8", paid.get("State"));
        assertEquals("200.00", paid.get("ReMoney"));
        // The left button offers nothing once a refund has been asked.
        opensNoDialog(tourist, R.id.tv_to_order_left);
        // nor of a trip the tourist has confirmed
        Map<String, Object> confirmed = order("1");
        final OrderDetailActivity done = detail(confirmed, "0");
        click(done, R.id.tv_to_order_right);
        confirmDialog();
        // The tourist confirming the trip stores State "6" and offers a review; no refund can then
        // be asked.
        until(() -> "去评论".equals(text(done, R.id.tv_to_order_right)));
        opensNoDialog(done, R.id.tv_to_order_left);
        assertEquals("6", confirmed.get("State"));
        // the guide agrees to one refund and refuses another
        logIn(guide);
        OrderDetailActivity agree = detail(paid, "1");
        click(agree, R.id.tv_to_order_right);
        confirmDialog();
        // The guide agreeing to the refund stores State "11".
        until(() -> "11".equals(paid.get("State")));
        OrderDetailActivity refuse = detail(refused, "1");
        click(refuse, R.id.tv_to_order_left);
        confirmDialog();
        // The guide refusing it stores State "5".
        until(() -> "5".equals(refused.get("State")));
    }

    @Test
    public void openAGroupPayItAndSeeItInMyGroupBuys() throws Exception {
        // orderType "2" opens a new group rather than buying single tickets; sendId names the
        // line's guide.
        Intent intent = new Intent().putExtra("pid", (String) line.get("Id")).putExtra("orderType", "2")
                .putExtra("sendId", (String) guide.get("Id"));
        final CheckOrderActivity check = Robolectric.buildActivity(CheckOrderActivity.class, intent).setup().get();
        until(() -> "西湖一日游".equals(text(check, R.id.tv_check_order_name)));
        click(check, R.id.iv_check_order_choose_date);
        pickDay(5);
        click(check, R.id.tv_check_order_submit);
        // Submitting a group order goes straight to payment; no guide answer is needed.
        final OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, next(check)).setup().get();
        until(() -> !text(pay, R.id.tv_order_code).isEmpty());
        assertEquals("￥80", text(pay, R.id.tv_order_price));
        // The group price 80 is shown against the single price 100, with the group size from
        // LowNumber and UppNumber.
        assertEquals("￥100", text(pay, R.id.tv_pay_team_price_old));
        assertEquals("2-5人团", text(pay, R.id.tv_pay_team_number));
        WXAPIFactory.answerNextPaid();
        click(pay, R.id.ly_order_pay_weixin);
        click(pay, R.id.tv_check_order_submit);
        Robolectric.buildActivity(WXPayEntryActivity.class, next(pay)).setup();
        until(pay::isFinishing);
        Map<String, Object> o = server.table("order").get(0);
        assertEquals("1", o.get("State"));
        // 80.00 yuan sent as 8000 cents.
        assertEquals("8000", server.table("wxpay").get(0).get("total_fee"));

        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        click(wallet, R.id.rb_choose_group_buy);
        // After switching tabs, the group-buy list lives in the wallet's second fragment.
        Fragment group = wallet.getSupportFragmentManager().getFragments().get(1);
        final ListView teams = group.getView().findViewById(R.id.pullConsultationListView);
        until(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == 1);
        View row = teams.getAdapter().getView(0, null, teams);
        assertEquals("开团成功", text(row, R.id.tv_my_order_statue));
        teams.performItemClick(row, 0, 0);
        final OpenTeamSucceedActivity team = Robolectric.buildActivity(OpenTeamSucceedActivity.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        until(() -> team.<ListView>findViewById(R.id.my_list_add_person).getAdapter() != null);
        assertEquals("开团成功", text(team, R.id.tv_open_team_success));
        // One member so far, out of an upper limit of 5.
        assertEquals("1-5", text(team, R.id.tv_open_team_have_person));
        assertEquals("团长  tourist", text(team.<ListView>findViewById(R.id.my_list_add_person).getAdapter()
                .getView(0, null, null), R.id.tv_add_team_person_name));
        click(team, R.id.tv_my_order_statue);
        confirmDialog();
        until(team::isFinishing);
        // Confirming on the group screen finishes it and stores State "11".
        assertEquals("11", o.get("State"));

        // re-created by the system, my group buys list again; a refresh without network ends as failed
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
        click(controller.get(), R.id.rb_choose_group_buy);
        ListView[] again = new ListView[1];
        // Recreation builds new fragments, so the list is found again by fragment type.
        for (Fragment f : controller.recreate().get().getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupOrderFrag) again[0] = f.getView().findViewById(R.id.pullConsultationListView);
        }
        until(() -> again[0].getAdapter() != null && again[0].getAdapter().getCount() == 1);
        // Stopping the server makes the pull-down refresh fail; it is started again so tearDown
        // has a running server to stop and the field points at it.
        server.stop();
        View pull = (View) again[0].getParent();
        HomeData.pullDown(pull);
        until(() -> HomeData.barSays(pull, "刷新失败"));
        server = BackendServer.start(18765);
    }

    @Test
    public void aSucceededGroupShowsItsResult() throws Exception {
        // its end time has passed: no "team failed" notice
        Map<String, Object> group = new HashMap<String, Object>();
        group.put("EndTime", "2020-01-03 10:00:00");
        // The group copies its size and price from the line.
        for (String k : new String[]{"LowNumber", "UppNumber", "TeamMoney"}) group.put(k, line.get(k));
        server.insert("team", group);
        Map<String, Object> o = order("1");
        o.put("TeamId", group.get("Id"));
        o.put("PayTime", "2020-01-01 10:00:00");
        // The order id is passed as TeamOrderId, while orderId is "0"; the product is given as a
        // JSON string.
        Intent intent = new Intent().putExtra("TeamOrderId", (String) o.get("Id")).putExtra("orderId", "0").putExtra("IsLeader", "1")
                .putExtra("Status", "1").putExtra("SuccessType", "1").putExtra("OrderStatus", "1")
                .putExtra("jsonTo", "{\"Title\":\"t\",\"ImgUrl\":\"\",\"Price\":\"80\",\"oldPrice\":\"100\",\"sendId\":\"1\"}");
        OpenTeamSucceedActivity team = Robolectric.buildActivity(OpenTeamSucceedActivity.class, intent).setup().get();
        assertEquals("组团成功", text(team, R.id.tv_open_team_success));
        assertEquals("再去开团", text(team, R.id.tv_bottom_right));
        until(() -> team.<ListView>findViewById(R.id.my_list_add_person).getAdapter() != null);
        // No shown alert with a confirm button may still be open, so no failure notice was raised.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && d.findViewById(R.id.btn_alert_pos) != null);
    }
}
