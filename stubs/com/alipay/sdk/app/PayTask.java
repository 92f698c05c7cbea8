/*
 * Stand-in for the Alipay SDK (com.alipay.sdk): a billing stand-in that answers unpaid: a pay call
 * ends as cancelled by the user (resultStatus 6001). Only a test's own call of answerNextPaid()
 * makes the next pay call end as paid (9000); that payment is then also told to the merchant's
 * backend, as Alipay does, by a POST of out_trade_no, trade_status and total_fee to the order's
 * notify_url.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next pay call answers paid. */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    /** Blocks in the real SDK, so callers run it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        if (!takePaid()) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        try {
            String body = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int status = c.getResponseCode();
            c.disconnect();
            if (status != 200) {
                return "resultStatus={4000};memo={订单支付失败};result={}";
            }
        } catch (Exception e) {
            return "resultStatus={6002};memo={网络连接出错};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }
}
