/*
 * Draws a ring sized to the smaller side of the view. Over it goes an arc for progress out of max,
 * starting at the top and running clockwise, and the number less is centered inside. Each setter
 * stores its value and calls invalidate, so onDraw always paints from the fields. One shared Paint
 * is restyled in turn for the ring, the arc and the text.
 */
package com.privomex.parking.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring of a floor's spaces: the used part (progress of max) drawn over the ring, and the free
 * count ("less") written in the middle.
 */
public class RoundProgressView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    /**
     * Defaults to 100. A max of zero or below skips the arc instead of dividing by it.
     */
    private int max = 100;
    private int progress;
    private int less;
    private int roundColor = Color.LTGRAY;
    private int roundProgressColor = Color.BLUE;
    private int textColor = Color.BLACK;

    public RoundProgressView(Context context) {
        super(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setLess(int less) {
        this.less = less;
        invalidate();
    }

    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
        invalidate();
    }

    public void setRoundProgressColor(int roundProgressColor) {
        this.roundProgressColor = roundProgressColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float strokeWidth = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centered on the radius, so half a stroke stays inside the bounds. In a 120
        // px view the stroke is 10 px and the radius is 50.
        float radius = size / 2 - strokeWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(roundProgressColor);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (max > 0) {
            // The sweep is progress as a share of 360 degrees, measured from -90 (the top). For
            // example, 30 of 120 gives 90 degrees, a quarter ring.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of descent plus ascent centers the digits vertically on
        // cy.
        canvas.drawText(String.valueOf(less), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
