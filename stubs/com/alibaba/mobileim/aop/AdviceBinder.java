/*
 * Stand-in for the Alibaba IM SDK (com.alibaba.mobileim): binds the app's UI classes to pointcuts.
 * A bound class is built through its (Pointcut) constructor.
 */
package com.alibaba.mobileim.aop;

import java.util.HashMap;
import java.util.Map;

public class AdviceBinder {

    private static final Map<PointCutEnum, Class<?>> BOUND = new HashMap<PointCutEnum, Class<?>>();

    public static void bindAdvice(PointCutEnum pointcut, Class<?> advice) {
        BOUND.put(pointcut, advice);
    }

    /** A new instance of the class bound to the pointcut, or null when none is bound. */
    public static Object newAdvice(PointCutEnum pointcut) {
        Class<?> advice = BOUND.get(pointcut);
        if (advice == null) {
            return null;
        }
        try {
            return advice.getConstructor(Pointcut.class).newInstance(pointcut);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
