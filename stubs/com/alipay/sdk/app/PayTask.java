/*
 * Stand-in for the Alipay SDK (com.alipay.sdk): a billing stand-in that always answers unpaid;
 * every pay call ends as cancelled by the user (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks in the real SDK, so callers run it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
