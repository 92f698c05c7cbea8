/*
 * Builds a new full-screen popup around a caller's layout each time it is constructed, unlike the
 * shared ChoosePopupWindow. A touch on the layout dismisses it and resets the Activity window's
 * alpha to fully opaque.
 */
package com.dravodex.bang.common.cusview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 菜单弹窗
 *
 */
public class DishesCarPopupWindow extends PopupWindow {

    public DishesCarPopupWindow(final Activity context, View layout, int style) {
        super(context);

        /* 设置弹出窗体的高和宽 */
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        /* 设置弹出窗体可点击 */
        setFocusable(true);

        /*动画效果*/
        if (style != -1) {
            setAnimationStyle(style);
        }

        /*背景颜色*/
        ColorDrawable dw = new ColorDrawable(0X66666666);
        setBackgroundDrawable(dw);

        /*外部可点击*/
        setOutsideTouchable(true);

        /*PopupWindown触摸效果事件*/
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DishesCarPopupWindow.this.closePopupWindow(context);
                // Returning false leaves the event unconsumed, so the layout's normal touch
                // handling still runs. A repeated call after dismissal does nothing, because
                // isShowing is then false.
                return false;
            }
        });
    }

    /**
     * 关闭pop
     *
     * @param context
     */
    private void closePopupWindow(Activity context) {
        if (this != null && this.isShowing()) {
            this.dismiss();
            WindowManager.LayoutParams params = context.getWindow().getAttributes();
            params.alpha = 1.0f;
            context.getWindow().setAttributes(params);
        }
    }

}
