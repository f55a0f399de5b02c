/*
 * The round loading indicator shown over the video while it buffers: an arc that turns for as
 * long as the view is visible.
 */
package com.selsatix.MediaPlayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgress extends View {

    /**
     * One full turn per second: onDraw multiplies uptime in milliseconds by this and divides by
     * 1000, so at uptime 2250 ms the arc starts at 810 % 360 = 90 degrees.
     */
    private static final int DEGREES_PER_SECOND = 360;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is drawn centred on the oval's edge, so half its width is inset on every side
        // to keep it inside the view. The oval sits in the largest centred square, so a 100x60
        // view gets a square spanning x 20 to 80 before the inset.
        float inset = paint.getStrokeWidth() / 2;
        float size = Math.min(w, h);
        float left = (w - size) / 2 + inset;
        float top = (h - size) / 2 + inset;
        bounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = (SystemClock.uptimeMillis() * DEGREES_PER_SECOND / 1000) % 360;
        canvas.drawArc(bounds, start, 270, false, paint);
        // Asking for the next frame from each draw keeps the arc turning, and the loop stops once
        // the view is not VISIBLE.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
