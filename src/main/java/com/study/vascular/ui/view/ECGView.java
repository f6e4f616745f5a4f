package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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
    private final Path path = new Path();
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
        if (data.size() < 2) {
            return;
        }
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (Double v : data) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        double span = max > min ? max - min : 1;
        float stepX = (float) getWidth() / rangeX;
        float height = getHeight() * 0.9f;
        float top = getHeight() * 0.05f;
        path.reset();
        for (int i = 0; i < data.size(); i++) {
            float x = i * stepX;
            float y = top + (float) ((max - data.get(i)) / span * height);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
