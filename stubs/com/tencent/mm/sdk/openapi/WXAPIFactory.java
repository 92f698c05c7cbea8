/*
 * Stand-in for the WeChat SDK (old package com.tencent.mm.sdk): a billing stand-in that answers
 * unpaid. WeChat counts as installed; a pay request is answered, as WeChat does, by opening the
 * app's <package>.wxapi.WXPayEntryActivity, whose handleIntent hands the reply on: cancelled by
 * the user (ERR_USER_CANCEL), unless a test's own call of answerNextPaid() made the next one paid
 * (ERR_OK).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String PREPAY_ID = "_wxapi_payresp_prepayid";
    private static boolean nextPaid;

    /** Test hook: the next pay request answers paid. */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Intent reply = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(ERR_CODE, takePaid() ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
                        .putExtra(PREPAY_ID, ((PayReq) req).prepayId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(reply);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.prepayId = intent.getStringExtra(PREPAY_ID);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
