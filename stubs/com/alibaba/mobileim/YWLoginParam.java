/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): the user id and password of a login. */
package com.alibaba.mobileim;

public class YWLoginParam {

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam();
    }
}
