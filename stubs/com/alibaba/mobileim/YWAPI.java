/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): entry point, one IM kit per user id. */
package com.alibaba.mobileim;

public class YWAPI {

    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        return new YWIMKit(appKey);
    }
}
