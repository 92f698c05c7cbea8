/*
 * Robolectric tests of the coupon screens, run against a BackendServer that each test starts on a
 * fixed port, seeded with a guide, a tourist and one in-stock coupon issued for that guide. Each
 * test builds the real activities, waits on their lists and dialogs through the LineDetailTest
 * helpers, and then checks both the screen and the server's tables: coupon stock, mycoupon rows
 * and orders. The tests read the row maps returned at insert time after the screens act, so they
 * count on those maps tracking the server's rows. Tests that claim or buy log the tourist in
 * first.
 */
package com.dravodex.bang.activity.index;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.activity.index.LineDetailTest.dialogWith;
import static com.dravodex.bang.activity.index.LineDetailTest.get;
import static com.dravodex.bang.activity.index.LineDetailTest.list;
import static com.dravodex.bang.activity.index.LineDetailTest.login;
import static com.dravodex.bang.activity.index.LineDetailTest.press;
import static com.dravodex.bang.activity.index.LineDetailTest.row;
import static com.dravodex.bang.activity.index.LineDetailTest.text;
import static com.dravodex.bang.activity.index.LineDetailTest.web;
import static com.dravodex.bang.activity.index.LineScreens.foot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.dravodex.bang.R;
import com.dravodex.bang.activity.OrderPayActivity;
import com.dravodex.bang.activity.login.LoginActivity;
import com.dravodex.bang.activity.user.MyCarsActivity;
import com.dravodex.bang.activity.user.SetPhoneNoneActivity;
import com.dravodex.bang.activity.user.UserCenterActivity;
import com.dravodex.bang.common.pullableview.PullToRefreshLayout;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import server.BackendServer;

/** Coupons: the list, claiming one, my coupons, a guide's coupons and buying one. */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeTest {
    /**
     * Replaced whenever setUp runs, including the second call inside
     * aFailedLoadMoreEndsAndTheSamePageComesNext, which re-seeds every fixture.
     */
    private BackendServer server;
    private Map<String, Object> guide, tourist, coupon;

    @Before
    public void setUp() throws Exception {
        // Every test starts its own server on the same port, and tearDown stops it.
        server = BackendServer.start(18765);
        guide = row(server, "user", "Phone", "13800000001", "UserName", "小李向导");
        tourist = row(server, "user", "Phone", "13800000002", "UserName", "游客");
        // The far-future deadline keeps this coupon current, and its stock of 5 caps both claims
        // and purchase counts in the tests below.
        coupon = coupon("湖畔咖啡券", "2099-12-31 23:59:59", 5);
    }

    @After
    public void tearDown() {
        // After a test that called setUp twice, this stops the second server.
        server.stop();
    }

    /** A coupon the back office issues for the guide. */
    private Map<String, Object> coupon(String name, String deadLine, int stock) {
        // The arguments after the table name alternate column name and value. Price 30 drives the
        // money checks later on: 3 × 30 = 90, 5 × 30 = 150, and 4 × 30 = 120.
        return row(server, "coupon", "StoreName", name, "UserId", guide.get("Id"), "Price", 30, "ResNumber", stock,
                "Frequency", 3, "DeadLine", deadLine, "CityName", "杭州", "Imgurl", "");
    }

    @Test
    public void claimACouponThenSeeItInMyCars() throws Exception {
        // The coupon list expects only one row, so a coupon past its DeadLine is left out of it.
        coupon("过期券", "2000-01-01 00:00:00", 5);
        login(tourist, "1");
        LookPrivilegeActivity look = Robolectric.buildActivity(LookPrivilegeActivity.class).setup().get();
        ListView coupons = list(look, R.id.pullConsultationListView, 1);
        assertEquals("湖畔咖啡券", text(row(coupons, 0), R.id.tv_privilege_title));
        row(coupons, 0).findViewById(R.id.tv_privilege_buy).performClick();
        // Confirms the claim in the alert; the answer then arrives in a second dialog, which has a
        // negative button.
        press(R.id.btn_alert_pos);
        Dialog done = dialogWith(R.id.btn_alert_neg);
        assertEquals("您已成功领取优惠券!", text(done.getWindow().getDecorView(), R.id.tv_alert_title));
        done.findViewById(R.id.btn_alert_neg).performClick();
        // The row's button only turns to 已领取 after the claim has been answered, so the test waits
        // for it instead of checking at once.
        until(() -> "已领取".equals(text(row(coupons, 0), R.id.tv_privilege_buy)));
        // The server row's stock drops from 5 to 4 because of the claim.
        assertEquals(4, coupon.get("ResNumber"));

        MyCarsActivity cars = Robolectric.buildActivity(MyCarsActivity.class).setup().get();
        ListView mine = list(cars, R.id.pullListView, 1);
        assertEquals("湖畔咖啡券", text(row(mine, 0), R.id.tv_privilege_title));
        // The coupon code is shown as 编码: followed by exactly eight digits.
        assertTrue(text(row(mine, 0), R.id.tv_privilege_place).matches("编码:\\d{8}"));
        mine.performItemClick(row(mine, 0), 0, 0);
        Intent detail = next(cars);
        // 44 marks the opening of a held coupon, while the public coupon list opens its page with
        // 45.
        assertEquals(44, detail.getIntExtra("from", 0));
        assertEquals("" + coupon.get("Id"), detail.getStringExtra("id"));
    }

    @Test
    public void morePagesAreStyledAndComingBackShowsPageOne() throws Exception {
        // These 10 plus the fixture make 11 coupons. The test expects 10 on the first page, with
        // the newest issued first, so the fixture coupon, issued first, becomes the 11th row.
        for (int i = 0; i < 10; i++) coupon("券" + i, "2099-12-31 23:59:59", 5);
        login(tourist, "1");
        ActivityController<LookPrivilegeActivity> controller = Robolectric.buildActivity(LookPrivilegeActivity.class).setup();
        LookPrivilegeActivity look = controller.get();
        ListView coupons = list(look, R.id.pullConsultationListView, 10);
        look.onLoadMore((PullToRefreshLayout) look.findViewById(R.id.pullConsultationLayout));
        until(() -> coupons.getAdapter().getCount() == 11);
        // Rows added by load-more get the same 领取 label as the rows of page one.
        assertEquals("领取", text(row(coupons, 10), R.id.tv_privilege_buy));
        // Coming back to the screen reloads page one only, so the list shrinks from 11 rows back
        // to 10, with 券9 on top.
        controller.pause().resume();
        until(() -> coupons.getAdapter().getCount() == 10);
        assertEquals("券9", text(row(coupons, 0), R.id.tv_privilege_title));

        // 完成 after a claim on page two lists page one again, not page two twice
        look.onLoadMore((PullToRefreshLayout) look.findViewById(R.id.pullConsultationLayout));
        until(() -> coupons.getAdapter().getCount() == 11);
        // Claims the row from page two; after the confirm and the final negative button, the list
        // should hold page one's 10 rows and not 20 or 11.
        row(coupons, 10).findViewById(R.id.tv_privilege_buy).performClick();
        press(R.id.btn_alert_pos);
        press(R.id.btn_alert_neg);
        until(() -> coupons.getAdapter().getCount() == 10);
    }

    @Test
    public void aFailedLoadMoreEndsAndTheSamePageComesNext() throws Exception {
        for (int i = 0; i < 10; i++) coupon("券" + i, "2099-12-31 23:59:59", 5);
        login(tourist, "1");
        LookPrivilegeActivity look = Robolectric.buildActivity(LookPrivilegeActivity.class).setup().get();
        ListView coupons = list(look, R.id.pullConsultationListView, 10);
        View pull = look.findViewById(R.id.pullConsultationLayout);
        // Scrolls to the last of the ten rows before pulling up, and the idle call lets the
        // selection take effect.
        coupons.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        // With the server down, the load-more request fails and the foot reads 加载失败.
        server.stop();
        HomeData.pullUp(pull);
        until(() -> "加载失败".equals(foot(pull)));

        // Restarts the server on the same port with fresh rows; the ten extra coupons are issued
        // again so that page two exists once more.
        setUp(); // the same coupons again
        for (int i = 0; i < 10; i++) coupon("券" + i, "2099-12-31 23:59:59", 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomeData.pullUp(pull);
        until(() -> coupons.getAdapter().getCount() == 11);
        // The 11th row is the fixture coupon, so the failed load did not advance the page: page
        // two was asked for again.
        assertEquals("湖畔咖啡券", text(row(coupons, 10), R.id.tv_privilege_title));
    }

    @Test
    public void claimOnTheCouponPageOnlyOnce() throws Exception {
        login(tourist, "1");
        LookPrivilegeActivity look = Robolectric.buildActivity(LookPrivilegeActivity.class).setup().get();
        ListView coupons = list(look, R.id.pullConsultationListView, 1);
        coupons.performItemClick(row(coupons, 0), 0, 0);
        Intent toPage = next(look);
        assertEquals(45, toPage.getIntExtra("from", 0));
        // The first pass claims the coupon and the second pass, on a freshly built page for the
        // same user, must be refused, which leaves exactly one mycoupon row.
        for (String toast : new String[]{"领取成功!", "领取失败!"}) {
            LineDetailActivity page = Robolectric.buildActivity(LineDetailActivity.class, toPage).setup().get();
            String url = shadowOf(web(page)).getLastLoadedUrl();
            // The page loads my_car_url followed by the coupon id, and fetching that URL from the
            // server returns the coupon's name.
            assertEquals(page.getString(R.string.my_car_url) + coupon.get("Id"), url);
            assertTrue(get(url).contains("湖畔咖啡券"));
            assertEquals(View.VISIBLE, page.findViewById(R.id.tv_car_buy_bottom).getVisibility());
            assertEquals("领取", text(page, R.id.tv_car_buy_bottom));
            click(page, R.id.tv_car_buy_bottom);
            until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(1, server.table("mycoupon").size());
    }

    @Test
    public void notLoggedInOrSoldOutCannotClaim() throws Exception {
        // Sets the stock to zero directly on the server's row, before any screen has loaded it.
        coupon.put("ResNumber", 0);
        LookPrivilegeActivity look = Robolectric.buildActivity(LookPrivilegeActivity.class).setup().get();
        ListView coupons = list(look, R.id.pullConsultationListView, 1);
        assertEquals("剩余0张", text(row(coupons, 0), R.id.tv_privilege_privilege_money));
        // With no one logged in, tapping a row shows a toast and opens the login screen instead of
        // the coupon.
        coupons.performItemClick(row(coupons, 0), 0, 0);
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(look).getComponent().getClassName());

        login(tourist, "1");
        row(coupons, 0).findViewById(R.id.tv_privilege_buy).performClick();
        press(R.id.btn_alert_pos);
        // Even once logged in, claiming a coupon with no stock fails and adds no mycoupon row.
        until(() -> "领取失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.table("mycoupon").isEmpty());
    }

    @Test
    public void expiredCouponsComeLastAndDoNotOpen() throws Exception {
        Map<String, Object> old = coupon("过期券", "2000-01-01 00:00:00", 5);
        // The tourist holds both an expired coupon and a current one; the list puts the current
        // one first and the expired one last, with its show_line marker visible.
        row(server, "mycoupon", "UserId", tourist.get("Id"), "CouponId", old.get("Id"));
        row(server, "mycoupon", "UserId", tourist.get("Id"), "CouponId", coupon.get("Id"));
        login(tourist, "1");
        MyCarsActivity cars = Robolectric.buildActivity(MyCarsActivity.class).setup().get();
        ListView mine = list(cars, R.id.pullListView, 2);
        assertEquals("湖畔咖啡券", text(row(mine, 0), R.id.tv_privilege_title));
        assertEquals("过期券", text(row(mine, 1), R.id.tv_privilege_title));
        assertEquals(View.VISIBLE, row(mine, 1).findViewById(R.id.show_line).getVisibility());
        mine.performItemClick(row(mine, 1), 1, 0);
        // Tapping the expired coupon starts no activity.
        assertNull(shadowOf(cars).getNextStartedActivity());
    }

    /** The guide's page, on its coupons tab, as the tourist sees it. */
    private ListView guideCoupons() throws Exception {
        login(tourist, "1");
        // Opens the guide's user center with isCar "1", which the test expects to show the guide's
        // coupons tab with one row.
        Intent center = new Intent().putExtra("userId", "" + guide.get("Id")).putExtra("isCar", "1");
        return list(Robolectric.buildActivity(UserCenterActivity.class, center).setup().get(), R.id.pullConsultationListView, 1);
    }

    @Test
    public void couponsIssuedAfterAnEmptyListShowOnComingBackAndAfterRecreation() throws Exception {
        // Emptying the table first makes the tab show ly_none_show.
        server.table("coupon").clear();
        login(tourist, "1");
        Intent center = new Intent().putExtra("userId", "" + guide.get("Id")).putExtra("isCar", "1");
        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class, center).setup();
        View empty = controller.get().findViewById(R.id.ly_none_show);
        until(() -> empty.getVisibility() == View.VISIBLE);
        coupon("湖畔咖啡券", "2099-12-31 23:59:59", 5);
        // Coming back reloads the tab, so the newly issued coupon appears, the empty view is
        // hidden and the list layout is shown again.
        controller.pause().resume();
        list(controller.get(), R.id.pullConsultationListView, 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.pullConsultationLayout).getVisibility());

        // re-created by the system, the tab lists the same guide's coupons
        coupon("别人的券", "2099-12-31 23:59:59", 5).put("UserId", tourist.get("Id"));
        list(controller.recreate().get(), R.id.pullConsultationListView, 1);
    }

    @Test
    public void buyAGuidesCouponReachingThePayScreen() throws Exception {
        ListView coupons = guideCoupons();
        // On a guide's page the button offers 购买 rather than 领取.
        assertEquals("购买", text(row(coupons, 0), R.id.tv_privilege_buy));
        row(coupons, 0).findViewById(R.id.tv_privilege_buy).performClick();
        press(R.id.btn_alert_pos);
        BuyPrivilegeActivity buy = Robolectric.buildActivity(BuyPrivilegeActivity.class, next((Activity) coupons.getContext())).setup().get();
        assertEquals("小李向导", text(buy, R.id.tv_privilege_product_time));
        // Two taps raise the count from 1 to 3, giving 3 × 30 = ￥90.00.
        click(buy, R.id.iv_check_add);
        click(buy, R.id.iv_check_add);
        assertEquals("￥90.00", text(buy, R.id.tv_check_order_money));
        // Typing 9 goes over the stock of 5, so a toast is shown and the count is clamped to 5,
        // giving ￥150.00.
        type(buy, R.id.tv_check_order_number, "9");
        assertEquals("购买数量至多为5!", ShadowToast.getTextOfLatestToast());
        assertEquals("￥150.00", text(buy, R.id.tv_check_order_money));
        // One tap down leaves 4, which becomes the order's Num and a Pay_money of 4 × 30 = 120.00.
        click(buy, R.id.iv_check_minus);
        click(buy, R.id.tv_user_submit);
        Intent pay = next(buy);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("3", pay.getStringExtra("orderType"));
        assertEquals("小李向导", pay.getStringExtra("UserName"));
        // The order the buy screen created is found on the server by the orderId handed to the pay
        // screen.
        Map<String, Object> order = BackendServer.find(server.table("order"), "Id", pay.getStringExtra("orderId"));
        assertEquals("4", order.get("Num"));
        assertEquals("120.00", "" + order.get("Pay_money"));
        assertEquals("" + coupon.get("Id"), order.get("ProductId"));
        assertEquals("" + guide.get("Id"), order.get("ParentId"));

        // once paid, the stock left is 1
        OrderPayActivity payScreen = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
        // Waits until the pay screen has loaded the order's code before paying.
        until(() -> !text(payScreen, R.id.tv_order_code).isEmpty());
        PayTask.answerNextPaid();
        click(payScreen, R.id.ly_order_pay_zhifubao);
        click(payScreen, R.id.tv_check_order_submit);
        until(payScreen::isFinishing);
        // The payment takes the 4 bought coupons out of the stock of 5, leaving 1, which is then
        // the new purchase limit.
        assertEquals(1, coupon.get("ResNumber"));
        coupons = guideCoupons();
        row(coupons, 0).findViewById(R.id.tv_privilege_buy).performClick();
        press(R.id.btn_alert_pos);
        buy = Robolectric.buildActivity(BuyPrivilegeActivity.class, next((Activity) coupons.getContext())).setup().get();
        type(buy, R.id.tv_check_order_number, "2");
        assertEquals("购买数量至多为1!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soldOutOnTheCouponPageAndNoPhoneCannotBuy() throws Exception {
        ListView coupons = guideCoupons();
        coupons.performItemClick(row(coupons, 0), 0, 0);
        Intent toPage = next((Activity) coupons.getContext());
        // Opening a coupon from a guide's page also passes from 44.
        assertEquals(44, toPage.getIntExtra("from", 0));
        // A copy of the intent with number "0" makes the page show 已售罄, and tapping it starts
        // nothing.
        LineDetailActivity page = Robolectric.buildActivity(LineDetailActivity.class, new Intent(toPage).putExtra("number", "0")).setup().get();
        assertEquals("已售罄", text(page, R.id.tv_car_buy_bottom));
        click(page, R.id.tv_car_buy_bottom);
        assertNull(shadowOf(page).getNextStartedActivity());

        // With an empty stored phone, submitting the purchase raises an alert whose positive
        // button leads to SetPhoneNoneActivity, and no order is created.
        SPUtil.put(RuntimeEnvironment.getApplication(), "userPhone", "");
        page = Robolectric.buildActivity(LineDetailActivity.class, toPage).setup().get();
        click(page, R.id.tv_car_buy_bottom);
        BuyPrivilegeActivity buy = Robolectric.buildActivity(BuyPrivilegeActivity.class, next(page)).setup().get();
        click(buy, R.id.tv_user_submit);
        press(R.id.btn_alert_pos);
        assertEquals(SetPhoneNoneActivity.class.getName(), next(buy).getComponent().getClassName());
        assertTrue(server.table("order").isEmpty());
    }
}
