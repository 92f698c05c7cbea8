package com.dravodex.bang.activity.user;

import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.fragments.ChinaApplyFrag;
import com.dravodex.bang.fragments.ForeignApplyFrag;
import com.dravodex.bang.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import server.BackendServer;

/** Applying to be a local guide, as a Chinese citizen (ID card) or a foreigner (passport). */
@RunWith(RobolectricTestRunner.class)
public class ApplyIndigeneTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private Map<String, Object> user;
    /**
     * Kept so a test can re-create the activity and take the new instance.
     */
    private ActivityController<ApplyIndigeneActivity> controller;
    private ApplyIndigeneActivity apply;
    private File photo;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        user = new HashMap<String, Object>();
        user.put("Phone", "13800138000");
        server.insert("user", user);
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
        SPUtil.put(RuntimeEnvironment.getApplication(), "userType", "0");
        photo = tmp.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // Quality 100 on PNG; the file only has to decode as an image for the upload.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        controller = Robolectric.buildActivity(ApplyIndigeneActivity.class).setup();
        apply = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the view of the first fragment of that type, or fails the test if none is attached.
     */
    private View tab(Class<? extends Fragment> type) {
        for (Fragment f : apply.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Sets the text directly, without key events or focus.
     */
    private static void type(View tab, int id, String text) {
        ((TextView) tab.findViewById(id)).setText(text);
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** Taps an upload button, picks the photo from the album and waits for its upload. */
    private void upload(View tab, int id) throws Exception {
        tab.findViewById(id).performClick();
        // Idles so the picture sheet dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup items = WalletTest.dialogWith(R.id.ly_sheet_items).findViewById(R.id.ly_sheet_items);
        // The second sheet item must be the album option; the code relies on its position, index
        // 1.
        assertEquals("打开相册", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        Intent pick = shadowOf(apply).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the pick result with the temporary file's Uri, as the album would.
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Done only once the field shows the uploaded URL in place of its label.
        until(() -> text(tab, id).startsWith("http://127.0.0.1"));
    }

    @Test
    public void applyWithIdCard() throws Exception {
        View tab = tab(ChinaApplyFrag.class);
        upload(tab, R.id.tv_upload_id_card_up_img);
        upload(tab, R.id.tv_upload_id_card_down_img);
        upload(tab, R.id.tv_upload_hand_car_img);
        type(tab, R.id.edt_foreign_name, "张三");
        type(tab, R.id.edt_foreign_passport_number, "11010519491231002");
        type(tab, R.id.edt_foreign_apply_msg, "熟悉北京的胡同");
        tab.findViewById(R.id.tv_user_submit).performClick();
        // A 17-character number is refused with a hint before any request, so Vstatus stays unset.
        assertEquals("请输入身份证号格式有误!", text(tab, R.id.tv_upload_foreign_hint));
        assertNull(user.get("Vstatus"));

        // An 18-character number ending in X passes the check.
        type(tab, R.id.edt_foreign_passport_number, "11010519491231002X");
        type(tab, R.id.tv_upload_organ_img, "北京旅行社");
        tab.findViewById(R.id.tv_user_submit).performClick();
        until(apply::isFinishing);
        assertEquals("提交成功,等待审核!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", user.get("Vstatus"));
        assertEquals("1", user.get("Source"));
        assertEquals("张三", user.get("Vname"));
        assertEquals("11010519491231002X", user.get("Vid"));
        assertEquals("北京旅行社", user.get("Vtravelagency"));
        // The field ends with the stored file name, so the uploaded URL and the saved picture
        // match.
        assertTrue(text(tab, R.id.tv_upload_hand_car_img).endsWith("/" + user.get("Vidhandpic")));
        // Front and back are stored under different names even though the same photo was uploaded
        // for both.
        assertFalse(user.get("Vidpic").equals(user.get("Vidpic1")));
    }

    @Test
    public void applyWithPassport() throws Exception {
        // This radio button switches to the passport tab and hides the citizen one.
        apply.findViewById(R.id.rb_choose_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = tab(ForeignApplyFrag.class);
        assertTrue(tab.isShown());
        assertFalse(tab(ChinaApplyFrag.class).isShown());
        upload(tab, R.id.tv_upload_passport_img);
        tab.findViewById(R.id.tv_user_submit).performClick();
        // Submitting without the hand-held passport photo shows a hint and sends nothing.
        assertEquals("请上传手持护照照片!", text(tab, R.id.tv_upload_foreign_hint));

        upload(tab, R.id.tv_upload_hand_passport_img);
        type(tab, R.id.edt_foreign_name, "史密斯");
        type(tab, R.id.edt_foreign_passport_number, "E12345678");
        type(tab, R.id.edt_foreign_apply_msg, "会说英语和中文");
        tab.findViewById(R.id.tv_user_submit).performClick();
        until(() -> "提交成功,等待审核!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", user.get("Vstatus"));
        // Source is "2" for the passport tab, against "1" for the citizen tab.
        assertEquals("2", user.get("Source"));
        assertEquals("E12345678", user.get("Vid"));
        assertTrue(text(tab, R.id.tv_upload_passport_img).endsWith("/" + user.get("Vidpic")));
    }

    @Test
    public void photoPickedWhileTheFormIsRecreatedIsUploaded() throws Exception {
        apply.findViewById(R.id.rb_choose_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tab(ForeignApplyFrag.class).findViewById(R.id.tv_upload_hand_passport_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) WalletTest.dialogWith(R.id.ly_sheet_items).findViewById(R.id.ly_sheet_items)).getChildAt(1).performClick();
        Intent pick = shadowOf(apply).getNextStartedActivity();

        // the system re-creates the form while the album is open
        apply = controller.recreate().get();
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        View tab = tab(ForeignApplyFrag.class);
        until(() -> text(tab, R.id.tv_upload_hand_passport_img).startsWith("http://127.0.0.1"));
    }
}
