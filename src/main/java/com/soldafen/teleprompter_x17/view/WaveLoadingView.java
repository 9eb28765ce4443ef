/*
 * Draws a circle with a sine-shaped fill that rises from bottom to top as the progress goes from 0
 * to 100, with the centre title and the percentage as text, optionally flipped upside down.
 * Colours, border, text size and starting progress come from layout attributes with fallback
 * values. A drag moves the view within its parent by updating both its laid-out position and its
 * margins, and releasing it stores the position in the DocumentPlayBean under the landscape or
 * portrait fields by the current orientation. setCenterTitle only posts a redraw, so other threads
 * may call it.
 */
package com.soldafen.teleprompter_x17.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.custom.DocumentPlayBean;

/**
 * The play timer: a round gauge filled by a wave up to the share already played, with the time
 * left in its centre. It can be dragged; its place is kept in the DocumentPlayBean, one place for
 * landscape and one for portrait.
 */
public class WaveLoadingView extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private int progressValue;
    /**
     * volatile so a title written on another thread is seen by the next onDraw on the UI thread.
     */
    private volatile String centerTitle = "";
    private boolean isMirror;
    private DocumentPlayBean documentPlayBean;
    /**
     * Raw screen position of the previous touch event; each move is the difference from it, so the
     * view's own motion does not skew the delta.
     */
    private float lastRawX, lastRawY;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveLoadingView);
        wavePaint.setColor(a.getColor(R.styleable.WaveLoadingView_wlv_waveColor, 0xFF1E88E5));
        backgroundPaint.setColor(a.getColor(R.styleable.WaveLoadingView_wlv_wave_background_Color, 0x66000000));
        borderPaint.setColor(a.getColor(R.styleable.WaveLoadingView_wlv_borderColor, 0xFF1E88E5));
        // Default border is 2 dp, that is 4 px at density 2.
        borderPaint.setStrokeWidth(a.getDimension(R.styleable.WaveLoadingView_wlv_borderWidth, 2 * density));
        titlePaint.setColor(a.getColor(R.styleable.WaveLoadingView_wlv_titleCenterColor, 0xFFFFFFFF));
        titlePaint.setTextSize(a.getDimension(R.styleable.WaveLoadingView_wlv_titleCenterSize, 14 * density));
        // The starting progress from the attributes is not clamped, unlike the value given to
        // setProgressValue.
        progressValue = a.getInt(R.styleable.WaveLoadingView_wlv_progressValue, 0);
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDocumentPlayBean(DocumentPlayBean documentPlayBean) {
        this.documentPlayBean = documentPlayBean;
    }

    /**
     * Places the gauge at this distance from its parent's left and top.
     */
    public void setLocation(int left, int top) {
        // The layout params must be MarginLayoutParams, as the cast requires.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
    }

    public void setMirror(boolean mirror) {
        isMirror = mirror;
        invalidate();
    }

    /**
     * May be called from any thread.
     */
    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        postInvalidate();
    }

    public String getCenterTitle() {
        return centerTitle;
    }

    public void setProgressValue(int progressValue) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public int getProgressValue() {
        return progressValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // Radius leaves room for the border stroke: a 200x160 view with a 4 px stroke gets r = 76.
        float r = Math.min(w, h) / 2f - borderPaint.getStrokeWidth();
        if (r <= 0) {
            return;
        }
        canvas.save();
        if (isMirror) {
            // Flips around the centre, so the water fills from the top and the text appears upside
            // down.
            canvas.scale(1, -1, w / 2f, h / 2f);
        }
        canvas.drawCircle(w / 2f, h / 2f, r, backgroundPaint);
        // The water line rises with the share played; a sine wave rides on it.
        float level = h / 2f + r - 2 * r * progressValue / 100f;
        // Wave height is r/12 and its wavelength 2r, one full period across the circle's diameter.
        float amplitude = r / 12f;
        wavePath.reset();
        wavePath.moveTo(0, h);
        // The curve is sampled every 4 px; the path then runs down to the bottom edge and closes,
        // so the area below the curve is filled.
        for (int x = 0; x <= w; x += 4) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / (2 * r)));
        }
        wavePath.lineTo(w, h);
        wavePath.close();
        canvas.save();
        Path circle = new Path();
        circle.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
        // Clipping to a circle of the same radius keeps the wave inside the gauge.
        canvas.clipPath(circle);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        canvas.drawCircle(w / 2f, h / 2f, r, borderPaint);
        canvas.drawText(centerTitle, w / 2f, h / 2f, titlePaint);
        // The percentage line is drawn 1.2 text sizes below the title's baseline.
        canvas.drawText(progressValue + "%", w / 2f, h / 2f + titlePaint.getTextSize() * 1.2f, titlePaint);
        canvas.restore();
    }

    /**
     * Dragging moves the gauge inside its parent; on release its place goes into the bean.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) getParent();
                // Moved by the finger's travel since the last event, then clamped: in a 1000 px
                // wide parent a 200 px wide view stays between left 0 and 800.
                int left = (int) (getLeft() + event.getRawX() - lastRawX);
                int top = (int) (getTop() + event.getRawY() - lastRawY);
                left = Math.max(0, Math.min(left, parent.getWidth() - getWidth()));
                top = Math.max(0, Math.min(top, parent.getHeight() - getHeight()));
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // layout() moves the view at once; setLocation writes the margins so the next
                // layout pass keeps it there.
                layout(left, top, left + getWidth(), top + getHeight());
                setLocation(left, top);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (documentPlayBean != null) {
                    // Landscape and portrait keep separate positions, so each orientation restores
                    // its own place.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        documentPlayBean.setWaveLeft(getLeft());
                        documentPlayBean.setWaveTop(getTop());
                    } else {
                        documentPlayBean.setWaveLeftP(getLeft());
                        documentPlayBean.setWaveTopP(getTop());
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
