/*
 * Robolectric tests for the me tab and the profile screens against a local BackendServer on port
 * 18765: user name, tab background, sex, home town, avatar, tags, photos, introduction, and
 * another user's public page. setUp seeds a logged-in user through seedUser, which stores its Id
 * under "mid" and sets "login" in SPUtil. A later seedUser call overwrites "mid", so tests that
 * add a second account point "mid" back at the first. Edits are made by typing and clicking on the
 * screens, each result is awaited with until and then read from the seeded user map or a server
 * table. Gallery picks are answered with PNG files written to external storage, and dialogs are
 * found through ShadowDialog.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.activity.ImagePagerActivity;
import com.dravodex.bang.activity.MainActivity;
import com.dravodex.bang.fragments.UserCenterInfoFrag;
import com.dravodex.bang.fragments.UserCenterPhotosFrag;
import com.dravodex.bang.utils.SPUtil;
import com.alibaba.mobileim.stub.ChattingActivity;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import server.BackendServer;

/**
 * The me tab and my profile against the backend stand-in: name, sex, home town, tags, photos,
 * introduction, and a user's public page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    private BackendServer server;
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(18765);
        user = seedUser(server, "13800138000", "traveller", "abc123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A registered user, logged in on this device. */
    static Map<String, Object> seedUser(BackendServer server, String phone, String name, String password) {
        // The map is inserted and then read for its "Id", so the insert fills that key.
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("Phone", phone);
        user.put("UserName", name);
        user.put("Password", password);
        server.insert("user", user);
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
        // The "login" flag is set together with "mid", so the screens treat this account as logged
        // in.
        SPUtil.put(RuntimeEnvironment.getApplication(), "login", true);
        return user;
    }

    static String text(Activity a, int id) {
        // String.valueOf turns the CharSequence into a String, so it can be compared with equals.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    static Dialog dialogWith(int id) throws Exception {
        // Waits for a showing dialog that actually holds the view, because the latest dialog can
        // still be an earlier one before the new one opens.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search in pre-order: returns the view itself if it matches, otherwise the first
     * match among its descendants, or null when none is found.
     */
    static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void changeNameAndSeeItOnTheMeTab() throws Exception {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ((RadioGroup) main.findViewById(R.id.rg_main_tabs)).check(R.id.rb_main_user);
        until(() -> "traveller".equals(text(main, R.id.tv_user_name)));

        click(main, R.id.cv_user_icon);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, next(main)).setup().get();
        until(() -> "traveller".equals(text(info, R.id.tv_user_name)));
        click(info, R.id.tv_user_name);
        UserAmendNameActivity amend = Robolectric.buildActivity(UserAmendNameActivity.class, next(info)).setup().get();
        assertEquals("traveller", text(amend, R.id.edt_user_name));
        type(amend, R.id.edt_user_name, "wanderer");
        // Clicking this saves the typed name; the screen finishing is the sign of success.
        click(amend, R.id.tv_unload_problem);
        until(amend::isFinishing);
        assertEquals("wanderer", user.get("UserName"));

        // A pause and resume of MainActivity makes the me tab load again and show the new name.
        mainController.pause().resume();
        until(() -> "wanderer".equals(text(main, R.id.tv_user_name)));
    }

    @Test
    public void changeTheMeTabBackground() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.rg_main_tabs)).check(R.id.rb_main_user);
        until(() -> "traveller".equals(text(main, R.id.tv_user_name)));
        // A long click opens a sheet of items; the second, index 1, starts a gallery pick with
        // ACTION_PICK.
        main.findViewById(R.id.iv_user_background).performLongClick();
        ViewGroup items = (ViewGroup) dialogWith(R.id.ly_sheet_items).findViewById(R.id.ly_sheet_items);
        items.getChildAt(1).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picture("bg.png")))));
        until(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        // A PNG was picked, yet the stored background ends in ".jpg".
        assertTrue(String.valueOf(user.get("BgImg")).endsWith(".jpg"));
    }

    @Test
    public void takenNameIsRefused() throws Exception {
        // A second account already holds the name "wanderer"; seedUser moved "mid" to it, so the
        // next line points it back at the first user.
        seedUser(server, "13900139000", "wanderer", "abc123");
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
        // The extras preset which field is edited and its current value, standing in for a launch
        // from UserInfoActivity.
        Intent intent = new Intent().putExtra("type", "name").putExtra("value", "traveller");
        UserAmendNameActivity amend = Robolectric.buildActivity(UserAmendNameActivity.class, intent).setup().get();
        type(amend, R.id.edt_user_name, "wanderer");
        click(amend, R.id.tv_unload_problem);
        until(() -> "用户名已被注册!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(amend.isFinishing());
        // The refused rename leaves the stored name as it was.
        assertEquals("traveller", user.get("UserName"));
    }

    @Test
    public void sexHomeTownAndAvatar() throws Exception {
        // Set before the screen opens, so the avatar row has one image to show.
        user.put("Photo", "face.png");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // With no sex stored, the screen shows 保密.
        until(() -> "保密".equals(text(info, R.id.tv_user_sex)));

        click(info, R.id.tv_user_sex);
        UserAmendNameActivity amend = Robolectric.buildActivity(UserAmendNameActivity.class, next(info)).setup().get();
        click(amend, R.id.rb_women);
        click(amend, R.id.tv_unload_problem);
        until(amend::isFinishing);
        // The women button stores 女.
        assertEquals("女", user.get("Sex"));

        click(info, R.id.tv_user_place);
        // The place picker shows its choices in a ListView somewhere inside the dialog's views,
        // found with find.
        ListView places = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < 3; i++) {
            // Picking position 1 three times chooses the second entry at each level, giving
            // 中国-广东省-深圳市 on screen and only the city, 深圳市, in "Area".
            places.performItemClick(null, 1, 1);
        }
        until(() -> "中国-广东省-深圳市".equals(text(info, R.id.tv_user_place)));
        assertEquals("深圳市", user.get("Area"));

        // the one avatar opens in the viewer at its own index
        click(info, R.id.ly_amend_user_icon);
        Intent viewer = next(info);
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("image_index", -1));
        assertTrue(viewer.getStringArrayExtra("image_urls")[0].endsWith("face.png"));
    }

    @Test
    public void addAndDeleteTags() throws Exception {
        UserTagsActivity tags = Robolectric.buildActivity(UserTagsActivity.class).setup().get();
        ViewGroup flow = (ViewGroup) tags.findViewById(R.id.fl_user_tags);
        click(tags, R.id.tv_add_user_tag);
        // Read without waiting: an empty tag is refused on the device before any request.
        assertEquals("标签内容不能为空哦!", ShadowToast.getTextOfLatestToast());
        for (String title : new String[]{"摄影", "徒步"}) {
            type(tags, R.id.edt_user_tag, title);
            click(tags, R.id.tv_add_user_tag);
            // Each add is awaited before the next is typed: one tag after 摄影, two after 徒步.
            until(() -> flow.getChildCount() == (title.equals("摄影") ? 1 : 2));
        }
        // A long click on the first tag, 摄影, asks for confirmation; confirming leaves 徒步 alone on
        // screen and one row in the table.
        flow.getChildAt(0).performLongClick();
        dialogWith(R.id.btn_alert_pos).findViewById(R.id.btn_alert_pos).performClick();
        until(() -> flow.getChildCount() == 1);
        assertEquals("徒步", ((TextView) flow.getChildAt(0)).getText().toString());
        assertEquals(1, server.table("usertag").size());
    }

    /** A picture on the device's storage, as the gallery lists it. */
    private static String picture(String name) throws Exception {
        // Writes a 40 by 30 PNG at full quality into external storage and returns its path for the
        // pick results.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void addTwoPhotosAndDeleteOne() throws Exception {
        UserPhotosActivity photos = Robolectric.buildActivity(UserPhotosActivity.class).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.pull_GridView_photos);
        // With no photos yet, the empty view is shown.
        until(() -> photos.findViewById(R.id.ly_user_photos_empty).getVisibility() == View.VISIBLE);
        for (int n = 1; n <= 2; n++) {
            click(photos, R.id.tv_user_photos_add);
            Intent gallery = shadowOf(photos).getNextStartedActivityForResult().intent;
            ArrayList<String> picked = new ArrayList<String>();
            picked.add(picture("p" + n + ".png"));
            // The picker's result carries the chosen paths as a list under "PHOTOS".
            shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("PHOTOS", picked));
            // n changes in the loop, so the lambda gets a final copy of it.
            final int count = n;
            until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        }
        // The second photo's Id is kept, because it is the one that must remain after the first is
        // deleted.
        Object second = server.table("photo").get(1).get("Id");

        click(photos, R.id.tv_unload_problem);
        // The first click enters batch mode and changes the label to 批量完成.
        assertEquals("批量完成", text(photos, R.id.tv_unload_problem));
        View first = grid.getAdapter().getView(0, null, grid);
        first.findViewById(R.id.cb_choose_user_photo).performClick();
        // leaving batch mode and coming back shows the choice still made
        click(photos, R.id.tv_unload_problem);
        click(photos, R.id.tv_unload_problem);
        assertTrue(((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_choose_user_photo)).isChecked());
        // Deleting the checked photo after confirmation leaves one in the grid and one in the
        // table, and the one left is the second.
        click(photos, R.id.tv_user_photos_delete);
        dialogWith(R.id.btn_alert_pos).findViewById(R.id.btn_alert_pos).performClick();
        until(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, server.table("photo").size());
        assertEquals(second, server.table("photo").get(0).get("Id"));
    }

    @Test
    public void writeMyIntroduction() throws Exception {
        // The introduction is stored HTML-escaped, and the screen first shows it in a web view.
        user.put("Introduction", "&lt;p&gt;旧&lt;/p&gt;");
        UserRecommendActivity recommend = Robolectric.buildActivity(UserRecommendActivity.class).setup().get();
        RichEditor editor = (RichEditor) recommend.findViewById(R.id.rich_view_user_info);
        until(() -> recommend.findViewById(R.id.web_show_user_info).getVisibility() == View.VISIBLE);
        // edit shows the editor alone, with what is there now; saving without typing keeps it
        user.put("Introduction", "&lt;p&gt;新&lt;/p&gt;");
        click(recommend, R.id.tv_unload_problem);
        until(() -> "<p>新</p>".equals(editor.getHtml()));
        assertEquals(View.GONE, recommend.findViewById(R.id.web_show_user_info).getVisibility());
        click(recommend, R.id.tv_unload_problem);
        until(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Saving with nothing typed stores the shown value again, escaped.
        assertEquals("&lt;p&gt;新&lt;/p&gt;", user.get("Introduction"));

        click(recommend, R.id.tv_unload_problem);
        // The third click enters edit mode again; the label reads 保存 while editing.
        assertEquals("保存", text(recommend, R.id.tv_unload_problem));
        // the editor reports what is typed into it through its page's callback URL
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://%3Cb%3E%E4%BD%A0%E5%A5%BD%3C%2Fb%3E");
        // Cleared so the wait below sees the new toast and not the earlier 修改成功!.
        ShadowToast.reset();
        click(recommend, R.id.tv_unload_problem);
        until(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The text reported through the callback URL is what the save stores, escaped.
        assertEquals("&lt;b&gt;你好&lt;/b&gt;", user.get("Introduction"));
    }

    @Test
    public void publicPage() throws Exception {
        Map<String, Object> guide = seedUser(server, "13900139000", "guide", "abc123");
        // With TypeID "2" the guide's tag row starts with a 达人 label before the stored tag 美食.
        guide.put("TypeID", "2");
        guide.put("Sex", "男");
        guide.put("Introduction", "&lt;p&gt;本地向导&lt;/p&gt;");
        Map<String, Object> tag = new HashMap<String, Object>();
        tag.put("UserId", guide.get("Id"));
        tag.put("Title", "美食");
        server.insert("usertag", tag);
        // seedUser moved "mid" to the guide, so it is set back to the viewer, and "alib_uid" is
        // set to the viewer as well.
        SPUtil.put(RuntimeEnvironment.getApplication(), "mid", user.get("Id"));
        SPUtil.put(RuntimeEnvironment.getApplication(), "alib_uid", user.get("Id"));

        ActivityController<UserCenterActivity> controller = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("userId", String.valueOf(guide.get("Id")))).setup();
        UserCenterActivity center = controller.get();
        ViewGroup tags = (ViewGroup) center.findViewById(R.id.ly_user_center_tags_1);
        until(() -> "guide".equals(text(center, R.id.tv_user_name)) && tags.getChildCount() == 2);
        assertEquals("达人", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("美食", ((TextView) tags.getChildAt(1)).getText().toString());

        // collect the person, then undo it
        click(center, R.id.iv_is_collection);
        // The collect icon's tag turns "1" once the guide is collected and back to "0" when that
        // is undone.
        until(() -> "1".equals(center.findViewById(R.id.iv_is_collection).getTag()));
        click(center, R.id.iv_is_collection);
        until(() -> "0".equals(center.findViewById(R.id.iv_is_collection).getTag()));

        Map<String, Object> photo = new HashMap<String, Object>();
        photo.put("UserId", guide.get("Id"));
        photo.put("FromType", "1");
        photo.put("Imgurl", "view.png");
        // Inserted only after the page has loaded, yet the photos tab shows it once chosen.
        server.insert("photo", photo);
        click(center, R.id.rb_choose_photos);
        until(() -> center.findViewById(R.id.pull_GridView_photos) != null
                && ((GridView) center.findViewById(R.id.pull_GridView_photos)).getAdapter() != null
                && ((GridView) center.findViewById(R.id.pull_GridView_photos)).getAdapter().getCount() == 1);

        click(center, R.id.rb_choose_info);
        until(() -> center.findViewById(R.id.show_info_web) != null);
        // The web view's parent also holds the loading bar and the empty view checked below.
        View info = (View) center.findViewById(R.id.show_info_web).getParent();
        until(() -> info.findViewById(R.id.bar).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, info.findViewById(R.id.show_info_web).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ly_none_show).getVisibility());

        // chat: the IM stand-in logs in, the chat opens and the HUD goes away
        click(center, R.id.tv_user_center_to_im);
        Intent chat = next(center);
        assertEquals(guide.get("Id"), chat.getStringExtra(ChattingActivity.EXTRA_USER_ID));
        // The progress HUD is hidden once the chat screen has been started.
        assertFalse(center.kProgressHUD.isShowing());

        // re-created by the system, the photo and info tabs show the same guide again
        List<Fragment> tabs = controller.recreate().get().getSupportFragmentManager().getFragments();
        // Looks up each tab by fragment class in the recreated activity and waits until the photo
        // grid shows its one photo and the info web view is visible.
        until(() -> {
            View again = null, web = null;
            for (Fragment f : tabs) {
                if (f instanceof UserCenterPhotosFrag) again = f.getView().findViewById(R.id.pull_GridView_photos);
                if (f instanceof UserCenterInfoFrag) web = f.getView().findViewById(R.id.show_info_web);
            }
            return ((GridView) again).getAdapter() != null && ((GridView) again).getAdapter().getCount() == 1
                    && web.getVisibility() == View.VISIBLE;
        });
    }
}
