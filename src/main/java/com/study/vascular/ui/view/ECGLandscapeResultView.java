package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.List;

/** The ECG in the upper half and the PPG in the lower half of one grid. */
public class ECGLandscapeResultView extends ECGOnlyView {
    private final Paint ppgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Double> ppgData;
    private double ppgWidthPercent = 100;

    public ECGLandscapeResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ppgPaint.setColor(0xFF1E6FD9);
        ppgPaint.setStyle(Paint.Style.STROKE);
        ppgPaint.setStrokeWidth(2);
    }

    @Override
    public void reset() {
        ppgData = null;
        super.reset();
    }

    /** @param widthPercent the trace's width in percent of the view; not above 0 = full width */
    public void setPpgData(List<Double> data, double widthPercent) {
        ppgData = data;
        ppgWidthPercent = widthPercent > 0 ? Math.min(widthPercent, 100) : 100;
        invalidate();
    }

    @Override
    protected void drawTraces(Canvas canvas) {
        float half = getHeight() / 2f;
        ECGCheckShareView.drawTrace(canvas, ecgPaint, ecgData, 0, 0, getWidth(), half);
        ECGCheckShareView.drawTrace(canvas, ppgPaint, ppgData, 0, half, (float) (getWidth() * ppgWidthPercent / 100), half);
    }
}
