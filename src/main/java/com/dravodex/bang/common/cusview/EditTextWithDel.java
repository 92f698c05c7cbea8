/*
 * Adds a clear icon to a text field as its right compound drawable, shown only while the field is
 * focused and not empty. The text watcher and the focus callback both re-apply that rule through
 * showDel. A release over the icon clears the text, and the watcher then hides the icon.
 */
package com.dravodex.bang.common.cusview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框: while it has focus and text, a delete icon shows at its right end;
 * tapping the icon clears the text.
 */
public class EditTextWithDel extends EditText {
    private Drawable delIcon;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        delIcon = getResources().getDrawable(android.R.drawable.ic_delete);
        // setCompoundDrawables draws with the drawable's existing bounds, so the icon is given its
        // natural size here.
        delIcon.setBounds(0, 0, delIcon.getIntrinsicWidth(), delIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDel();
            }
        });
        showDel();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        showDel();
    }

    private void showDel() {
        if (delIcon == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        // Replaces only the right slot (index 2) and keeps the other three drawables as they are.
        setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? delIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, and only while the icon is showing. The hit area runs from the
        // icon's left edge to the view's right edge: with width 600, right padding 20 and an icon
        // 48 wide, any x of 532 or more clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - delIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
