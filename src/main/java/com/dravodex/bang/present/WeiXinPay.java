/*
 * Prepares and starts a WeChat APP payment from resource-held credentials. addReques turns an
 * order into the signed XML body of a unified-order request. createSignPay takes the prepay_id
 * from that request's answer and builds a second signed map, and toWeiXinPay copies that map into
 * a PayReq and hands it to WeChat. Both maps are TreeMaps, because sign concatenates the
 * parameters in ascending key order.
 */
package com.dravodex.bang.present;

import android.content.Context;

import com.dravodex.bang.R;
import com.dravodex.bang.bean.UnifiedOrderRespose;
import com.dravodex.bang.utils.BasicTool;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

/**
 * WeChat pay: the unified-order request body, and the signed request that wakes WeChat up.
 */
public class WeiXinPay {
    /**
     * Registered with the app id in the constructor; toWeiXinPay sends through it.
     */
    public final IWXAPI msgApi;
    private final String appId;
    private final String mchId;
    private final String apiKey;

    public WeiXinPay(Context context) {
        appId = context.getString(R.string.wx_app_id);
        mchId = context.getString(R.string.wx_mch_id);
        apiKey = context.getString(R.string.wx_api_key);
        msgApi = WXAPIFactory.createWXAPI(context, appId);
        msgApi.registerApp(appId);
    }

    /** order: {Title, SeoTitle, code (order number), Price (yuan), time}; returns the unified order's XML. */
    public String addReques(JSONObject order) throws JSONException {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("appid", appId);
        params.put("mch_id", mchId);
        params.put("nonce_str", nonce());
        params.put("body", order.getString("Title"));
        params.put("out_trade_no", order.getString("code"));
        // Yuan to fen, rounded to the nearest unit: "12.34" gives 1234, and 0.29 * 100, which is
        // 28.999999999999996 as a double, becomes 29 instead of truncating to 28. A Price that is
        // not a number throws NumberFormatException.
        params.put("total_fee", String.valueOf(Math.round(Double.parseDouble(order.getString("Price")) * 100)));
        params.put("spbill_create_ip", "127.0.0.1");
        params.put("trade_type", "APP");
        // sign skips the "sign" key, so the signature covers exactly the parameters put before it.
        params.put("sign", sign(params));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            // CDATA lets a title containing "&" or "<" go into the XML without escaping.
            xml.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue()).append("]]></").append(e.getKey()).append('>');
        }
        return xml.append("</xml>").toString();
    }

    public SortedMap<String, String> createSignPay(UnifiedOrderRespose respose) throws JSONException {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("appid", appId);
        params.put("partnerid", mchId);
        params.put("prepayid", respose.getPrepay_id());
        params.put("package", "Sign=WXPay");
        params.put("noncestr", nonce());
        // Unix time in seconds.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", sign(params));
        return params;
    }

    /**
     * Reads the keys createSignPay writes; a key that is missing leaves its PayReq field null.
     */
    public void toWeiXinPay(SortedMap<String, String> key) {
        PayReq req = new PayReq();
        req.appId = key.get("appid");
        req.partnerId = key.get("partnerid");
        req.prepayId = key.get("prepayid");
        req.packageValue = key.get("package");
        req.nonceStr = key.get("noncestr");
        req.timeStamp = key.get("timestamp");
        req.sign = key.get("sign");
        msgApi.sendReq(req);
    }

    private String sign(SortedMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        // The string is "k=v&" for each key except sign, in sorted order, followed by "key=" and
        // the API key. For example {appid=A, body=B} gives "appid=A&body=B&key=…". The result is
        // the uppercase 32-character MD5 of that string, and empty values still appear as "k=&".
        return BasicTool.GetMD5Code32(sb.append("key=").append(apiKey).toString()).toUpperCase();
    }

    private static String nonce() {
        // A random UUID's 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
