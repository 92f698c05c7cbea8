package com.dravodex.bang.common.cusview.photoview.log;

/**
 * Logger.java
 * Simple logger interface that matches {@link android.util.Log} in terms of log methods.
 */
public interface Logger {
    /**
     * The levels run v, d, i, w, e, and each has a second form that also takes a Throwable.
     */
    public int v(String tag, String msg);

    public int v(String tag, String msg, Throwable tr);

    public int d(String tag, String msg);

    public int d(String tag, String msg, Throwable tr);

    public int i(String tag, String msg);

    public int i(String tag, String msg, Throwable tr);

    public int w(String tag, String msg);

    public int w(String tag, String msg, Throwable tr);

    public int e(String tag, String msg);

    public int e(String tag, String msg, Throwable tr);
}
