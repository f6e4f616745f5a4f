/*
 * Plots each result's time within the last 91 days against its PWV on a 0 to 20 scale, and draws
 * the age average as a grey horizontal line; both setters trigger a redraw.
 */
package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.utils.DateUtils;

import java.util.List;

/**
 * The 91-day trend: one point per result (time on x, PWV on y) and the age reference as a line.
 */
public class QuarterView extends View {
    private static final long RANGE = 91 * DateUtils.DAY;
    private static final float MAX_VELOCITY = 20f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<DetectResult> results;
    private float average;

    public QuarterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4f);
    }

    public void setAverage(float average) {
        this.average = average;
        invalidate();
    }

    public void setResultList(List<DetectResult> results) {
        this.results = results;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        paint.setColor(Color.GRAY);
        // Velocity maps linearly to height with 0 at the bottom: with h 400 and average 8, y = 400
        // - 8 / 20 * 400 = 240. Values above 20 land above the top edge.
        float y = h - average / MAX_VELOCITY * h;
        canvas.drawLine(0, y, w, y, paint);
        if (results == null) {
            return;
        }
        paint.setColor(Color.RED);
        // A result exactly 91 days old lands at x 0 and one taken now at the right edge; older
        // ones fall left of the view, which treats getTime as milliseconds on the same clock.
        long start = System.currentTimeMillis() - RANGE;
        for (DetectResult result : results) {
            canvas.drawCircle((result.getTime() - start) * w / RANGE, h - result.getVelocity() / MAX_VELOCITY * h, 6f, paint);
        }
    }
}
