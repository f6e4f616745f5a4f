/*
 * Draws a list as a vertical wheel centred on one row and turns a vertical drag into a whole-row
 * change of that row. onDraw paints the current item at the centre and up to three rows on each
 * side, all shifted by the live drag offset. onTouchEvent records the start on down and updates
 * the offset on move; on up or cancel it rounds the offset to rows, clamps the result through
 * setCurrentPosition, and calls the listener only if the row changed.
 */
package com.obrora.extra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the centre row is the current one; dragging moves it by whole rows
 * and reports the new item when the finger lifts.
 */
public class WheelPicker<T> extends View {
    /**
     * Rows that fit the view's height, which rowHeight divides by this; onDraw paints one extra
     * row beyond each edge so rows sliding in during a drag are already drawn.
     */
    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<T> dataList = new ArrayList<>();
    private int currentPosition;
    private float downY;
    /**
     * Finger travel since ACTION_DOWN in pixels, positive downward; it is nonzero only during a
     * drag and is reset to 0 when the drag ends.
     */
    private float dragOffset;
    private OnWheelChangeListener<T> listener;

    public interface OnWheelChangeListener<T> {
        void onWheelChange(T item, int position);
    }

    public WheelPicker(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Keeps currentPosition inside the new list: with 3 items and position 5 it drops to 2, and
     * with an empty list it becomes 0.
     */
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
        if (currentPosition >= dataList.size()) {
            currentPosition = Math.max(0, dataList.size() - 1);
        }
        invalidate();
    }

    public void setCurrentPosition(int position) {
        // On an empty list min gives -1 and max lifts it to 0, so the position is never negative.
        currentPosition = Math.max(0, Math.min(position, dataList.size() - 1));
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> listener) {
        this.listener = listener;
    }

    private float rowHeight() {
        // Before layout the height is 0, so a row falls back to twice the text size.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : paint.getTextSize() * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // by half the glyph height and centres the text vertically.
        float centreY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int position = currentPosition + i;
            if (position < 0 || position >= dataList.size()) {
                continue;
            }
            // Only the centre row is black, and only while no drag is under way.
            paint.setColor(i == 0 && dragOffset == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(String.valueOf(dataList.get(position)), getWidth() / 2f, centreY + i * row + dragOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging up gives a negative offset and moves to later items: with 80 px rows, a
                // drag of -130 px gives round(1.625) = 2 steps forward.
                int steps = Math.round(-dragOffset / rowHeight());
                dragOffset = 0;
                int old = currentPosition;
                setCurrentPosition(currentPosition + steps);
                // Compared with the position from before the clamp, so a drag that stays at an end
                // reports nothing.
                if (currentPosition != old && listener != null) {
                    listener.onWheelChange(dataList.get(currentPosition), currentPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
