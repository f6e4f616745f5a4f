package com.study.vascular.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/** A report strip of the PPG trace, drawn in blue. */
public class PPGCheckShareView extends ECGCheckShareView {

    public PPGCheckShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tracePaint.setColor(0xFF1E6FD9);
    }

    /** Bold second labels. */
    public void setDrawTextStyle(boolean bold) {
        textPaint.setFakeBoldText(bold);
    }

    /**
     * @param widthPercent the trace's width in percent of the strip (the PPG rate against the
     *                     ECG rate); a value not above 0 draws it full width
     */
    public void setWaveData(List<Double> data, double widthPercent) {
        this.widthPercent = widthPercent > 0 ? widthPercent : 100;
        setWaveData(data);
    }
}
