/* Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): a place where the app binds its own UI class. */
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
