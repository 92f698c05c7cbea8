package com.dravodex.bang.present;

import org.json.JSONObject;

/**
 * The answer of a blocking request made through HttpUrlConnectionUtilSMS.
 */
public interface HttpUrlGetCall {

    void sccese(JSONObject jsonObject);

    void fail(String msg);
}
