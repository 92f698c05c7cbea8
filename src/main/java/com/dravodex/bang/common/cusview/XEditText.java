/*
 * Lets callers react to presses on the left or right compound drawable of a text field. On a press
 * down, onTouchEvent compares the touch x against the drawable width plus padding on each side.
 * When a registered listener's icon is hit, it calls that listener and consumes the press. Any
 * other press, and every other action, goes to the normal EditText handling.
 */
package com.dravodex.bang.common.cusview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 支持左右图标点击监听的EditText
 *
 */
public class XEditText extends EditText {
    /**
     * Indices into the array that getCompoundDrawables returns, which is ordered left, top, right,
     * bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    private DrawableRightListener mRightListener;
    private DrawableLeftListener mLeftListener;

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("NewApi")
    public XEditText(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setDrawableLeftListener(DrawableLeftListener listener) {
        this.mLeftListener = listener;
    }


    /**
     * Passing null removes the right listener, since onTouchEvent checks for null before testing
     * the icon.
     */
    public void setDrawableRightListener(DrawableRightListener listener) {
        this.mRightListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With no right listener the right icon is not tested at all, so a press there can
                // still reach the left test or EditText.
                if (mRightListener != null) {
                    Drawable dRight = getCompoundDrawables()[DRAWABLE_RIGHT];
                    // A press counts as on the right icon when x, within this view, is at least the
                    // width minus the icon width minus the right padding. For example, width 1000,
                    // icon 48 and padding 12 give x >= 940. The right icon is checked first and
                    // wins if both match.
                    if (dRight != null && event.getX() >= (getWidth() - dRight
                            .getBounds().width() - getPaddingRight())) {
                        mRightListener.onDrawableRightClick(this);
                        return true;
                    }
                }
                if (mLeftListener != null) {
                    Drawable dLeft = getCompoundDrawables()[DRAWABLE_LEFT];
                    // The left zone runs from the view's left edge to the icon width plus the left
                    // padding; an icon of 48 and padding of 12 make any x <= 60 count.
                    if (dLeft != null && event.getX() <= (dLeft
                            .getBounds().width() + getPaddingLeft())) {
                        mLeftListener.onDrawableLeftClick(this);
                        return true;
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 右侧图标被点击的时候调用
     */
    public interface DrawableRightListener {
        public void onDrawableRightClick(View view);
    }


    /**
     * 左侧图标被点击的时候调用
     */
    public interface DrawableLeftListener {
        public void onDrawableLeftClick(View view);
    }
}
