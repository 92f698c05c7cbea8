/*
 * Draws the index letters in equal vertical cells and maps a touch's y to a cell. A change of cell
 * highlights the new cell and reports its letter; lifting or cancelling clears the highlight
 * without a report.
 */
package com.dravodex.bang.common.cusview.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: A–Z and # from top to bottom; touching or sliding over a letter reports it.
 */
public class SideBar extends View {
    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the highlighted letter, or -1 when none is highlighted.
     */
    private int choose = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        // Text is 80% of a cell, capped at 12sp, and its baseline sits 80% of the way down the
        // cell.
        paint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0xFF, 0xB3, 0x00) : Color.GRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            return true;
        }
        // For example, a height of 540 and y of 250 give 250 / 540 × 27 = 12.5, so the index is
        // 12, the letter M.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Out-of-range indexes from dragging past either end are ignored, which keeps the last
        // letter. Staying in the same cell is not reported again.
        if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            invalidate();
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
        }
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
