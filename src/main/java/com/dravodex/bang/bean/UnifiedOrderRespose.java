/*
 * Receives WeChat's unified order reply as XStream maps it, with getters for five of its nine
 * fields and no setters.
 */
package com.dravodex.bang.bean;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * The reply of WeChat's unified order ("<xml>…</xml>"), read by XStream.
 */
@XStreamAlias("xml")
public class UnifiedOrderRespose {
    /**
     * XStream fills each field from the element of the same name, so these names must match the
     * reply's tags exactly.
     */
    private String return_code;
    private String return_msg;
    private String appid;
    private String mch_id;
    private String nonce_str;
    private String sign;
    private String result_code;
    private String prepay_id;
    private String trade_type;

    public String getReturn_code() {
        return return_code;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }
}
