/*
 * A ring that drives itself by redrawing. start records the uptime, and each onDraw works out the
 * fraction of time elapsed and schedules another frame until the arc is full. start and stop
 * request their redraw through postInvalidate.
 */
package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Countdown ring: a full grey circle with an arc that fills over setMaxTime seconds after start.
 */
public class CircleView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Length of a full ring in seconds; setMaxTime clamps it to at least 1, so the division in
     * onDraw never divides by zero.
     */
    private int maxTime = 30;
    private long startedAt;
    private boolean running;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(12);
        track.setColor(Color.LTGRAY);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(12);
        arc.setColor(Color.rgb(0x1E, 0x6F, 0xD9));
    }

    public void setMaxTime(int seconds) {
        maxTime = Math.max(1, seconds);
    }

    public void start() {
        // The uptime clock does not jump when the wall clock is changed.
        startedAt = SystemClock.uptimeMillis();
        running = true;
        postInvalidate();
    }

    public void stop() {
        running = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the stroke width keeps the 12 px stroke inside the view.
        float inset = arc.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, track);
        if (!running) {
            return;
        }
        // Fraction elapsed, capped at 1; e.g. 15 s into a 30 s ring gives 0.5, an arc of 180
        // degrees starting from the top at -90.
        float done = Math.min(1f, (SystemClock.uptimeMillis() - startedAt) / (maxTime * 1000f));
        canvas.drawArc(bounds, -90, done * 360, false, arc);
        if (done < 1f) {
            // Redraws about ten times a second while the arc fills; once it is full, no further
            // redraw is scheduled.
            postInvalidateDelayed(100);
        }
    }
}
