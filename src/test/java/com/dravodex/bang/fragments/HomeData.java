package com.dravodex.bang.fragments;

import static com.dravodex.bang.Screens.until;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravodex.bang.R;
import com.dravodex.bang.utils.SPUtil;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;

/** What the home and discovery tests share: data put in through the stand-in, and list, pull and dialog reading. */
public class HomeData {

    /** Sends an action to the stand-in as the app does (a form POST); answers the reply's value. */
    public static String post(String action, String... keysAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("apikey", "test").add("action", action);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:18765/api").post(form.build()).build();
        JSONObject reply = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        if ("0".equals(reply.getString("code"))) {
            throw new IOException(action + ": " + reply);
        }
        return reply.getString("value");
    }

    /** A user who registered (adduser2); TypeID "1" 专业, "2" 达人, "0" a plain user. */
    public static String user(String name, String type) throws Exception {
        return post("adduser2", "model", new JSONObject().put("UserName", name).put("TypeID", type).toString());
    }

    /** A line the guide publishes (addRLines): from a city to places "A,B", of a kind (FilterType), with tags "a,b". */
    public static String line(String userId, String title, String from, String to, int kind, String tags) throws Exception {
        return post("addRLines", "tag", tags, "model", new JSONObject().put("Title", title).put("CityId", from)
                .put("Destination", to).put("Price", "800").put("FilterType", kind).put("ImgUrl", title + ".jpg")
                .put("IsSlide", "1").put("UserId", userId).toString());
    }

    /** A row only the back office puts in (banners, tiles, hot words, recommended lines). */
    public static Map<String, Object> backOffice(BackendServer server, String table, Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return server.insert(table, row);
    }

    /** The device logged in as this user, with this user type. */
    public static void login(Context context, String userId, String type) {
        SPUtil.put(context, "mid", userId);
        SPUtil.put(context, "login", true);
        SPUtil.put(context, "userType", type);
    }

    /** The texts of the view nameId in the list's rows, joined with ","; null before the list has rows to show. */
    public static String names(ListView list, int nameId) {
        if (list == null || list.getAdapter() == null) return null;
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.append(out.length() > 0 ? "," : "").append(((TextView) row.findViewById(nameId)).getText());
        }
        return out.toString();
    }

    /** A finger pulling the pull layout's content up, far enough to load more. */
    public static void pullUp(View pullLayout) {
        pull(pullLayout, 400, 380, 300, 200, 100);
    }

    /** A finger pulling the pull layout's content down, far enough to refresh. */
    public static void pullDown(View pullLayout) {
        pull(pullLayout, 100, 120, 200, 300, 400);
    }

    private static void pull(View pullLayout, float... ys) {
        long t = SystemClock.uptimeMillis();
        pullLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            pullLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        pullLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    /** Whether the pull layout's head or foot bar shows this text, e.g. "刷新失败". */
    public static boolean barSays(View pullLayout, String text) {
        ViewGroup layout = (ViewGroup) pullLayout;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return true;
        }
        return false;
    }

    /** Waits for the alert dialog (not the loading one) asking msg, and answers it with its positive button. */
    public static void confirm(String msg) throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(msg, ((TextView) dialog.findViewById(R.id.tv_alert_msg)).getText().toString());
        dialog.findViewById(R.id.btn_alert_pos).performClick();
    }
}
