/*
 * Draws a report strip with one vertical line per second, a midline, optional second labels under
 * the grid and the trace. The static drawTrace is shared with ECGOnlyView, ECGLandscapeResultView
 * and ECGView: it scales a list of samples to fit a box and joins them into one path. The label,
 * column count and start second setters only store values, so they take effect on the next draw.
 */
package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * One strip of a report: a grid of one column per second, the seconds it covers written below
 * (startSecond onwards) and the trace drawn across it.
 */
public class ECGCheckShareView extends View {
    protected final Paint gridPaint = new Paint();
    protected final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until setWaveData is called; init sets it back to null, so only the grid is drawn.
     */
    protected List<Double> data;
    /** Width of the trace in percent of the strip. */
    protected double widthPercent = 100;
    /**
     * When true, a band 1.5 text heights tall is kept free at the bottom for the labels.
     */
    private boolean canDrawTime = true;
    private int drawTimeSize = 5;
    private int startSecond;

    public ECGCheckShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(0xFFF3C5C5);
        tracePaint.setColor(Color.BLACK);
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeWidth(2);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public void setCanDrawTime(boolean canDrawTime) {
        this.canDrawTime = canDrawTime;
    }

    /** Seconds the strip covers. */
    public void setDrawTimeSize(int drawTimeSize) {
        this.drawTimeSize = drawTimeSize;
    }

    public void setStartSecond(int startSecond) {
        this.startSecond = startSecond;
    }

    public void init() {
        data = null;
        invalidate();
    }

    public void setWaveData(List<Double> data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        // The grid height leaves out the label band; e.g. 10 dp text at density 2 is 20 px, so a
        // 30 px band is left below the grid.
        float h = getHeight() - (canDrawTime ? textPaint.getTextSize() * 1.5f : 0);
        for (int i = 0; i <= drawTimeSize; i++) {
            // drawTimeSize+1 lines divide the width into drawTimeSize columns, and using w-1 keeps
            // the last line on screen.
            float x = i * (w - 1) / drawTimeSize;
            canvas.drawLine(x, 0, x, h, gridPaint);
            if (canDrawTime && i < drawTimeSize) {
                // Each column is labelled with its own second, counting from startSecond, near the
                // bottom left of the column; the last line gets no label.
                canvas.drawText((startSecond + i) + "s", x + 2, getHeight() - 2, textPaint);
            }
        }
        canvas.drawLine(0, h / 2, w, h / 2, gridPaint);
        // The trace width is capped at 100 percent of the strip.
        drawTrace(canvas, tracePaint, data, 0, 0, (float) (w * Math.min(widthPercent, 100) / 100), h);
    }

    /** The samples spread over the width, scaled between their minimum and maximum. */
    static void drawTrace(Canvas canvas, Paint paint, List<Double> data, float left, float top, float width, float height) {
        // Fewer than two samples draw nothing; this also keeps size-1 in the step calculation from
        // being zero.
        if (data == null || data.size() < 2) {
            return;
        }
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (Double v : data) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        // A flat signal gets a range of 1, so the division stays finite and the line sits at the
        // bottom of the band.
        double range = max > min ? max - min : 1;
        float step = width / (data.size() - 1);
        Path path = new Path();
        for (int i = 0; i < data.size(); i++) {
            // Maps the minimum to 90% and the maximum to 10% of the height, leaving a 10% margin
            // at top and bottom; e.g. with height 100, the minimum sample sits at y 90 and the
            // maximum at y 10.
            float y = (float) (top + height * 0.9 - (data.get(i) - min) / range * height * 0.8);
            if (i == 0) {
                path.moveTo(left, y);
            } else {
                path.lineTo(left + i * step, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
