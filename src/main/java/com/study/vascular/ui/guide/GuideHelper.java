/*
 * Runs step-by-step coach-mark overlays (GuideView) that highlight caller-supplied views and place
 * hint images around them, for a result tour, a home tour and a pre-detection hint. Each public
 * method builds the first overlay, and that overlay's click listener hides it and builds the next
 * one. The steps chain through firstGuide, secondGuide and thirdGuide, which hold whichever
 * overlay must be hidden next and are shared by all tours. The result tour and the pre-detect hint
 * run once, gated by SpUtils flags; the home tour runs on every call. During a tour the status bar
 * is set to alpha_bg_1, and the last step restores color_home_bg.
 */
package com.study.vascular.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.study.vascular.R;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.model.InsType;
import com.study.vascular.ui.activity.DetectActivity;
import com.study.vascular.ui.activity.InstructionActivity;
import com.study.vascular.ui.view.GuideStep;
import com.study.vascular.ui.view.GuideView;
import com.study.vascular.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;

public class GuideHelper {
    public static final String TAG = "GuideHelper";

    /**
     * 引导图片使用的包裹内容布局参数
     */
    private static final RelativeLayout.LayoutParams wrapParams =
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Used to create the hint ImageViews, read colours and start activities. Only
     * setStatusBarColor and getColorValue check it for null.
     */
    private final Activity activity;
    /**
     * Each field is assigned just before its overlay is shown, so the click handler can hide it.
     * Later tours overwrite the same fields.
     */
    private GuideView firstGuide, secondGuide, thirdGuide;

    public GuideHelper(Activity activity) {
        this.activity = activity;
    }

    public void showResultGuide(View... resultGuideViews) {
        // The flag is set before the overlay is built, so the tour counts as seen even if the user
        // leaves midway, and later calls do nothing. resultGuideViews needs three entries.
        boolean firstShow = SpUtils.getBoolean("first_detect_result_tip", false);
        if (!firstShow) {
            SpUtils.putBoolean("first_detect_result_tip", true);

            ImageView resultImg1 = new ImageView(activity);
            resultImg1.setImageResource(R.drawable.img_result_guide_1);
            resultImg1.setLayoutParams(wrapParams);

            ImageView resultGuide = new ImageView(activity);
            resultGuide.setImageResource(R.drawable.img_result_guide_0);
            resultGuide.setLayoutParams(wrapParams);

            ImageView src = new ImageView(activity);
            src.setImageResource(R.drawable.img_home_guide_next);
            src.setLayoutParams(wrapParams);

            // 图1位置
            GuideStep resultImg1Step = new GuideStep(GuideView.Direction.BELOW, resultImg1, 0, 131);
            // 图2位置
            GuideStep resultGuideStep = new GuideStep(GuideView.Direction.BELOW, resultGuide, 0, 305);
            // 按钮
            GuideStep nextStep = new GuideStep(GuideView.Direction.BOTTOM, src, 0, 60);

            GuideView.Builder builder = GuideView.Builder.create(activity);
            // resultGuideViews needs at least three entries. Index 0 is targeted here, and indexes 1
            // and 2 in the later steps.
            builder.setTargetView(resultGuideViews[0])
                    .setGuideSteps(resultImg1Step, resultGuideStep, nextStep)
                    .setBgColor(getColorValue(R.color.alpha_bg_2))
                    .setShape(GuideView.Shape.CIRCULAR)
                    .setOnClickListener(view -> onResultGuideStep1Done(resultGuideViews, view));
            // Stored before show() so that onResultGuideStep1Done can hide this overlay.
            firstGuide = builder.build();
            firstGuide.show();
            // The status bar keeps this colour through steps 2 and 3 and is restored only in
            // onResultGuideStep3Done.
            setStatusBarColor(R.color.alpha_bg_1);
        }
    }

    /**
     * Hides step 1 before building step 2, so only one overlay is on screen at a time.
     */
    private void onResultGuideStep1Done(View[] resultGuideViews, View view) {
        firstGuide.hide();
        showResultGuideStep2(resultGuideViews);
    }

    private void showResultGuideStep2(View... resultGuideViews) {
        ImageView holeView2 = new ImageView(activity);
        holeView2.setImageResource(R.drawable.img_result_guide_2);
        holeView2.setLayoutParams(wrapParams);
        //下一步
        ImageView next2 = new ImageView(activity);
        next2.setImageResource(R.drawable.img_home_guide_next);
        next2.setLayoutParams(wrapParams);
        GuideStep stepResult2 = new GuideStep(GuideView.Direction.BELOW, holeView2, 0, -110);
        GuideStep nextStep2 = new GuideStep(GuideView.Direction.BOTTOM, next2, 0, 60);
        GuideView.Builder builder2 = GuideView.Builder.create(activity);
        // The second result step targets index 1 with a rounded rectangle of radius 24 instead of
        // the first step's circle.
        builder2.setTargetView(resultGuideViews[1])
                .setGuideSteps(stepResult2, nextStep2)
                .setShape(GuideView.Shape.RECTANGULAR)
                .setBgColor(getColorValue(R.color.alpha_bg_2))
                .setRadius(24)
                .setOnClickListener(view -> onResultGuideStep2Done(resultGuideViews, view));
        secondGuide = builder2.build();
        secondGuide.show();
    }

    private void onResultGuideStep2Done(View[] resultGuideViews, View view) {
        secondGuide.hide();
        showResultGuideStep3(resultGuideViews);
    }

    private void showResultGuideStep3(View... resultGuideViews) {
        ImageView holeView3 = new ImageView(activity);
        holeView3.setImageResource(R.drawable.img_result_guide_3);
        holeView3.setLayoutParams(wrapParams);

        ImageView holeView4 = new ImageView(activity);
        holeView4.setImageResource(R.drawable.img_result_guide_grade);
        holeView4.setLayoutParams(wrapParams);
        //下一步
        ImageView next3 = new ImageView(activity);
        next3.setImageResource(R.drawable.img_home_guide_next);
        next3.setLayoutParams(wrapParams);
        GuideStep stepResult3 = new GuideStep(GuideView.Direction.BELOW, holeView3, 0, 55);
        GuideStep stepResult4 = new GuideStep(GuideView.Direction.BELOW, holeView4, 0, 160);
        GuideStep nextStep3 = new GuideStep(GuideView.Direction.BOTTOM, next3, 0, 60);
        GuideView.Builder builder3 = GuideView.Builder.create(activity);
        // Besides the step-advancing click, the grade image gets its own listener, which opens the
        // instructions while the overlay stays up.
        builder3.setTargetView(resultGuideViews[2])
                .setGuideSteps(stepResult3, stepResult4, nextStep3)
                .setShape(GuideView.Shape.RECTANGULAR)
                .setBgColor(getColorValue(R.color.alpha_bg_2))
                .setRadius(24)
                .setOnClickListener(view -> onResultGuideStep3Done(view))
                .setViewClickListener(holeView4, view -> openInstructions(view));
        thirdGuide = builder3.build();
        thirdGuide.show();
    }

    /**
     * Last result step: restores the home status-bar colour and posts EventBusBean(14) to the
     * default EventBus for its subscribers.
     */
    private void onResultGuideStep3Done(View view) {
        thirdGuide.hide();
        setStatusBarColor(R.color.color_home_bg);
        EventBus.getDefault().post(new EventBusBean(14));
    }

    /**
     * Opens InstructionActivity with an InsType whose type is 0.
     */
    private void openInstructions(View view) {
        InsType insType = new InsType();
        insType.setType(0);
        InstructionActivity.start(activity, insType);
    }

    /**
     * No SpUtils flag is checked, so the home tour runs on every call. homeGuideViews needs at
     * least two entries. setOutsideTouchable(true) is set on both home steps that target a view.
     */
    public void showHomeGuide(View.OnClickListener listener, View... homeGuideViews) {
        ImageView holeView1 = new ImageView(activity);
        holeView1.setImageResource(R.drawable.img_home_guide_1);
        holeView1.setLayoutParams(wrapParams);
        //下一步
        ImageView next1 = new ImageView(activity);
        next1.setImageResource(R.drawable.img_home_guide_next);
        next1.setLayoutParams(wrapParams);
        GuideStep stepHome1 = new GuideStep(GuideView.Direction.BELOW, holeView1, 5, 260);
        GuideStep nextStep1 = new GuideStep(GuideView.Direction.BOTTOM, next1, 0, 60);
        GuideView.Builder builder1 = GuideView.Builder.create(activity);
        builder1.setTargetView(homeGuideViews[0])
                .setGuideSteps(stepHome1, nextStep1)
                .setShape(GuideView.Shape.RECTANGULAR)
                .setRadius(24)
                .setBgColor(getColorValue(R.color.alpha_bg_2))
                .setOutsideTouchable(true)
                .setOnClickListener(view -> onHomeGuideStep1Done(listener, homeGuideViews, view));

        firstGuide = builder1.build();
        firstGuide.show();
        setStatusBarColor(R.color.alpha_bg_1);
    }

    /**
     * The caller's listener runs between hiding step 1 and showing step 2, and receives the
     * clicked view.
     */
    private void onHomeGuideStep1Done(View.OnClickListener listener, View[] homeGuideViews, View view) {
        firstGuide.hide();
        listener.onClick(view);
        showHomeGuideStep2(homeGuideViews);
    }

    private void showHomeGuideStep2(View... homeGuideViews) {
        ImageView holeView2 = new ImageView(activity);
        holeView2.setImageResource(R.drawable.img_home_guide_2);
        holeView2.setLayoutParams(wrapParams);
        //下一步
        ImageView next2 = new ImageView(activity);
        next2.setImageResource(R.drawable.img_home_guide_next);
        next2.setLayoutParams(wrapParams);
        GuideStep stepHome2 = new GuideStep(GuideView.Direction.BELOW, holeView2, 0, -90);
        GuideStep nextStep2 = new GuideStep(GuideView.Direction.BOTTOM, next2, 0, 60);
        GuideView.Builder builder2 = GuideView.Builder.create(activity);
        builder2.setTargetView(homeGuideViews[1])
                .setGuideSteps(stepHome2, nextStep2)
                .setShape(GuideView.Shape.RECTANGULAR)
                .setRadius(24)
                .setBgColor(getColorValue(R.color.alpha_bg_2))
                .setOutsideTouchable(true)
                .setOnClickListener(view -> onHomeGuideStep2Done(view));
        secondGuide = builder2.build();
        secondGuide.show();
    }

    private void onHomeGuideStep2Done(View view) {
        secondGuide.hide();
        showHomeGuideStep3();
    }

    /**
     * No target view is set, so this step shows only its images over the background colour. The
     * status-bar colour is applied again here.
     */
    private void showHomeGuideStep3() {
        ImageView holeView3 = new ImageView(activity);
        holeView3.setImageResource(R.drawable.img_home_guide_3);
        holeView3.setLayoutParams(wrapParams);
        //下一步
        ImageView next3 = new ImageView(activity);
        next3.setImageResource(R.drawable.img_home_guide_next);
        next3.setLayoutParams(wrapParams);
        GuideStep stepHome3 = new GuideStep(GuideView.Direction.BOTTOM, holeView3, 0, 146);
        GuideStep nextStep3 = new GuideStep(GuideView.Direction.BOTTOM, next3, 0, 60);
        GuideView.Builder builder3 = GuideView.Builder.create(activity);
        builder3.setGuideSteps(stepHome3, nextStep3)
                .setBgColor(getColorValue(R.color.alpha_bg_2))
                .setOnClickListener(view -> onHomeGuideStep3Done(view));
        thirdGuide = builder3.build();
        thirdGuide.show();
        setStatusBarColor(R.color.alpha_bg_1);
    }

    private void onHomeGuideStep3Done(View view) {
        thirdGuide.hide();
        setStatusBarColor(R.color.color_home_bg);
    }

    /**
     * Both paths end in DetectActivity with request code 180: at once when the flag is set, or
     * after the one-time overlay is tapped. In both cases the result arrives in the Activity's
     * onActivityResult under the same code.
     */
    public void showPreDetectGuide() {
        boolean show = SpUtils.getBoolean("first_detect_tip", false);
        if (show) {
            activity.startActivityForResult(new Intent(activity, DetectActivity.class), 180);
        } else {
            SpUtils.putBoolean("first_detect_tip", true);

            ImageView holeView = new ImageView(activity);
            holeView.setImageResource(R.drawable.img_pre_detect);
            holeView.setLayoutParams(wrapParams);
            //下一步
            ImageView next3 = new ImageView(activity);
            next3.setImageResource(R.drawable.img_pre_detect_start);
            next3.setLayoutParams(wrapParams);
            GuideStep stepHome3 = new GuideStep(GuideView.Direction.CENTER, holeView, 0, 88);
            GuideStep nextStep3 = new GuideStep(GuideView.Direction.BOTTOM, next3, 0, 34);
            GuideView.Builder builder3 = GuideView.Builder.create(activity);
            builder3.setGuideSteps(stepHome3, nextStep3)
                    .setBgColor(getColorValue(R.color.alpha_bg_2))
                    .setOnClickListener(view -> onPreDetectGuideDone(view));
            thirdGuide = builder3.build();
            thirdGuide.show();
        }
    }

    /**
     * Restores the status-bar colour before launching DetectActivity with the same request code as
     * the direct path.
     */
    private void onPreDetectGuideDone(View view) {
        thirdGuide.hide();
        setStatusBarColor(R.color.color_home_bg);
        activity.startActivityForResult(new Intent(activity, DetectActivity.class), 180);
    }

    /**
     * color is a colour resource id, resolved through getColorValue. With no Activity the call
     * does nothing.
     */
    private void setStatusBarColor(int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(getColorValue(color));
    }

    private int getColorValue(int id) {
        // Returns 0 when there is no Activity. Otherwise it resolves the colour resource through
        // getResources().getColor(id), without a theme.
        return activity == null ? 0 : activity.getResources().getColor(id);
    }

}
