/*
 * Plots one result as a red dot. Its x scales the age over 0 to 100 across the width, and its y
 * scales the velocity over 0 to 20 up from the bottom. Nothing is drawn until setPoint gives a
 * result.
 */
package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.study.vascular.persistence.bean.DetectResult;

/**
 * The latest result as a point on the age (x, 0-100) / PWV (y, 0-20 m/s) reference chart.
 */
public class CompareView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DetectResult point;

    public CompareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setPoint(DetectResult point) {
        this.point = point;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (point != null) {
            // E.g. age 50 and velocity 10 in a 200x100 view land at (100, 50), the centre; values
            // outside those ranges fall outside the view.
            canvas.drawCircle(point.getAge() * getWidth() / 100f, getHeight() - point.getVelocity() * getHeight() / 20f, 8f, paint);
        }
    }
}
