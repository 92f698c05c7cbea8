/*
 * Keeps one shared, focusable popup around a caller-supplied layout, sized to its content, with an
 * optional animation style and a tinted background. Any touch that reaches the layout's own touch
 * listener dismisses the popup and resets the Activity window's alpha to fully opaque.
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
public class ChoosePopupWindow extends PopupWindow {

    /**
     * Shared instance for one layout. A call with another layout (another Activity's) gets a new
     * window, with that caller's Activity and style.
     */
    private static ChoosePopupWindow popupWindow;

    public static synchronized ChoosePopupWindow getInstence(final Activity context, View layout, int style) {

        // Reuse is decided only by the content view. A later call with the same layout keeps the
        // Activity and style captured when the window was first built.
        if (popupWindow == null || popupWindow.getContentView() != layout) {
            popupWindow = new ChoosePopupWindow(context, layout, style);
        }
        return popupWindow;
    }

    private ChoosePopupWindow(final Activity context, View layout, int style) {
        super(context);

        /* 设置弹出窗体的高和宽 */
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        /* 设置弹出窗体可点击 */
        setFocusable(true);

        /*动画效果*/
        if (style != -1) {
            // A style of -1 skips this call and keeps the default animation.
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
                closePopupWindow(context);
                // Returning true consumes the touch, so the layout's own touch handling does not
                // run after the popup closes.
                return true;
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
