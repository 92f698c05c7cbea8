package com.dravodex.bang.present;

/**
 * The answer of a WeChat payment, handed on by WXPayEntryActivity.
 */
public interface WxpayPresent {

    void scceseWx(String resultInfo);

    void failWx(String resultInfo);
}
