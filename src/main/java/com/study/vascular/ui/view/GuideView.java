/*
 * Darkens the whole activity window except a hole over one target view, and places guide images
 * around that hole. A Builder fills the fields, and build() binds the clicks. show() reads the
 * target's window position once, lays out each step image by its direction and attaches the
 * overlay to the decor view. onDraw paints the dim colour and clears the hole, and hide() detaches
 * everything. show() must run after the target has been laid out, because before that its position
 * and size read as zero.
 */
package com.study.vascular.ui.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.study.common.utils.DensityUtils;

/**
 * A full-screen dimmed overlay over the activity with a clear hole around a target view; the step
 * images sit below the target (BELOW), above the screen bottom (BOTTOM) or around the screen
 * centre (CENTER), moved by their offsets.
 */
public class GuideView extends RelativeLayout {

    /**
     * How a step image is placed; the switch in show() lays out any value other than BELOW and
     * BOTTOM the way it lays out CENTER.
     */
    public enum Direction { BELOW, BOTTOM, CENTER }

    public enum Shape { CIRCULAR, RECTANGULAR }

    private final Activity activity;
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Target bounds in window coordinates, set in show() and shifted into the overlay's own
     * coordinates in onDraw.
     */
    private final RectF hole = new RectF();
    private View targetView;
    private GuideStep[] steps = new GuideStep[0];
    private int bgColor = 0x99000000;
    private Shape shape = Shape.RECTANGULAR;
    /**
     * Corner radius in pixels, already converted from dp by setRadius.
     */
    private float radius;
    private boolean outsideTouchable;
    private OnClickListener clickListener;

    private GuideView(Activity activity) {
        super(activity);
        this.activity = activity;
        // RelativeLayout, like any ViewGroup, skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        // CLEAR only makes pixels transparent within a layer of the view's own; the software layer
        // gives the overlay one, so clearing the hole exposes what lies beneath.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (targetView != null) {
            int[] at = new int[2];
            targetView.getLocationInWindow(at);
            // Example: a target at (40, 300) sized 200 by 80 gives a hole from (40, 300) to (240,
            // 380).
            hole.set(at[0], at[1], at[0] + targetView.getWidth(), at[1] + targetView.getHeight());
        }
        for (GuideStep step : steps) {
            // Each image gets its own parameters: callers may share one instance between images.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            switch (step.direction) {
                case BELOW:
                    // BELOW puts the image's top-left corner at the hole's bottom-left corner plus
                    // the offsets converted to pixels; for the hole above, zero offsets place it
                    // at x 40, y 380.
                    params.leftMargin = (int) hole.left + DensityUtils.dipToPx(activity, step.offsetX);
                    params.topMargin = (int) hole.bottom + DensityUtils.dipToPx(activity, step.offsetY);
                    break;
                case BOTTOM:
                    params.addRule(ALIGN_PARENT_BOTTOM);
                    params.addRule(CENTER_HORIZONTAL);
                    params.leftMargin = DensityUtils.dipToPx(activity, step.offsetX);
                    params.bottomMargin = DensityUtils.dipToPx(activity, step.offsetY);
                    break;
                default:
                    params.addRule(CENTER_IN_PARENT);
                    params.leftMargin = DensityUtils.dipToPx(activity, step.offsetX);
                    params.topMargin = DensityUtils.dipToPx(activity, step.offsetY);
                    break;
            }
            // addView throws when the child already has a parent, so an image still attached from
            // an earlier show() or another layout is detached first.
            if (step.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) step.view.getParent()).removeView(step.view);
            }
            addView(step.view, params);
        }
        // A second show() only re-adds the images; the overlay itself is attached once.
        if (getParent() == null) {
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Clearing the images lets the same views be handed to another overlay or to a later
        // show().
        removeAllViews();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        // With no target the whole window stays dimmed and no hole is cut.
        if (targetView == null) {
            return;
        }
        int[] self = new int[2];
        getLocationInWindow(self);
        // The copy leaves the window-based hole intact for the next draw, and subtracting the
        // overlay's own window position maps it onto this canvas.
        RectF r = new RectF(hole);
        r.offset(-self[0], -self[1]);
        if (shape == Shape.CIRCULAR) {
            // The radius is half the longer side, so the 200 by 80 hole becomes a circle of radius
            // 100 around (140, 340), spanning the full width and reaching 60 pixels past its top
            // and bottom.
            canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2, holePaint);
        } else {
            canvas.drawRoundRect(r, radius, radius, holePaint);
        }
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Activity activity) {
            guideView = new GuideView(activity);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setGuideSteps(GuideStep... steps) {
            guideView.steps = steps;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgColor = color;
            return this;
        }

        public Builder setShape(Shape shape) {
            guideView.shape = shape;
            return this;
        }

        /** Corner radius of a rectangular hole, in dp. */
        public Builder setRadius(int radius) {
            guideView.radius = DensityUtils.dipToPx(guideView.activity, radius);
            return this;
        }

        /** Whether a tap on the dimmed area, not only on the images, counts as a click. */
        public Builder setOutsideTouchable(boolean touchable) {
            guideView.outsideTouchable = touchable;
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            guideView.clickListener = listener;
            return this;
        }

        /**
         * A step image given its own listener here before build() keeps it, since bindClicks only
         * fills in images that have none.
         */
        public Builder setViewClickListener(View view, OnClickListener listener) {
            view.setOnClickListener(listener);
            return this;
        }

        /**
         * Clicks are bound here from the listeners and steps set so far; anything set on the
         * builder after build() is not wired to clicks.
         */
        public GuideView build() {
            guideView.bindClicks();
            return guideView;
        }
    }

    private void bindClicks() {
        // The overlay always takes the touches so the screen below cannot be used meanwhile.
        setClickable(true);
        // Without outsideTouchable the overlay still swallows taps on the dimmed area but reports
        // none of them.
        if (outsideTouchable) {
            setOnClickListener(clickListener);
        }
        for (GuideStep step : steps) {
            if (!step.view.hasOnClickListeners()) {
                step.view.setOnClickListener(clickListener);
            }
        }
    }
}
