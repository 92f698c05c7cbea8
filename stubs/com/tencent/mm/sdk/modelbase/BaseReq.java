/* Stand-in for the WeChat SDK (old package com.tencent.mm.sdk): a request to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
