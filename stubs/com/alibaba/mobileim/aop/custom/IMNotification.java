/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): the app's notification settings.
 * No message arrives from outside, so the stand-in never notifies.
 */
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;

public class IMNotification {

    public IMNotification(Pointcut pointcut) {
    }

    public int getNotificationIconResID() {
        return 0;
    }

    public String getAppName() {
        return null;
    }
}
