package com.dravodex.bang.fragments;

import android.content.Context;

import com.dravodex.bang.utils.SPUtil;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** What users put in for the home and discovery tests, through the backend stand-in's own actions. */
public class HomeData {

    /** Sends an action to the stand-in as the app does (a form POST); answers the reply's value. */
    public static String post(String action, String... keysAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("apikey", "test").add("action", action);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url("http://127.0.0.1:18765/api").post(form.build()).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        JSONObject reply = new JSONObject(body);
        if ("0".equals(reply.getString("code"))) {
            throw new IOException(action + ": " + body);
        }
        return reply.getString("value");
    }

    /** A user who registered (adduser2); TypeID "1" 专业, "2" 达人, "0" a plain user. */
    public static String user(String name, String type) throws Exception {
        return post("adduser2", "model", new JSONObject().put("UserName", name).put("TypeID", type)
                .put("Photo", name + ".png").toString());
    }

    /** A line the guide publishes (addRLines): from a city to places "A,B", of a kind (FilterType), with tags "a,b". */
    public static String line(String userId, String title, String from, String to, int kind, String tags) throws Exception {
        return post("addRLines", "tag", tags, "model", new JSONObject().put("Title", title).put("CityId", from)
                .put("Destination", to).put("PNumber", "2").put("ItineraryId", "3").put("Price", "800")
                .put("FilterType", kind).put("Content", "").put("ImgUrl", title + ".jpg").put("IsSlide", "1")
                .put("UserId", userId).toString());
    }

    /** The device logged in as this user, with this user type. */
    public static void login(Context context, String userId, String type) {
        SPUtil.put(context, "mid", userId);
        SPUtil.put(context, "login", true);
        SPUtil.put(context, "userType", type);
    }
}
