package com.dravodex.bang.common.cusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片: the image is drawn inside a rectangle with rounded corners.
 */
public class RoundImageView extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Corner radius in pixels for a view of this size; CircularImageView makes it a circle. */
    protected float radius(int width, int height) {
        return 6 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float r = radius(w, h);
        rect.set(0, 0, w, h);
        path.reset();
        path.addRoundRect(rect, r, r, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
