/*
 * Checks the review and comment screens against a BackendServer on port 18765. setUp inserts a
 * tourist and a line owned by user "0" with ReviewNum 0, and stores the tourist's Id under "mid"
 * with SPUtil. aCommentNeedsASignedInUser blanks that key to act as signed out. The bought-line
 * path opens WriteEvaluateActivity from an order's detail screen and attaches a picked file
 * through onActivityResult. It gets the text from WritePlActivity and carries it back with
 * receiveResult, then checks the comment table and the line map. Other tests cover a photo taken
 * across recreation and commenting without an order.
 */
package com.dravodex.bang.activity.index;

import static com.dravodex.bang.Screens.click;
import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.type;
import static com.dravodex.bang.Screens.until;
import static com.dravodex.bang.activity.index.LineScreens.photoAcrossRecreation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.OrderDetailActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/**
 * Reviews against the backend stand-in: a tourist reviews a line bought and travelled (stars,
 * text written on its own screen, a photo), or comments on a line without buying.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    private BackendServer server;
    /**
     * insert fills in the Id that the tests read back from these maps. line's ReviewNum is
     * asserted on the same map after a review.
     */
    private Map<String, Object> tourist, line;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        tourist = new HashMap<String, Object>();
        tourist.put("Phone", "13800138000");
        tourist.put("UserName", "tourist");
        server.insert("user", tourist);
        line = new HashMap<String, Object>();
        line.put("Title", "西湖一日游");
        line.put("UserId", "0");
        line.put("ImgUrl", "");
        line.put("ReviewNum", 0L);
        server.insert("line", line);
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", tourist.get("Id"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reviewABoughtLine() throws Exception {
        // An order row linking the tourist to the line. With these values the detail screen is
        // expected to offer 去评论.
        Map<String, Object> o = new HashMap<String, Object>();
        o.put("OrderType", "1");
        o.put("ProductId", line.get("Id"));
        o.put("UserId", tourist.get("Id"));
        o.put("ParentId", "0");
        o.put("Num", "1");
        o.put("Pay_money", "100");
        o.put("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        o.put("State", "6");
        server.insert("order", o);
        Intent toDetail = new Intent().putExtra("orderId", (String) o.get("Id")).putExtra("orderType", "1").putExtra("isGuide", "0");
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        // The detail screen loads the order asynchronously, so the test waits for the button label
        // before clicking.
        until(() -> "去评论".equals(text(detail, R.id.tv_to_order_right)));
        click(detail, R.id.tv_to_order_right);
        final WriteEvaluateActivity review = Robolectric.buildActivity(WriteEvaluateActivity.class, next(detail)).setup().get();
        // A 40×40 PNG written to a temp file is delivered as the data Uri of request code 1, the
        // way a picker's result arrives.
        File png = File.createTempFile("pick", ".png");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        review.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        final GridView grid = review.findViewById(R.id.my_gridview_add_picture);
        // A grid count of 2 is taken to mean the photo has been added.
        until(() -> grid.getAdapter().getCount() == 2);
        click(review, R.id.tv_submit); // refused without text; the photo is sent once when it is sent
        assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());

        ((RatingBar) review.findViewById(R.id.ratingbar_miaoshu)).setRating(4);
        // A rating of 4 is shown as "4分  满意".
        assertEquals("4分  满意", text(review, R.id.tv_grade_miaoshu));
        click(review, R.id.tv_to_write_pl_activity);
        Intent toWrite = shadowOf(review).getNextStartedActivity();
        WritePlActivity write = Robolectric.buildActivity(WritePlActivity.class, toWrite).setup().get();
        click(write, R.id.tv_write_pl_submit);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        type(write, R.id.tv_to_write_pl_activity, "风景很好");
        click(write, R.id.tv_write_pl_submit);
        // Result code 29 is passed back to the review screen through receiveResult together with
        // WritePlActivity's result Intent.
        assertEquals(29, shadowOf(write).getResultCode());
        shadowOf(review).receiveResult(toWrite, 29, shadowOf(write).getResultIntent());
        click(review, R.id.tv_submit);
        until(review::isFinishing);
        Map<String, Object> c = server.table("comment").get(0);
        assertEquals(tourist.get("Id"), c.get("UserId"));
        assertEquals("风景很好", c.get("Content"));
        // The rating of 4 is stored as the text "4.0".
        assertEquals("4.0", c.get("Grade1"));
        // The pattern is one URL under the server's /files/ path followed by a single "|", so
        // exactly one uploaded photo is recorded.
        assertTrue(String.valueOf(c.get("Photo")).matches("http://127\\.0\\.0\\.1:18765/files/[^|]+\\|"));
        // ReviewNum on the seeded line has gone from 0L to 1L.
        assertEquals(1L, line.get("ReviewNum"));

        // The detail screen is reopened with the same Intent; once reviewed, the button label
        // should change to 查看评论.
        final OrderDetailActivity again = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        until(() -> "查看评论".equals(text(again, R.id.tv_to_order_right)));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsAdded() throws Exception {
        ActivityController<WriteEvaluateActivity> screen = Robolectric.buildActivity(WriteEvaluateActivity.class,
                new Intent().putExtra("pid", (String) line.get("Id"))).setup();
        // The grid's item 0 is clicked to start taking the photo, and the activity returned by
        // photoAcrossRecreation is the one checked afterwards.
        WriteEvaluateActivity review = photoAcrossRecreation(screen,
                () -> ((GridView) screen.get().findViewById(R.id.my_gridview_add_picture)).performItemClick(null, 0, 0));
        GridView grid = review.findViewById(R.id.my_gridview_add_picture);
        until(() -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void commentWithoutBuying() throws Exception {
        Intent intent = new Intent().putExtra("pid", (String) line.get("Id"));
        final NotBuyApplyActivity screen = Robolectric.buildActivity(NotBuyApplyActivity.class, intent).setup().get();
        click(screen, R.id.tv_user_submit);
        assertEquals("请输入评论的内容!", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.tv_add_problem_content, "想去看看");
        click(screen, R.id.tv_user_submit);
        until(screen::isFinishing);
        Map<String, Object> c = server.table("comment").get(0);
        assertEquals("想去看看", c.get("Content"));
        assertEquals(tourist.get("Id"), c.get("UserId"));
        // UserName is expected to come from the tourist row, although the screen is given only the
        // pid.
        assertEquals("tourist", c.get("UserName"));
    }

    @Test
    public void aCommentNeedsASignedInUser() throws Exception {
        // With "mid" blank, the submit is refused with the failure toast, the screen stays open
        // and no comment is stored.
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", "");
        final NotBuyApplyActivity screen = Robolectric.buildActivity(NotBuyApplyActivity.class,
                new Intent().putExtra("pid", (String) line.get("Id"))).setup().get();
        type(screen, R.id.tv_add_problem_content, "想去看看");
        click(screen, R.id.tv_user_submit);
        until(() -> "发表评论失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(server.table("comment").isEmpty());
    }
}
