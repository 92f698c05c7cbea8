/*
 * Displays a countdown as hours, minutes and seconds, driven by one CountDownTimer that start
 * replaces and detaching cancels. Every tick and the finish render through show, and the finish
 * also notifies whichever listener is set at that moment.
 */
package com.dravodex.bang.common.cusview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时: shows the time left as HH:mm:ss (hours may pass 24), once a second, and tells its
 * listener when it reaches zero.
 */
public class CountdownView extends TextView {
    private CountDownTimer timer;
    private OnCountdownEndListener onCountdownEndListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Counts down from millis (0 or less ends at once). */
    public void start(long millis) {
        // Cancels any earlier run so that only one timer writes the text.
        if (timer != null) {
            timer.cancel();
        }
        show(Math.max(0, millis));
        timer = new CountDownTimer(Math.max(0, millis), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onEnd(CountdownView.this);
                }
            }
        }.start();
    }

    private void show(long millis) {
        // Rounds up to whole seconds: 1 ms left shows 00:00:01, and 3,601,500 ms gives 3602 s,
        // which shows as 01:00:02.
        long s = (millis + 999) / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks and the end callback once the view leaves the window. A later reattach
        // does not resume the countdown, so start must be called again.
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener onCountdownEndListener) {
        this.onCountdownEndListener = onCountdownEndListener;
    }

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }
}
