package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Live trace of the latest window of samples (setRangeX samples across the width), scaled to the
 * window's own minimum and maximum. Data may come from any thread; drawing is posted.
 */
public class ECGView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Double> data = new ArrayList<>();
    private int rangeX = 1;
    private boolean stopped;

    public ECGView(Context context) {
        this(context, null);
    }

    public ECGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
    }

    public void setRangeX(int samples) {
        rangeX = Math.max(1, samples);
    }

    /**
     * @param type 0 ECG (red), 1 PPG (green)
     * @param rate the beat rate the presenter measured on this window; the drawing does not use it
     */
    public synchronized void addData(List<Double> samples, double rate, int type) {
        if (stopped) {
            return;
        }
        paint.setColor(type == 0 ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x2E, 0x7D, 0x32));
        int from = Math.max(0, samples.size() - rangeX);
        data = new ArrayList<>(samples.subList(from, samples.size()));
        postInvalidate();
    }

    public synchronized void clear() {
        stopped = false;
        data = new ArrayList<>();
        postInvalidate();
    }

    public synchronized void stop() {
        stopped = true;
    }

    public synchronized void release() {
        stopped = true;
        data = new ArrayList<>();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ECGCheckShareView.drawTrace(canvas, paint, data, 0, 0, (float) getWidth() * (data.size() - 1) / rangeX, getHeight());
    }
}
