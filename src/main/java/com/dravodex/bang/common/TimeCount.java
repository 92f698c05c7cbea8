/*
 * Counts down on a TextView: each tick shows the whole seconds left. When the time runs out, the
 * text, background and colour are reset and the view is made clickable again.
 */
package com.dravodex.bang.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dravodex.bang.R;

/**
 * 1.定时倒计时器
 *
 */
public class TimeCount extends CountDownTimer {
    private TextView view;
    private Context context;

    public TimeCount(Context context, long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.view = view;
        this.context = context;
        this.view.setTextSize(14);
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        view.setBackgroundResource(R.color.lkb_235);
        // Integer division drops the remainder, so 59999 ms shows as 59 and a tick under one
        // second shows 0.
        view.setText("(" + millisUntilFinished / 1000 + context.getString(R.string.user_registe_get_code_text));
    }

    @Override
    public void onFinish() {//计时完毕时触发
        view.setText(context.getString(R.string.user_registe_get_code_againt));
        view.setClickable(true);
        view.setTextSize(14);
        view.setBackgroundResource(R.color.white);
        view.setTextColor(context.getResources().getColor(R.color.lkb_red));
    }
}
