/*
 * Sorts each scroll change of a WebView into exactly one of three listener calls: top, end of
 * page, or anywhere in between. With no listener set, it only scrolls.
 */
package com.dravodex.bang.common.cusview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scrolling: reaching the end of the page, coming back to the top, or
 * any other scroll.
 */
public class ScrollWebView extends WebView {
    private OnScrollChangeListener onScrollChangeListener;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener == null) {
            return;
        }
        // Content height is in CSS pixels, and scaling turns it into view pixels. For example,
        // 1000 at scale 2 gives 2000, so an 800 px view at t = 1200 reaches the end.
        float pageHeight = getContentHeight() * getScale();
        // Top is checked first, so a page shorter than the view reports onPageTop at offset 0, not
        // onPageEnd.
        if (t == 0) {
            onScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else if (t + getHeight() >= pageHeight) {
            onScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else {
            onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
