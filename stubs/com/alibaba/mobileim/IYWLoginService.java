/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): the login service. */
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {

    /** The stand-in logs in locally: onSuccess runs on the main thread. */
    void login(YWLoginParam param, IWxCallback callback);
}
