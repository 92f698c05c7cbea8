/* Stand-in for the WeChat SDK (old package com.tencent.mm.sdk): a pay request. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    /** The type of pay requests and their replies. */
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return TYPE;
    }
}
