/*
 * Starts an Alipay payment and reports its outcome, and checks an order's payment state with the
 * server. toAliPay builds the quoted order string on the calling thread, then runs the blocking
 * PayTask on a worker thread and posts the result back to the UI thread. toLook goes through
 * OkHttpHelper instead and reads the trade_status field of the JSON answer. Both methods end in
 * exactly one call to the AlipayPresent given at construction: sccese or fail.
 */
package com.dravodex.bang.present;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.dravodex.bang.R;
import com.dravodex.bang.core.HUDCallBack;
import com.dravodex.bang.utils.OkHttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Pays an order through the Alipay SDK, and asks the server (pay_look_url) whether an order was paid.
 */
public class Alipay {
    private final Activity activity;
    private final AlipayPresent present;

    public Alipay(Activity activity, AlipayPresent present) {
        this.activity = activity;
        this.present = present;
    }

    /** order: {Title, SeoTitle, code (order number), Price, time}. */
    public void toAliPay(JSONObject order) throws JSONException {
        // Each value is wrapped in double quotes and the pairs are joined by "&", so code A1 and
        // Price 0.01 give out_trade_no="A1"&…&total_fee="0.01"&…; a missing key throws
        // JSONException here, before any thread starts.
        final String orderInfo = "out_trade_no=\"" + order.getString("code") + "\"&subject=\"" + order.getString("Title")
                + "\"&body=\"" + order.getString("SeoTitle") + "\"&total_fee=\"" + order.getString("Price")
                + "\"&timestamp=\"" + order.getString("time") + "\"&notify_url=\"" + activity.getString(R.string.pay_notify_url) + "\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow returns, which is why it runs off the
                // main thread.
                final String result = new PayTask(activity).pay(orderInfo, true);
                // present is called on the UI thread so the paying screen can touch its views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(resultStatus(result))) {
                            present.sccese(result);
                        } else {
                            present.fail(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** look: {code (order number), time}; sccese once the server holds the order as paid. */
    public void toLook(JSONObject look) throws JSONException {
        // A trade_status of TRADE_SUCCESS goes to sccese with the whole answer as JSON text; any
        // other status, or a missing one, goes to fail, and so does a network failure's message.
        OkHttpHelper.getInstance().postNoEncrypt(activity, look.getString("code"), new HUDCallBack<JSONObject>(activity, 0, "") {
            @Override
            public void onSuccess(Response response, JSONObject result, int tag) {
                if ("TRADE_SUCCESS".equals(result.optString("trade_status"))) {
                    present.sccese(result.toString());
                } else {
                    present.fail(result.toString());
                }
            }

            @Override
            public void onFailure(Call request, IOException ex) {
                present.fail(ex.getMessage());
            }
        });
    }

    /**
     * Takes the text between "resultStatus={" and the last "}" of the matching ";"-separated part:
     * "resultStatus={9000};memo={};result={…}" gives "9000". With no such part the whole result
     * comes back unchanged, and empty text gives "".
     */
    private static String resultStatus(String result) {
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={")) {
                return part.substring("resultStatus={".length(), part.lastIndexOf('}'));
            }
        }
        return TextUtils.isEmpty(result) ? "" : result;
    }
}
