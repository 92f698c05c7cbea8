/*
 * Wraps one shared OkHttpClient in a lazily created singleton and sends asynchronous GET, form
 * POST, multipart and XML requests through it. The public methods build a Request and pass it to
 * doRequest or doRequestWX, which enqueue it and receive the reply on an OkHttp worker thread.
 * doRequest reads the JSON reply, reshapes it according to its "code" field, and converts it to
 * the callback's mType: a String, a JSONObject, or a class mapped by Gson. The result is then
 * posted to the main thread through the shared Handler. Non-2xx replies go to callBackError, which
 * shows a toast chosen by status and reports onError. Each request method catches and prints
 * exceptions thrown while building its request.
 */
package com.dravodex.bang.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.dravodex.bang.R;
import com.dravodex.bang.base.BaseMainApp;
import com.dravodex.bang.core.BaseCallBack;
import com.dravodex.bang.core.HUDCallBack;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OkHttpHelper okHttpHelper;
    /**
     * Assigned in the constructor and shared by every call, so all requests use the same timeouts
     * and cookie jar.
     */
    private static OkHttpClient okHttpClient;

    enum HttpMethodType {
        GET,
        POST
    }

    private Handler handler;
    private Gson gson;

    /**
     * Each timeout is 30 seconds. The cookie jar lives only in memory and is keyed by the full
     * HttpUrl, so stored cookies are sent back only to a request whose URL equals the one that set
     * them, query included.
     */
    private OkHttpHelper() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<HttpUrl, List<Cookie>>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Replaces any list stored earlier for the same URL instead of merging
                        // with it.
                        cookieStore.put(url, cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url);
                        // Returns an empty list when nothing is stored, so OkHttp always receives
                        // a non-null list.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                });
        okHttpClient = clientBuilder.build();
        gson = new Gson();
        // Bound to the main looper so results from OkHttp's worker threads can be handed to UI
        // code.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances, and with them two
     * clients.
     */
    public synchronized static OkHttpHelper getInstance() {
        if (okHttpHelper == null) {
            okHttpHelper = new OkHttpHelper();
        }
        return okHttpHelper;
    }

    public void getCity(Context context, String url, JSONObject params, final HUDCallBack baseCallBack) {
        try {
            // Sends a GET with params appended to url as a query string.
            Request request = buildRequestNo(context, url, params, HttpMethodType.GET);
            doRequest(context, request, baseCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通的post
     */
    public void post(Context context, JSONObject param, final HUDCallBack<JSONObject> baseCallBack) {
        try {
            // Posts params as form fields to the host URL returned by getAbsoluteUrl.
            Request request = buildRequestNo(context, getAbsoluteUrl(context), param, HttpMethodType.POST);
            doRequest(context, request, baseCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 异步上传图片信息
    public void postPic(Context context, JSONObject param, List<File> fileList, final HUDCallBack<JSONObject> baseCallBack) {
        try {
            MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            // Each non-null file becomes a part named "file" sent as image/png. Null entries are
            // skipped.
            for (int i = 0; i < fileList.size(); i++) {
                File file = fileList.get(i);
                if (file != null) {
                    builder.addFormDataPart("file", file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
                }
            }
            if (param != null) {
                Iterator<String> it = param.keys();// 遍历json时，需要先声明一个String类型的上限值接受JSONObject中的key
                while (it.hasNext()) {// 遍历jsonObject数据，添加到表单
                    String key = it.next();

                    // getString turns each value, numbers included, into text, so all params
                    // travel as plain text parts.
                    builder.addFormDataPart(key, param.getString(key));
                }
            }
            MultipartBody body = builder.build();
            // The target is the main_url resource, not getAbsoluteUrl.
            Request request = new Request.Builder()
                    .url(context.getString(R.string.main_url))//地址
                    .post(body)
                    .build();
            doRequest(context, request, baseCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 异步上传微信支付信息
    public void postWxDownOrder(Context context, String xml, final HUDCallBack baseCallBack) {
        try {
            // Posts the XML to the unified-order URL. doRequestWX passes the raw reply on without
            // any JSON parsing.
            Request request = buildRequestNoWX(context, xml, HttpMethodType.POST);
            doRequestWX(context, request, baseCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 不加码
    public void postNoEncrypt(Context context, String path, final HUDCallBack baseCallBack) {
        try {
            // Issues a GET to pay_look_url + path, with no parameters.
            Request request = buildRequestNo(context, path, HttpMethodType.GET);
            doRequest(context, request, baseCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步上传微信支付服务器信息
     */
    private static Request buildRequestNoWX(Context context, String xml, HttpMethodType methodType) {

        // The unified-order endpoint is the wx_unified_order_url setting. The xml argument is the
        // text/html body.
        String absoluteUrl = context.getString(R.string.wx_unified_order_url);
        Request.Builder builder = new Request.Builder();
        // Only POST sets a URL and body here.
        if (methodType == HttpMethodType.POST) {
            RequestBody body = RequestBody.create(MediaType.parse("text/html"), xml);
            builder.url(absoluteUrl);
            builder.post(body);
            // Logs the XML body, not the URL.
            L.i("OkHttp GET url:" + xml);
        }
        return builder.build();
    }

    // wx用
    private void doRequestWX(Context context, Request request, final HUDCallBack baseCallBack) {
        // Called on the caller's thread before the call is queued.
        baseCallBack.requestBefore(request);
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Runs on OkHttp's worker thread, not through the main-thread handler as in
                // doRequest.
                baseCallBack.onFailure(call, e);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                baseCallBack.onResponse(response);
                if (response.isSuccessful()) {
                    String resultStr = response.body().string();
                    // Success is delivered only to callbacks whose mType is String, and they get
                    // the body text unchanged.
                    if (baseCallBack.mType == String.class) {
                        callBackSuccess(response, baseCallBack, resultStr);
                    }
                } else {
                    callBackError(context, response, baseCallBack);
                }
            }
        });
    }

    /**
     * The path is appended to the pay_look_url resource, and only a GET gets a URL.
     */
    private static Request buildRequestNo(Context context, String url, HttpMethodType methodType) {
        Request.Builder builder = new Request.Builder();
        if (methodType == HttpMethodType.GET) {
            builder.url(context.getString(R.string.pay_look_url) + url);
            builder.get();
            L.i("OkHttp GET url:" + url);
        }
        return builder.build();
    }

    /**
     * 不签名的http请求
     */
    private static Request buildRequestNo(Context context, String absoluteUrl, JSONObject params, HttpMethodType methodType) throws JSONException {
        Request.Builder builder = new Request.Builder();
        if (methodType == HttpMethodType.GET) {
            // 进行拼接
            if (!absoluteUrl.endsWith("?")) {
                absoluteUrl = absoluteUrl + "?";
            }
            if (params != null) {
                Iterator<String> it = params.keys();// 遍历json时，需要先声明一个String类型的上限值接受JSONObject中的key
                while (it.hasNext()) {// 遍历jsonObject数据，拼接到url
                    String key = it.next();
                    absoluteUrl = absoluteUrl + key + "=" + params.getString(key) + "&";
                }
                // Drops the trailing "&". With a non-null but empty params it drops the "?"
                // instead, leaving the bare URL. With null params the URL keeps its "?".
                absoluteUrl = absoluteUrl.substring(0, absoluteUrl.length() - 1);
            }
            builder.url(absoluteUrl);
            builder.get();
            L.i("OkHttp GET url:" + absoluteUrl);
        } else if (methodType == HttpMethodType.POST) {
            // FormBody encodes the fields itself, so only the log text below holds them unencoded.
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // Builds the "k=v&k=v" text used only in the log line.
            String keyString = "";
            if (params != null) {
                Iterator<String> it = params.keys();// 遍历json时，需要先声明一个String类型的上限值接受JSONObject中的key
                while (it.hasNext()) {// 遍历jsonObject数据，添加到表单
                    String key = it.next();
                    bodyBuilder.add(key, params.getString(key));
                    keyString = keyString + key + "=" + params.getString(key) + "&";
                }
                keyString = keyString.substring(0, keyString.length() - 1);
            }
            RequestBody body = bodyBuilder.build();
            builder.url(absoluteUrl);
            builder.post(body);
            L.i("OkHttp POST url:" + absoluteUrl + "?" + keyString);
        }
        return builder.build();
    }

    private void doRequest(final Context context, Request request, final HUDCallBack baseCallBack) {
        // Runs on the calling thread before enqueue. onFailure is handed to the main thread, so
        // screens may end their refresh there; onResponse below runs on OkHttp's worker thread.
        baseCallBack.requestBefore(request);
        // Kept final so the failure Runnable can pass this Call to the callback.
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        baseCallBack.onFailure(call, e);
                    }
                });
                // Printed on the worker thread right after the callback is queued.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Receives the raw Response on the worker thread before its body is read.
                baseCallBack.onResponse(response);
                if (response.isSuccessful()) {
                    // The body can be read only once, so every later branch works from this
                    // string.
                    String resultStr = response.body().string();
                    JSONObject resultObject;
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        // A missing "value" or "code" throws JSONException and jumps to the outer
                        // catch, which delivers the whole body instead.
                        String resultValue = jsonObject.getString("value");
                        // getString turns a numeric 0 into "0", so both a number and a string zero
                        // count as success.
                        if (jsonObject.getString("code").equals("0")) {
                            // On success the whole envelope, code and value included, is
                            // delivered, not just "value".
                            String normalMsg = jsonObject.toString();
                            L.e("returnMessage====" + normalMsg);
                            Logger.json(normalMsg);
                            if (baseCallBack.mType == String.class) {
                                callBackSuccess(response, baseCallBack, normalMsg);
                            } else if (baseCallBack.mType == JSONObject.class) {
                                callBackSuccess(response, baseCallBack, jsonObject);
                            } else {
                                // Gson maps the full envelope onto mType.
                                Object o = gson.fromJson(normalMsg, baseCallBack.mType);
                                callBackSuccess(response, baseCallBack, o);
                            }
                        } else {
                            // Non-zero code: "value" is tried as an object, then as an array
                            // wrapped under "data", then paired with a non-empty "msg". With no
                            // or an empty "msg", it is wrapped under "data" as a plain string.
                            resultObject = null;
                            try {
                                resultObject = new JSONObject(resultValue);
                            } catch (JSONException e1) {
                                try {
                                    JSONArray jsonArray = new JSONArray(resultValue);
                                    resultObject = new JSONObject();
                                    resultObject.put("data", jsonArray);
                                } catch (JSONException e2) {
                                    try {
                                        if (BasicTool.isNotEmpty(jsonObject.getString("msg"))) {
                                            resultObject = new JSONObject();
                                            resultObject.put("value", resultValue);
                                            resultObject.put("msg", jsonObject.getString("msg"));
                                        } else {
                                            resultObject = new JSONObject();
                                            resultObject.put("data", resultValue);
                                        }
                                    } catch (JSONException e3) {
                                        // no "msg" field: wrap the raw value
                                        resultObject = new JSONObject();
                                        resultObject.put("data", resultValue);
                                    }
                                }
                            }
                            // Each branch above assigns resultObject, so it is not null here.
                            // Example: {"code":"1","value":"[1,2]"} becomes {"data":[1,2]}.
                            String resultMsg = resultObject.toString();
                            L.e("returnMessage====" + resultMsg);
                            Logger.json(resultMsg);
                            if (baseCallBack.mType == String.class) {
                                callBackSuccess(response, baseCallBack, resultMsg);
                            } else if (baseCallBack.mType == JSONObject.class) {
                                callBackSuccess(response, baseCallBack, resultObject);
                            } else {
                                Object o = gson.fromJson(resultMsg, baseCallBack.mType);
                                callBackSuccess(response, baseCallBack, o);
                            }
                        }
                    } catch (JSONException e) {
                        try {
                            // Reached when the body lacks "value" or "code", or is not a JSON
                            // object. The body is parsed again as a whole.
                            resultObject = new JSONObject(resultStr);
                            if (baseCallBack.mType == String.class) {
                                callBackSuccess(response, baseCallBack, resultObject.toString());
                            } else if (baseCallBack.mType == JSONObject.class) {
                                callBackSuccess(response, baseCallBack, resultObject);
                            } else {
                                Object o = gson.fromJson(resultObject.toString(), baseCallBack.mType);
                                callBackSuccess(response, baseCallBack, o);
                            }
                        } catch (JSONException e1) {
                            // A body that is not a JSON object is only printed; no success or
                            // error callback follows.
                            e1.printStackTrace();
                        }

                    }
                } else {
                    // Non-2xx statuses never read the body.
                    callBackError(context, response, baseCallBack);
                }
            }
        });

    }

    /**
     * Runs onSuccess on the main thread and passes the callback's own flag back to it.
     */
    private void callBackSuccess(final Response response, final BaseCallBack baseCallBack, final Object object) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                baseCallBack.onSuccess(response, object, baseCallBack.flag);
            }
        });
    }

    /**
     * A toast is shown only when context is non-null, with its message picked by response.code().
     * Unmatched codes get the generic message.
     */
    private void callBackError(final Context context, final Response response, final BaseCallBack baseCallBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    switch (response.code()) {
                        case 10000:
                            T.showShort(context, context.getString(R.string.error_call_back_user_info_outtime));
                            break;
                        case 500:
                            T.showShort(context, context.getString(R.string.error_call_back_server_error));
                            break;
                        case 404:
                            T.showShort(context, context.getString(R.string.error_call_back_no_param));
                            break;
                        case 403:
                            T.showShort(context, context.getString(R.string.error_call_back_no_permission));
                            break;
                        case 400:
                            T.showShort(context, context.getString(R.string.error_call_back_param_error));
                            break;
                        case 10001:
                            T.showShort(context, context.getString(R.string.error_call_back_no_permission));
                            break;
                        default:
                            T.showShort(context, context.getString(R.string.error_call_back_no_error));
                            break;
                    }
                }
                // Always reports 900 and a fixed "httpError" exception, whatever the HTTP status
                // was, so the real status is available only through response.
                baseCallBack.onError(response, 900, new Exception("httpError"));
            }
        });
    }

    /**
     * Shows errorMsg as a short toast on the main thread.
     */
    private void callBackFail(final Context context, final String errorMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                T.showShort(context, errorMsg);
            }
        });
    }

    /**
     * Asks the application instance for the host URL, which post() uses as its target.
     */
    private static String getAbsoluteUrl(Context context) {
        return BaseMainApp.getInstance().getMainHostUrl(context);
    }

}
