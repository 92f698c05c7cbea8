/*
 * Robolectric tests of the coupon order detail screen, run against a local backend that setUp
 * starts on a fixed port and tearDown stops. setUp inserts a guide, a tourist and a coupon owned
 * by the guide, then logs the tourist in. order() inserts an order of that coupon with a given
 * state and age. open() launches the detail screen for that order and waits until the screen shows
 * the order number, which means the fetch has finished. Each test then taps views and checks the
 * shown text, the intents the screen starts, and the State the backend holds in the same order
 * map.
 */
package com.dravodex.bang.activity;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.activity.index.LineDetailTest.dialogWith;
import static com.dravodex.bang.activity.index.LineDetailTest.login;
import static com.dravodex.bang.activity.index.LineDetailTest.press;
import static com.dravodex.bang.activity.index.LineDetailTest.row;
import static com.dravodex.bang.activity.index.LineDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.index.LineDetailActivity;
import com.dravodex.bang.activity.index.LineDetailTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import server.BackendServer;

/** A coupon order's detail: pay, cancel, and an unpaid order expiring after two days. */
@RunWith(RobolectricTestRunner.class)
public class MyCarDetailTest {
    private BackendServer server;
    private Map<String, Object> guide, tourist, coupon;

    @Before
    public void setUp() throws Exception {
        // Every test class here binds port 18765, so tearDown must stop the server before the next
        // test starts it again.
        server = BackendServer.start(18765);
        guide = row(server, "user", "UserName", "小李向导", "Phone", "13800000001");
        tourist = row(server, "user", "UserName", "游客", "Phone", "13800000002");
        coupon = row(server, "coupon", "StoreName", "湖畔咖啡券", "UserId", guide.get("Id"), "Imgurl", "", "Frequency", 3,
                "ResNumber", 5, "Price", 30, "DeadLine", "2099-12-31 23:59:59");
        login(tourist, "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, Object> order(String state, int daysAgo) {
        // The L suffix makes the product a long, so a large day count can't overflow int; for 3
        // days the time moves 259200000 ms back. The pattern matches the AddTime format the
        // backend rows use.
        String added = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        // open() waits for the fixed Order_no, so every order made here carries it; Pay_money 60
        // is Num 2 times the coupon Price 30.
        return row(server, "order", "OrderType", "3", "ProductId", coupon.get("Id"), "UserId", tourist.get("Id"),
                "ParentId", guide.get("Id"), "Order_no", "C20260101001", "Num", "2", "Pay_money", "60", "State", state, "AddTime", added);
    }

    private MyCarDetailActivity open(Map<String, Object> order) throws Exception {
        // The row's Id is an Object, so "" + turns it into the String extra the screen reads.
        Intent intent = new Intent().putExtra("orderId", "" + order.get("Id")).putExtra("isGuide", "0")
                .putExtra("userName", "游客").putExtra("userPhone", "13800000002");
        MyCarDetailActivity detail = Robolectric.buildActivity(MyCarDetailActivity.class, intent).setup().get();
        // until polls until the order code has arrived; without it the asserts below would read an
        // unfilled screen.
        until(() -> "C20260101001".equals(text(detail, R.id.tv_pay_order_code)));
        return detail;
    }

    @Test
    public void payOrCancelACouponOrder() throws Exception {
        Map<String, Object> order = order("0", 0);
        MyCarDetailActivity detail = open(order);
        assertEquals("湖畔咖啡券", text(detail, R.id.tv_order_line_title));
        assertEquals("小李向导", text(detail, R.id.tv_order_person_name));
        // The shown phone keeps the first three and last four digits and stars the middle:
        // 13800000001 becomes 138****0001.
        assertEquals("138****0001", text(detail, R.id.tv_order_person_phone));
        click(detail, R.id.ly_order_line);
        Intent page = next(detail);
        assertEquals(LineDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(44, page.getIntExtra("from", 0));
        assertEquals("立即付款", text(detail, R.id.tv_check_order_submit));
        click(detail, R.id.tv_check_order_submit);
        Intent pay = next(detail);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("" + order.get("Id"), pay.getStringExtra("orderId"));
        assertEquals("3", pay.getStringExtra("orderType"));

        // A fresh screen on the same, still unpaid order tests the cancel path.
        detail = open(order);
        click(detail, R.id.tv_order_cancel);
        press(R.id.btn_alert_pos);
        // detail was reassigned above, so the lambda needs this effectively final copy.
        MyCarDetailActivity cancelled = detail;
        until(() -> "已取消".equals(text(cancelled, R.id.tv_check_order_submit)));
        // The backend keeps cancelling as State "4" on the stored row, which this map is.
        assertEquals("4", order.get("State"));
        click(cancelled, R.id.tv_check_order_submit);
        // Once cancelled, the bottom button starts nothing.
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        // an order that can't be fetched has no product to open
        MyCarDetailActivity none = Robolectric.buildActivity(MyCarDetailActivity.class, new Intent().putExtra("orderId", "0")).setup().get();
        click(none, R.id.ly_order_line);
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void anUnpaidOrderExpiresAfterTwoDays() throws Exception {
        // A paid order three days old is not expired: its label reads paid and its State stays
        // "1".
        Map<String, Object> paid = order("1", 3);
        MyCarDetailActivity detail = open(paid);
        assertEquals("已付款", text(detail, R.id.tv_check_order_submit));
        assertEquals("1", paid.get("State"));

        // The same age unpaid triggers the expiry path: an alert shows, the order becomes State
        // "4", and its positive button finishes the screen.
        Map<String, Object> unpaid = order("0", 3);
        MyCarDetailActivity expired = open(unpaid);
        // dialogWith finds the shown dialog that holds the confirm button, and the message is read
        // from its window's views.
        assertEquals("该订单已经过期!", LineDetailTest.text(dialogWith(R.id.btn_alert_pos).getWindow().getDecorView(), R.id.tv_alert_msg));
        until(() -> "已取消".equals(text(expired, R.id.tv_check_order_submit)));
        assertEquals("4", unpaid.get("State"));
        press(R.id.btn_alert_pos);
        assertTrue(expired.isFinishing());
    }
}
