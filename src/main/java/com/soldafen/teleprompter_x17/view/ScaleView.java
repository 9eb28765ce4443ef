/*
 * Draws a horizontal pill-shaped gauge: a grey track across the whole view, then a blue pill over
 * it whose right edge stands at the stored share of the width. setScales clamps the share and asks
 * for a redraw, and onDraw reads it on every pass.
 */
package com.soldafen.teleprompter_x17.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cloud capacity gauge: a bar filled to the share of the space in use.
 */
public class ScaleView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint usedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private float scales;

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFE0E0E0);
        usedPaint.setColor(0xFF1E88E5);
    }

    /**
     * The share in use, from 0 to 1.
     */
    public void setScales(float scales) {
        // Clamped to 0..1, so 1.7 draws a full bar and -0.2 an empty one.
        this.scales = Math.max(0, Math.min(1, scales));
        invalidate();
    }

    public float getScales() {
        return scales;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        bar.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(bar, radius, radius, trackPaint);
        // The same rect is reused with only its right edge moved: at width 300 and share 0.25 the
        // fill ends at x 75, keeping the half-height corner radius.
        bar.right = getWidth() * scales;
        canvas.drawRoundRect(bar, radius, radius, usedPaint);
    }
}
