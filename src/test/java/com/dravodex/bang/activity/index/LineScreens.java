package com.dravodex.bang.activity.index;

import static com.dravodex.bang.Screens.next;
import static com.dravodex.bang.Screens.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.utils.SPUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.richeditor.RichEditor;
import server.BackendServer;

/** What the line screens' tests share: a logged-in guide, lines, results, photos, the editor. */
public class LineScreens {

    /** A guide on the stand-in, logged in on the device. */
    public static Map<String, Object> guide(BackendServer server, Context context) {
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("UserName", "导游小王");
        user.put("Phone", "13900139000");
        user.put("TypeID", "1");
        user.put("Photo", "wang.png");
        server.insert("user", user);
        SPUtil.put(context, "mid", user.get("Id"));
        SPUtil.put(context, "login", true);
        SPUtil.put(context, "userType", "1");
        return user;
    }

    /** A line of the guide, as addRLines keeps it. */
    public static Map<String, Object> line(BackendServer server, Object userId, String title, String... tags) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("Title", title);
        row.put("CityId", "成都");
        row.put("Destination", "拉萨");
        row.put("PNumber", "2");
        row.put("ItineraryId", "5");
        row.put("Price", "1200");
        row.put("FilterType", "3");
        row.put("Content", "&lt;p&gt;雪山&lt;/p&gt;");
        row.put("ImgUrl", "");
        row.put("UserId", userId);
        row.put("IsSlide", "1");
        row.put("isTeam", "0");
        for (String count : new String[]{"Click", "ReviewNum", "CollectionNum", "BuyNum"}) row.put(count, 0);
        row.put("Tags", new ArrayList<String>(Arrays.asList(tags)));
        return server.insert("line", row);
    }

    /** Hands what the started screen answered back to the screen that started it. */
    public static void answer(Activity caller, Intent request, Activity started) {
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Clicks the view under root that shows this text. */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Adds a photo from the gallery to the screen's editor; answers the uploaded image's URL. */
    public static String addPhoto(Activity screen) throws Exception {
        RichEditor editor = (RichEditor) screen.findViewById(R.id.web_editor);
        // the editor's page has loaded: the commands sent before it run now, the next ones at once
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        screen.findViewById(R.id.tv_add_line_add_image).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        clickText(sheet.getWindow().getDecorView(), "打开相册");
        Intent pick = next(screen);
        File photo = new File(screen.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Pattern insert = Pattern.compile("insertImage\\('([^']*)'");
        until(() -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("insertImage"));
        Matcher m = insert.matcher(shadowOf(editor).getLastEvaluatedJavascript());
        m.find();
        return m.group(1);
    }

    /** What the editor's page reports when the user has written this HTML. */
    public static void write(Activity screen, String html) {
        RichEditor editor = (RichEditor) screen.findViewById(R.id.web_editor);
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode(html));
    }

    /**
     * Takes a photo with the camera from the sheet that addCell opens, while the system recreates
     * the screen behind the camera; answers the screen that gets the photo.
     */
    public static <T extends Activity> T photoAcrossRecreation(ActivityController<T> screen, Runnable addCell) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the camera gets the file: output as is; below R the platform would have the media store,
        // which is not here, hand it a content: one for the same file
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        addCell.run();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Intent capture = next(screen.get());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        screen.recreate();
        FileOutputStream file = new FileOutputStream(out.getPath());
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        file.close();
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        return screen.get();
    }

    /** What a pull layout's foot says: 加载成功 / 加载失败 once a load-more has ended. */
    public static String foot(View pullLayout) {
        return ((TextView) ((ViewGroup) pullLayout).getChildAt(1)).getText().toString();
    }
}
