/*
 * Draws a gauge on a half circle scaled from 0 to 1.5 times the high limit. setData stores the
 * velocity and, when the age lookup returns limits, replaces the default bounds of 7 and 10.
 * onDraw splits the arc into three colour bands and then draws the needle from the bottom centre.
 */
package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.PWVData;
import com.study.vascular.persistence.dao.PwvStore;

/**
 * A half-circle gauge of the PWV: green up to the lower limit of the user's age, yellow up to
 * its high limit, red above; the needle points at the measured velocity.
 */
public class DashBoardView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float velocity;
    private float lower = 7f;
    private float high = 10f;

    public DashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(DetectResult result, int age) {
        velocity = result.getVelocity();
        PWVData limits = PwvStore.getInstance().queryByAge(age);
        if (limits != null) {
            lower = limits.getLowerLimit();
            high = limits.getHeightLimit();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, and the radius fits within both half the width and
        // the full height, less one stroke.
        float stroke = getWidth() / 12f;
        float r = Math.min(getWidth() / 2f, getHeight()) - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() - stroke / 2;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // Top of the scale; e.g. high 10 gives max 15, so the green band up to lower 7 spans 84
        // degrees, the yellow band from 7 to 10 spans 36, and the red band spans the last 60.
        float max = high * 1.5f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFF4CAF50);
        canvas.drawArc(oval, 180, 180 * lower / max, false, paint);
        paint.setColor(0xFFFFB300);
        canvas.drawArc(oval, 180 + 180 * lower / max, 180 * (high - lower) / max, false, paint);
        paint.setColor(0xFFE53935);
        canvas.drawArc(oval, 180 + 180 * high / max, 180 - 180 * high / max, false, paint);
        // The angle runs from pi at 0 (left) to 0 at max (right), and velocities above max stay
        // pinned right; e.g. 7.5 of 15 points straight up.
        double angle = Math.PI * (1 - Math.min(velocity, max) / max);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(stroke / 4);
        canvas.drawLine(cx, cy, (float) (cx + Math.cos(angle) * r), (float) (cy - Math.sin(angle) * r), paint);
    }
}
