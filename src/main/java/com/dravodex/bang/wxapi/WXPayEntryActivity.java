package com.dravodex.bang.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dravodex.bang.R;
import com.dravodex.bang.present.WxpayPresent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat opens this screen with the result of a payment; it hands the result on to the screen
 * that registered itself with regist(Context) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static WxpayPresent present;
    private IWXAPI api;

    /** context is the paying screen, a WxpayPresent. */
    public static void regist(Context context) {
        present = (WxpayPresent) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (present != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                present.scceseWx("支付成功");
            } else {
                present.failWx(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败");
            }
        }
        finish();
    }
}
