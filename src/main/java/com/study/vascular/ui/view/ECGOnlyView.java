/*
 * Draws vertical second lines over the full height and then the ECG trace scaled into the whole
 * view. onDraw draws the grid first and then calls drawTraces. Subclasses override drawTraces to
 * put more traces on the same grid, as ECGLandscapeResultView does.
 */
package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/** The whole ECG of a measurement on a grid of one column per second (landscape wave screen). */
public class ECGOnlyView extends View {
    protected final Paint gridPaint = new Paint();
    protected final Paint ecgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected List<Double> ecgData;
    /**
     * Number of columns; the default of 30 gives 31 lines.
     */
    private int drawTimeSize = 30;

    public ECGOnlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(0xFFF3C5C5);
        ecgPaint.setColor(Color.BLACK);
        ecgPaint.setStyle(Paint.Style.STROKE);
        ecgPaint.setStrokeWidth(2);
    }

    public void setDrawTimeSize(int seconds) {
        drawTimeSize = seconds;
    }

    /**
     * Subclasses that keep their own data clear it first and then call this to redraw.
     */
    public void reset() {
        ecgData = null;
        invalidate();
    }

    /** @param rate the ECG's beat rate (not drawn) */
    public void setEcgData(List<Double> data, double rate) {
        ecgData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i <= drawTimeSize; i++) {
            // Using getWidth()-1 keeps the last line inside the view.
            float x = i * (getWidth() - 1f) / drawTimeSize;
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        drawTraces(canvas);
    }

    protected void drawTraces(Canvas canvas) {
        ECGCheckShareView.drawTrace(canvas, ecgPaint, ecgData, 0, 0, getWidth(), getHeight());
    }
}
