package com.dravodex.bang.common.cusview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片 (head images): the image is drawn inside the circle that fits the view.
 */
public class CircularImageView extends RoundImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float radius(int width, int height) {
        return Math.min(width, height) / 2f;
    }
}
