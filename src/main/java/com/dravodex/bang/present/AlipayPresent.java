package com.dravodex.bang.present;

/**
 * The answer of an Alipay payment (Alipay.toAliPay) or of the check of an order's payment (Alipay.toLook).
 */
public interface AlipayPresent {

    void sccese(String resultInfo);

    void fail(String resultInfo);
}
