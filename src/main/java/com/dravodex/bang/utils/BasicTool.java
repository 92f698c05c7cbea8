/*
 * Static helpers that take no shared state apart from the constant key. There are format checks
 * for typed text, image URL building, and conversion between the server's date text and display
 * text or epoch seconds. The class also holds MD5 and HTML entity encoding, JSON array flattening,
 * and image file loading and saving. Every date parse or format builds a new SimpleDateFormat.
 * Unparseable dates fall back to the input text, to "0" or to false rather than throwing.
 */
package com.dravodex.bang.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravodex.bang.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers the screens share: the request key, checks of typed text, server dates, image
 * URLs and files.
 * Server dates are text "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd"; a "T" may stand for the blank).
 */
public class BasicTool {

    /**
     * The value getApikey hands out.
     */
    private static final String APIKEY = "bang-android";

    public static String getApikey() {
        return APIKEY;
    }

    public static boolean isNotEmpty(String str) {
        // Null, whitespace-only text and the exact text "null" all count as empty; " null" with a
        // blank does not equal "null" and passes.
        return str != null && !str.trim().isEmpty() && !"null".equals(str);
    }

    public static boolean isCellphone(String str) {
        // Eleven digits starting with 1 and then a 3 to 9.
        return str != null && str.matches("^1[3-9]\\d{9}$");
    }

    /** Letters and digits only, with at least one of each. */
    public static boolean isNumberAndText(String str) {
        // The two lookaheads require a digit and a letter: "abc123" passes, while "abc" and
        // "abc_1" fail.
        return str != null && str.matches("^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]+$");
    }

    public static boolean isNomber(String str) {
        // Needs at least one digit, so "" fails.
        return str != null && str.matches("^[0-9]+$");
    }

    /** True when the text is not made of digits alone. */
    public static boolean isNomber0(String str) {
        // Null and "" are not digits alone, so both give true.
        return !isNomber(str);
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    public static boolean isTextChanese(String str) {
        // Only characters in the CJK range U+4E00–U+9FA5 and "·" pass; empty text fails.
        return str != null && str.matches("^[\\u4e00-\\u9fa5·]+$");
    }

    public static boolean isIdCard(String str) {
        // Either 15 digits, or 17 digits followed by a digit or an X in either case.
        return str != null && str.matches("^(\\d{15}|\\d{17}[0-9Xx])$");
    }

    /** An uploaded file's name (or an absolute URL) as the URL the image is served at. */
    public static String getImageUrl(Context context, String name) {
        // Empty or "null" names come back unchanged, so null stays null, and so do names starting
        // with "http", which includes https. Other names are appended to img_url with no separator
        // in between.
        if (!isNotEmpty(name) || name.startsWith("http")) {
            return name;
        }
        return context.getString(R.string.img_url) + name;
    }

    public static String getUrl(Context context, String name) {
        return getImageUrl(context, name);
    }

    private static Date parseDate(String date) {
        // String.valueOf turns null into "null", which fails both patterns and yields null. The
        // "T" of an ISO-style stamp becomes a blank so the first pattern fits.
        String text = String.valueOf(date).replace('T', ' ');
        try {
            // The full pattern is tried first, and date-only text falls through to "yyyy-MM-dd".
            // Parsing reads from the start of the text, so trailing characters such as fractional
            // seconds are ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(text);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    private static String format(String date, String pattern) {
        Date d = parseDate(date);
        // An unparseable date is returned as its text, and null as "null".
        return d == null ? String.valueOf(date) : new SimpleDateFormat(pattern).format(d);
    }

    public static String dealDate(Context context, String date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String dealDateTime(Context context, String date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /** The server date in seconds, as text (the screens' countdowns multiply it by 1000). */
    public static String dealDateCompare(Context context, String date) {
        Date d = parseDate(date);
        // Unparseable or null dates give "0".
        return String.valueOf(d == null ? 0 : d.getTime() / 1000);
    }

    /** Type 2: "yyyy年MM月dd日" to the server's "yyyy-MM-dd". */
    public static String dealDateNumString(Context context, int type, String date) {
        try {
            // Only type 2 reads "yyyy年MM月dd日"; any other type reads and writes "yyyy-MM-dd". A
            // parse failure returns the input unchanged.
            return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat(datePattern(type)).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    private static String datePattern(int type) {
        return type == 2 ? "yyyy年MM月dd日" : "yyyy-MM-dd";
    }

    /** True when the second date is after the first. */
    public static boolean compare_date(int type, String first, String second) {
        try {
            SimpleDateFormat df = new SimpleDateFormat(datePattern(type));
            // The comparison is strict, so equal dates give false, and so does text that fails to
            // parse.
            return df.parse(second).getTime() > df.parse(first).getTime();
        } catch (ParseException e) {
            return false;
        }
    }

    /** The length of the given number of days, in seconds (the unit of dealDateCompare). */
    public static long getLong2Day(int day) {
        // 24L makes the product a long: 3 days give 259200.
        return day * 24L * 60 * 60;
    }

    public static String getCruDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getCurString() {
        // A 17-digit stamp down to milliseconds.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    /** 13812345678 → 138****5678. */
    public static String getEncryptionMobile(String phone) {
        // Text shorter than 7 characters is returned unchanged. Seven characters "1234567" become
        // "123****4567", keeping the first 3 and last 4.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** The last four digits of a card number. */
    public static String getBehindFore(Context context, String card) {
        // Cards of four characters or fewer are returned whole.
        return card.length() <= 4 ? card : card.substring(card.length() - 4);
    }

    public static String GetMD5Code32(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            // BigInteger with signum 1 reads the digest as positive, and %032x restores leading
            // zeros, so the result is always 32 lowercase hex characters; a failure gives "".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | IOException e) {
            return "";
        }
    }

    /** HTML as text that travels in a form field, and back. */
    public static String Html5Encode(String html) {
        // "&" is replaced first so the "&" of the entities made after it is not escaped again.
        // Encode2Html5 undoes this in reverse, with "&amp;" last: "&amp;lt;" decodes to "&lt;",
        // not "<".
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static String Encode2Html5(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    public static List<Map<String, Object>> jsonArrToList(String array) throws JSONException {
        return jsonArrToList(new JSONArray(array));
    }

    public static List<Map<String, Object>> jsonArrToList(JSONArray array) throws JSONException {
        // Every element must be a JSON object or getJSONObject throws. Values keep their JSON
        // types, so nested objects and arrays stay JSONObject and JSONArray and null stays
        // JSONObject.NULL.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            list.add(map);
        }
        return list;
    }

    /** Sets an ImageView's size in dp. */
    public static void deatImagePrams(Context context, ImageView imageView, int width, int height) {
        // The view must already have layout params; only width and height are replaced, in pixels
        // converted from dp.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = DensityUtils.dp2px(context, width);
        params.height = DensityUtils.dp2px(context, height);
        imageView.setLayoutParams(params);
    }

    public static File getFileByUri(Context context, Uri uri) {
        // file: URIs give their path directly. Other URIs are looked up in the MediaStore DATA
        // column, and a null cursor or an empty result gives null.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    /** Decodes an image file scaled down to about the given size. */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only the image's bounds into opts, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        int sample = 1;
        // The sample doubles while the halved size still covers the target in both dimensions. A
        // 4000x3000 file at 1000x750 gives 2, then 4 (1000x750 still fits), and stops before 8, so
        // it decodes at 1000x750.
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), opts);
    }

    public static File saveFile(Bitmap bitmap, String dir, String name) {
        File file = new File(dir, name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Always JPEG at quality 90 whatever the name says; the File is returned whether or
            // not the write succeeded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
