/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): the pointcuts the app binds. */
package com.alibaba.mobileim.aop;

public enum PointCutEnum implements Pointcut {
    CHATTING_FRAGMENT_UI_POINTCUT, NOTIFICATION_POINTCUT
}
