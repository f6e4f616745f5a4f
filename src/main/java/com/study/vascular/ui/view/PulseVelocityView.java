/*
 * Draws a chart of pulse wave velocity results over one day, seven days, one month's days or
 * twelve months, with a draggable ball along the bottom that picks one result and reports its
 * time. Callers set the statistics type, the start and end times, and then the result list.
 * populateResults turns the list into pixel points whose indices match the results list, using
 * sizes that initLayout sets on each layout, and onLayout places them again after a size change.
 * onDraw paints the background, grid, average line, ball, curve and labels in that order, and
 * onTouchEvent moves the ball and snaps it to the nearest point on release. Bitmaps are recycled
 * on detach and decoded again on attach.
 */
package com.study.vascular.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.study.common.log.LogUtils;
import com.study.vascular.R;
import com.study.vascular.helper.comparator.DetectResultTimeComparator;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.utils.DateUtils;
import com.study.common.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PulseVelocityView extends View {
    /**
     * Five x-axis labels for statistics type 1, drawn at quarters of the plot width, so they line
     * up with every third of the 13 ticks in drawGridLines.
     */
    private static final String[] timeLabels = new String[]{"00:00", "06:00", "12:00", "18:00", "24:00"};

    /**
     * Results in drawing order, where index i belongs to points[i]; getMarkerBitmap and
     * notifySelected rely on this. Every populateResults call clears and refills it.
     */
    private final List<DetectResult> results = new ArrayList<>(0);
    // The list last given to setResultList, placed again when a layout changes the sizes.
    private List<DetectResult> resultList;
    /**
     * Pixel positions of the results; y is measured down from the top, so a larger velocity gives
     * a smaller y.
     */
    private PointF[] points;
    /**
     * Height kept free under the gradient background.
     */
    private int paddingBottom;

    /**
     * Beginning of the plotted range in milliseconds; every x position and every generated day or
     * month time is counted from it.
     */
    private long startTime;
    /**
     * Read only when results are populated, to choose the selected index in the day and month
     * modes, so set it before setResultList.
     */
    private long endTime;

    // 当前选中的点
    private int mSelectedPosition = -1;
    // 当前控制球的点x
    private float mCurrentX;
    /**
     * Receives the time of the result chosen on release; may be null.
     */
    private OnTimeSelectedListener listener;

    private static final String TAG = "PulseVelocityView";
    /**
     * Taken from getHeight and getWidth in onLayout; zero until the first layout.
     */
    private int viewHeight;
    private int viewWidth;

    //The round ball radius size
    private int controlPointRadiusX;
    /**
     * Half the ball bitmap's height; the ball is drawn with its bottom on the view's bottom edge.
     */
    private int controlPointRadiusY;
    /**
     * Baseline of the unit title in the top right corner.
     */
    private int labelTopY;
    /**
     * Baseline shared by the x-axis title and the x labels.
     */
    private int mBottomMargin;
    private int mPaddingLeft;
    private int mRightMargin;
    private int mLabelL2RMargin;
    /**
     * y of the thick axis line and also the plot height, so velocity 0 lands on this line and
     * maxVelocity lands on the top edge.
     */
    private int mBaseLineY;

    /**
     * Length of the short ticks; the long ticks use mToucRadius.
     */
    private int mTickLineLength;
    /**
     * System touch slop; a move shorter than this on both axes still counts as a tap.
     */
    private int mTouchSlop;
    /**
     * Extra margin around the ball that still starts a drag; also the length of the long ticks.
     */
    private int mToucRadius;
    /**
     * Where a touch outside the ball started, so later moves can be measured against the touch
     * slop.
     */
    private float mTouchDownX;
    private float mTouchDownY;

    //The text paint
    private Paint mTextPaint;

    //The control position point paint
    private Paint mPaint;

    private Paint mDashPaint;

    //The background paint
    private Paint mXRangePaint;

    /**
     * Stroke for the axis line and its ticks.
     */
    private Paint mOnTurnPaint;

    // Whether the touch started on the control ball
    private boolean isSelecting;
    /**
     * Drag limits for the finger during a ball drag: the two ends of the plot.
     */
    private float mMinX;
    private float mMaxX;

    // The marker bitmaps and the control ball bitmap
    private Bitmap mHardBitmap;
    private Bitmap mLittleHardBitmap;
    private Bitmap mSoftBitmap;
    private Bitmap cpBitmap;

    // 当前选择的统计类型
    private int mStatisticsType;
    // 脉搏传导速度平均值
    private float mAverage = 6.5F;
    // Y轴脉搏传导速度最大值
    private int maxVelocity;
    // 基线线宽
    private int mThickLineW;
    private int mLineWidth;
    private int mDashWidth;
    /**
     * Plot width between the left padding and the right margin; set in initLayout.
     */
    private int mPlotWidth;
    private int mPlotHeight;
    /**
     * True once a touch outside the ball moved past the slop; such a gesture ends without changing
     * the selection.
     */
    private boolean isDragging;
    /**
     * Cached number of days for type 3; zero means not yet computed, and setStartTime resets it.
     */
    private int mDays;

    /**
     * Every constructor runs initDimensions, which decodes the ball bitmap and builds the paints;
     * the marker bitmaps come from setStatisticsType.
     */
    public PulseVelocityView(Context context) {
        super(context);
        initDimensions(context);
    }

    public PulseVelocityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public PulseVelocityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    /**
     * The listener is called only when a release moves the selection to a different index.
     */
    public void setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }


    /**
     * Must be called before setResultList, because populateResults and getNumbers switch on the
     * type: 1 is time of day, 2 is seven days, 3 is the days of a month, 4 is twelve months, and
     * any other value makes onDraw draw nothing. It also decodes the three marker bitmaps that
     * drawMarkers needs.
     */
    public PulseVelocityView setStatisticsType(int type) {
        mStatisticsType = type;
        mHardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_hard);
        mLittleHardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_little);
        mSoftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_soft);
        return this;
    }

    /**
     * Resetting mDays makes getNumbers count the days of the month that holds the new start. Set
     * this before the results, since their x positions are measured from it.
     */
    public PulseVelocityView setStartTime(long startTime) {
        this.startTime = startTime;

        mDays = 0;
        return this;
    }

    public PulseVelocityView setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * Give it the value display
     */
    public void setResultList(List<DetectResult> resultList) {
        this.resultList = resultList;
        populateResults(resultList);
        postInvalidate();
    }

    /**
     * The value is only stored; the dashed line moves on the next redraw, which this method does
     * not request.
     */
    public void setAverage(float average) {
        mAverage = average;
        LogUtils.d(TAG, "setAverage mAverage " + mAverage);
    }

    /**
     * Clears the previous results first, so each call rebuilds both lists from scratch. Types 2
     * and 3 share the day layout and differ only in the day count that getNumbers returns.
     */
    private void populateResults(List<DetectResult> results) {
        this.results.clear();
        switch (mStatisticsType) {
            case 1:
                populateResultPoints(results);
                break;
            case 2:
            case 3:
                populateByDay(results);
                break;
            case 4:
                populateByMonth(results);
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 keeps every given result and places each at its time of day. It then selects the
     * latest result, or puts the ball at the start when there are none.
     */
    private void populateResultPoints(List<DetectResult> results) {

        if (results != null) {
            this.results.addAll(results);
        }
        // Sorted with DetectResultTimeComparator before the points are built, so points and
        // results keep the same order.
        Collections.sort(this.results, new DetectResultTimeComparator());
        this.points = new PointF[this.results.size()];
        for (int i = 0; i < this.results.size(); i++) {
            DetectResult result = this.results.get(i);
            // timeToX gives the ball's left edge, so adding the radius gives the axis position of
            // the result itself.
            float x = timeToX(result.getTime()) + controlPointRadiusX;
            // Relies on mPlotHeight and maxVelocity, which initLayout sets during layout (onLayout
            // places the results again when they came before it). With
            // maxVelocity 20, a 120px plot and a velocity of 6.5, y = 120 * 13.5 / 20 = 81.
            float y = mPlotHeight * (maxVelocity - result.getVelocity()) / maxVelocity;
            this.points[i] = new PointF(x, y);
        }
        // 刚进来的时候选择最近的一次数据。
        if (this.results == null || this.results.size() == 0) {
            mCurrentX = timeToX(startTime);
        } else {
            // The last index after sorting becomes the selection.
            mSelectedPosition = this.results.size() - 1;
            mCurrentX = timeToX(this.results.get(mSelectedPosition).getTime());
        }
    }

    /**
     * Maps a timestamp to the ball's left edge on a 24-hour axis, where DateUtils.DAY is the number of
     * milliseconds in a day. For example, a result six hours after startTime gives mPaddingLeft +
     * mPlotWidth * 0.25 - controlPointRadiusX.
     */
    private float timeToX(long resultTime) {
        return mPaddingLeft + mPlotWidth * 1F * (resultTime - startTime) / DateUtils.DAY - controlPointRadiusX;
    }

    /**
     * Looks up a result with exactly this millisecond time and takes the first match if several
     * share it. When none matches, or the list is null, a new DetectResult is made from the time
     * and maxVelocity. Either way the result is appended to this.results, which keeps results
     * aligned with points in the day and month layouts.
     */
    private DetectResult findOrCreateResult(List<DetectResult> results, long time) {
        DetectResult result = new DetectResult(time, maxVelocity);
        if (results == null) {
            this.results.add(result);
            return result;
        }
        for (DetectResult res : results) {
            if (time == res.getTime()) {
                result = res;
                break;
            }
        }
        this.results.add(result);
        return result;
    }

    /**
     * 按天分配数据
     */
    private void populateByDay(List<DetectResult> dataPoints) {

        // The day count is 7 for type 2 and the month's day count for type 3, and the first and
        // last points sit on the plot's two ends. With a 600px plot and 7 days, dayWidth is 100,
        // so day 3 lands at mPaddingLeft + 300.
        int days = getNumbers();
        float dayWidth = mPlotWidth / (days - 1F);

        long time;

        points = new PointF[days];
        for (int i = 0; i < days; i++) {
            // Each slot time is startTime plus whole days, so only results stamped exactly at
            // these instants are matched.
            time = startTime + i * DateUtils.DAY;
            DetectResult result = findOrCreateResult(dataPoints, time);

            LogUtils.d(TAG, " index " + i + " time " + time + " result " + result);
            float x = mPaddingLeft + i * dayWidth;
            float y = mPlotHeight * (maxVelocity - result.getVelocity()) / maxVelocity;
            points[i] = new PointF(x, y);
        }

        // The selected index is the number of days that DateUtils counts between endTime and
        // startTime.
        mSelectedPosition = DateUtils.getDaysBetween(endTime, startTime);

        // Subtracting the radius centers the ball on the selected slot's x.
        mCurrentX = mPaddingLeft + mSelectedPosition * dayWidth - controlPointRadiusX;
    }

    /**
     * 按月分配数据
     */
    private void populateByMonth(List<DetectResult> dataPoints) {

        // 有12个数据点
        int len = getNumbers();
        // Twelve points leave eleven gaps, so with a 550px plot the months are 50px apart.
        float monthWidth = mPlotWidth / (len - 1F);
        long time;
        points = new PointF[len];
        for (int i = 0; i < len; i++) {
            // 粗略按照30天计算，每个月取中间点
            time = startTime + (30 * i + 15) * DateUtils.DAY;
            // DateUtils.getMonthStart turns the estimate into the time that a result must equal
            // exactly to be matched.
            time = DateUtils.getMonthStart(time);

            DetectResult result = findOrCreateResult(dataPoints, time);
            float x = mPaddingLeft + i * monthWidth;
            float y = mPlotHeight * (maxVelocity - result.getVelocity()) / maxVelocity;
            points[i] = new PointF(x, y);
        }

        // The x labels show i + 1, so a getMonth value of 3 selects index 2, the point labeled 3.
        mSelectedPosition = DateUtils.getMonth(endTime) - 1;

        mCurrentX = mPaddingLeft + mSelectedPosition * monthWidth - controlPointRadiusX;
    }

    //Initial dimensions
    private void initDimensions(final Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The ball's size sets the radii used for hit testing and centering, so it is decoded here
        // before anything else.
        cpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_control_ball);
        //The radius size of the control bitmap
        controlPointRadiusX = cpBitmap.getWidth() >> 1;
        controlPointRadiusY = cpBitmap.getHeight() >> 1;
        //The left and bottom padding size
        mPaddingLeft = DensityUtils.dp2px(37);
        paddingBottom = DensityUtils.dp2px(56);
        labelTopY = DensityUtils.dp2px(12);
        mRightMargin = DensityUtils.dp2px(42);

        mBottomMargin = DensityUtils.dp2px(140);
        mBaseLineY = DensityUtils.dp2px(120);
        mLabelL2RMargin = DensityUtils.dp2px(8);
        mLineWidth = DensityUtils.dp2px(1);
        mDashWidth = DensityUtils.dp2px(2);
        mTickLineLength = DensityUtils.dp2px(3);
        mToucRadius = DensityUtils.dp2px(6);
        mThickLineW = DensityUtils.dp2px(1.5F);
        initPaints();
    }

    /**
     * Paints are created once. mPaint and mDashPaint get their color and stroke again in the draw
     * steps that share them, and mXRangePaint gets its gradient in initLayout.
     */
    private void initPaints() {
        mTextPaint = new Paint();
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(DensityUtils.dp2px(9));
        mTextPaint.setColor(getResources().getColor(R.color.text_subtitle));

        mXRangePaint = new Paint();
        mXRangePaint.setAlpha(75);
        mXRangePaint.setStyle(Paint.Style.FILL);

        mDashPaint = new Paint();
        mDashPaint.setStrokeWidth(DensityUtils.dp2px(.5F));
        mDashPaint.setStyle(Paint.Style.FILL);
        mDashPaint.setColor(getResources().getColor(R.color.text_title));
        mDashPaint.setPathEffect(new DashPathEffect(new float[]{mDashWidth, mDashWidth}, 0));
        mDashPaint.setAntiAlias(true);

        mOnTurnPaint = new Paint();
        mOnTurnPaint.setStrokeWidth(mThickLineW);
        mOnTurnPaint.setStyle(Paint.Style.STROKE);
        mOnTurnPaint.setColor(getResources().getColor(R.color.text_default));
        mOnTurnPaint.setAntiAlias(true);

        mPaint = new Paint();
        mPaint.setStrokeWidth(DensityUtils.dp2px(.5F));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.colorAccent));
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = getHeight();
        viewWidth = getWidth();
        initLayout();
        // Results given before this layout were placed with the old (at first zero) sizes.
        if (changed && points != null) {
            populateResults(resultList);
        }
    }

    /**
     * Runs on every layout, so the ball returns to the left edge until results are populated
     * again (onLayout does that when the size has changed). The gradient's bottom matches the
     * background rect in drawBackground.
     */
    private void initLayout() {
        int startColor = Color.parseColor("#CFE8FF");
        int endColor = Color.parseColor("#C7CEFF");
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, viewHeight - paddingBottom, new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
        mXRangePaint.setShader(linearGradient);
        // The y axis spans 0 to 20, which matches the 15, 10 and 5 labels drawn at quarter
        // heights.
        maxVelocity = 20;

        mMinX = mPaddingLeft;
        mMaxX = viewWidth - mRightMargin;
        mCurrentX = mMinX - controlPointRadiusX;

        mPlotWidth = viewWidth - mPaddingLeft - mRightMargin;

        mPlotHeight = mBaseLineY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getNumbers returns -1 for any type other than 1 to 4, so nothing is drawn until a known
        // type is set.
        if (getNumbers() < 0) {
            return;
        }
        // The background goes first so later lines draw over it, and the labels go last so they
        // stay on top of the curve.
        drawBackground(canvas);
        drawGridLines(canvas);
        drawHorizontalLines(canvas);
        drawAverageLine(canvas);
        drawCurrentMarker(canvas);
        drawCurve(canvas);
        drawLabels(canvas);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawRect(new Rect(0, 0, viewWidth, viewHeight - paddingBottom), mXRangePaint);
    }

    private void drawLabels(Canvas canvas) {
        // Alignment and size are set at the start because drawXLabels leaves the paint centered
        // and at 10dp.
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(DensityUtils.dp2px(9));
        String label = "脉搏波传导速度(m/s)";
        float labelWidth = mTextPaint.measureText(label);
        float y = labelTopY;
        // Right-aligned by hand: the label's measured width plus the margin is subtracted from the
        // view width.
        canvas.drawText(label, viewWidth - labelWidth - mLabelL2RMargin, y, mTextPaint);
        int averageHeight = mPlotHeight / 4;
        for (int v = 15; v > 0; v -= 5) {
            String velocity = String.valueOf(v);
            labelWidth = mTextPaint.measureText(velocity);
            // With a 120px plot each quarter is 30px, so 15, 10 and 5 sit at 30, 60 and 90, the
            // heights of the three gray lines and of those velocities on a 0 to 20 scale.
            // Subtracting the dash width lifts each label just above its line.
            y = averageHeight * (4F - v / 5F) - mDashWidth;
            canvas.drawText(velocity, viewWidth - labelWidth - mLabelL2RMargin, y, mTextPaint);
        }

        // The x labels are 10dp; the next frame sets 9dp again for the labels above.
        mTextPaint.setTextSize(DensityUtils.dp2px(10));

        // The title shares the x labels' baseline and starts at the left edge.
        canvas.drawText(getText(), 0, mBottomMargin, mTextPaint);

        drawXLabels(canvas);
    }

    /**
     * Type 1 and any unknown type use the time title.
     */
    private String getText() {
        switch (mStatisticsType) {
            case 2:
            case 3:
                return getResources().getString(R.string.statistics_day);
            case 4:
                return getResources().getString(R.string.statistics_month);
            default:
                return getResources().getString(R.string.statistics_time);
        }
    }

    /**
     * Draw the X axis flag
     */
    private void drawXLabels(Canvas canvas) {
        // Centered text puts the middle of each label on its tick.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        switch (mStatisticsType) {
            case 1:
                float intervalWidth = mPlotWidth / 4F;
                for (String time : timeLabels) {
                    // indexOf gives each label's position from 0 to 4, so 12:00 lands at half the
                    // plot width.
                    canvas.drawText(time, mPaddingLeft + intervalWidth * Arrays.asList(timeLabels).indexOf(time), mBottomMargin, mTextPaint);
                }
                break;
            case 2:
                int days = getNumbers() - 1;
                // One date label under each of the seven ticks.
                float dayWidth = mPlotWidth * 1F / days;
                for (int i = 0; i < days + 1; i++) {
                    long time = startTime + i * DateUtils.DAY;
                    String dateTitle = DateUtils.formatDate(time);
                    canvas.drawText(dateTitle, mPaddingLeft + i * dayWidth, mBottomMargin, mTextPaint);
                }
                break;
            case 3:
                int days2 = getNumbers() - 1;
                // Only three dates are labeled for a month: the first day, index 14 and the last
                // index, which is where drawGridLines draws the long ticks.
                float oneThirdWidth = mPlotWidth * 1F / days2;
                String startTitle = DateUtils.formatDate(startTime);
                canvas.drawText(startTitle, mPaddingLeft, mBottomMargin, mTextPaint);
                String middleTime = DateUtils.formatDate(startTime + 1209600000L);
                canvas.drawText(middleTime, mPaddingLeft + 14 * oneThirdWidth, mBottomMargin, mTextPaint);
                // The last label's date comes from DateUtils.getMonthEnd rather than from the
                // index.
                String endTime = DateUtils.formatDate(DateUtils.getMonthEnd(startTime));
                canvas.drawText(endTime, mPaddingLeft + days2 * oneThirdWidth, mBottomMargin, mTextPaint);
                break;
            case 4:
                int months = getNumbers();
                float monthWidth = mPlotWidth * 1F / (months - 1);
                for (int i = 0; i < months; i++) {
                    canvas.drawText(String.valueOf(i + 1), mPaddingLeft + i * monthWidth, mBottomMargin, mTextPaint);
                }
            default:
                break;
        }
    }

    private void drawGridLines(Canvas canvas) {
        // The thick axis line spans the full width. Ticks rise from it, long ones by mToucRadius
        // and short ones by mTickLineLength.
        canvas.drawLine(0, mBaseLineY, viewWidth, mBaseLineY, mOnTurnPaint);
        int numbers = getNumbers();
        float segmentGap = mPlotWidth / (numbers - 1F);

        for (int i = 0; i < numbers; i++) {
            float x = mPaddingLeft + i * segmentGap;
            // Type 2 keeps this long tick at every index.
            float tickWY = mBaseLineY - mToucRadius;
            if (mStatisticsType == 1) {
                // Type 1 has 13 ticks, one every two hours on the 24-hour axis; indices 0, 3, 6, 9
                // and 12 are long and line up with the five time labels.
                if (i % 3 != 0) {
                    tickWY = mBaseLineY - mTickLineLength;
                } else {
                    tickWY = mBaseLineY - mToucRadius;
                }
            }
            // Long ticks stay at the first day, index 14 and the last day, where drawXLabels puts
            // its three dates.
            if (mStatisticsType == 3) {
                if (i != 0 && i != 14 && i != numbers - 1) {
                    tickWY = mBaseLineY - mTickLineLength;
                }
            }
            // Only the first and last month ticks are long.
            if (mStatisticsType == 4) {
                if (i == 0 || i == numbers - 1) {
                    tickWY = mBaseLineY - mToucRadius;
                } else {
                    tickWY = mBaseLineY - mTickLineLength;
                }
            }
            canvas.drawLine(x, tickWY, x, mBaseLineY, mOnTurnPaint);
        }
    }

    /**
     * Tick and slot count for each type. The day and month layouts, the grid and the labels all
     * divide the plot width by this value minus one.
     */
    private int getNumbers() {
        switch (mStatisticsType) {
            case 1:
                return 13;
            case 2:
                return 7;
            case 3:
                // Computed once per start time; setStartTime clears the cache.
                if (mDays == 0) {
                    mDays = DateUtils.getDaysOfMonth(startTime);
                }
                // 获取传入time的一月内天数
                return mDays;
            case 4:
                return 12;
            default:
                return -1;
        }
    }

    /**
     * Draw the horizontal line between the background
     */
    private void drawHorizontalLines(Canvas canvas) {
        // mPaint is shared with the marker and curve steps, so its color and width are set here
        // each time.
        mPaint.setColor(getResources().getColor(R.color.colorGray5));
        mPaint.setStrokeWidth(DensityUtils.dp2px(.25F));
        float averageHeight = mPlotHeight / 4F;
        float startHeight;
        // Three lines at a quarter, half and three quarters of the plot height; the top edge and
        // the baseline get none.
        for (int i = 0; i < 3; i++) {
            startHeight = averageHeight * (i + 1);
            canvas.drawLine(0, startHeight, viewWidth, startHeight, mPaint);
        }
    }

    private void drawAverageLine(Canvas canvas) {

        mDashPaint.setColor(getResources().getColor(R.color.wave_color_gray));
        LogUtils.d(TAG, "drawAvgValueLine mAverage " + mAverage);
        // Uses the same mapping as the points, with mBaseLineY, which initLayout also gives to
        // mPlotHeight. An average of 10 lands at 60 on a 120px plot, on the middle gray line.
        float y = mBaseLineY * (maxVelocity - mAverage) / maxVelocity;

        canvas.drawLine(0, y, viewWidth, y, mDashPaint);
    }

    private void drawCurrentMarker(Canvas canvas) {

        // A dashed track through the ball's center height, running from 12dp on the left to 16dp
        // short of the right edge.
        float endWY = viewHeight - controlPointRadiusY;
        float startWX = DensityUtils.dp2px(15 - 3);
        float endWX = viewWidth - DensityUtils.dp2px(16);
        mDashPaint.setColor(getResources().getColor(R.color.text_title));
        canvas.drawLine(startWX, endWY, endWX, endWY, mDashPaint);
        mPaint.setStrokeWidth(DensityUtils.dp2px(.5F));
        mPaint.setColor(getResources().getColor(R.color.colorAccent));
        // Top of the ball, so that its bottom meets the view's bottom. The accent line runs down
        // from the top of the view through the ball's center x and ends the short tick length
        // below this top.
        endWY = viewHeight - controlPointRadiusY * 2;
        startWX = mCurrentX + controlPointRadiusX;
        canvas.drawLine(startWX, 0, startWX, endWY + mTickLineLength, mPaint);
        // mCurrentX is the ball's left edge, which is why the center x above adds
        // controlPointRadiusX.
        canvas.drawBitmap(cpBitmap, mCurrentX, endWY, null);
    }

    private void drawCurve(Canvas canvas) {
        // Nothing is drawn before results are populated.
        if (hasNoPoints()) {
            return;
        }
        drawPolyline(canvas);
        drawMarkers(canvas);
    }

    private boolean hasNoPoints() {
        return points == null || points.length == 0;
    }

    private void drawPolyline(Canvas canvas) {

        mPaint.setStrokeWidth(mLineWidth);
        mPaint.setColor(getResources().getColor(R.color.colorAccent));
        // 先把第一个坐标拿出来
        PointF startPoint = getFirstPoint();
        // Null when every point has a zero coordinate, and then no line is drawn.
        if (startPoint == null) {
            return;
        }
        for (int i = 1; i < points.length; i++) {
            PointF endPoint = points[i];
            // Points with an x or y of exactly 0 are left out, and the line joins the kept points
            // on either side.
            if (endPoint.x == 0 || endPoint.y == 0) {
                continue;
            }
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, mPaint);
            startPoint = endPoint;
        }
    }

    /**
     * Applies the same zero rule as the loop in drawPolyline, so the line starts at the first
     * point it would keep.
     */
    private PointF getFirstPoint() {
        for (PointF point : points) {
            if (point.x != 0 && point.y != 0) {
                return point;
            }
        }

        return null;
    }

    private void drawMarkers(Canvas canvas) {
        // Every marker is centered with the hard bitmap's size, whichever bitmap is drawn.
        int markerWidth = mHardBitmap.getWidth();
        int markerHeight = mHardBitmap.getHeight();
        for (int i = 0; i < points.length; i++) {
            // getPoint steps past null slots; past the end it returns a new point at 0, 0, which
            // the check below skips.
            PointF point = getPoint(i, 1);
            if (point.y == 0 || point.x == 0) {
                continue;
            }
            canvas.drawBitmap(getMarkerBitmap(i), point.x - (markerWidth >> 1), point.y - (markerHeight >> 1), null);
        }
    }

    private Bitmap getMarkerBitmap(int pos) {
        // Uses the same index as points, relying on results and points being filled in step.
        DetectResult detectResult = results.get(pos);
        int type = detectResult.getType();
        LogUtils.d(TAG, " getVelocity " + detectResult.getVelocity() + " type " + type);
        switch (type) {
            case DetectResult.RESULT_LITTLE_HARD:
                return mLittleHardBitmap;
            case DetectResult.RESULT_HARD:
                return mHardBitmap;
            default:
                return mSoftBitmap;
        }
    }

    // Returns the point at the index, moving on by step past empty entries
    private PointF getPoint(int top, int step) {
        PointF point;
        // The recursion stops here once the index runs off the end.
        if (top >= points.length) {
            point = new PointF();
            return point;
        } else {
            point = points[top];
        }

        return point == null ? getPoint(top + step, step) : point;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The hit area is the ball's width plus mToucRadius on each side, from mToucRadius
                // above the ball's center down to the bottom edge. A press anywhere else records
                // its position for the slop check.
                if (event.getX() < mCurrentX - mToucRadius
                        || event.getX() > mCurrentX + 2 * controlPointRadiusX + mToucRadius
                        || event.getY() < viewHeight - controlPointRadiusY - mToucRadius
                        || event.getY() > viewHeight) {
                    isSelecting = false;
                    isDragging = false;
                    mTouchDownX = event.getX();
                    mTouchDownY = event.getY();
                } else {
                    isSelecting = true;
                }

                // Returning true for every down keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:


                if (isSelecting) {

                    // Moves past either end of the plot leave the ball where it was.
                    if (event.getX() >= mMinX && event.getX() <= mMaxX) {
                        moveSelection(event.getX(), false);
                        invalidate();
                    }
                    return true;
                }

                // Within the slop the parent is kept from taking the gesture, so a small wobble
                // still ends as a tap.
                if ((Math.abs(event.getX() - mTouchDownX) < mTouchSlop) && (Math.abs(event.getY() - mTouchDownY) < mTouchSlop)) {

                    getParent().requestDisallowInterceptTouchEvent(true);
                    isDragging = false;
                    return true;
                }

                // Moved beyond the touch slop: let the parent handle the gesture
                isDragging = true;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:

                // Releasing a dragged ball snaps it to the nearest point.
                if (isSelecting) {
                    moveSelection(event.getX(), true);
                    invalidate();
                    return true;
                }

                // A tap outside the ball also selects the point nearest the tap's x.
                if (!isDragging) {
                    moveSelection(event.getX(), true);
                    invalidate();
                    return true;
                }
                break;
            // A cancel snaps a dragged ball the same way a release would.
            case MotionEvent.ACTION_CANCEL:
                if (isSelecting) {
                    moveSelection(event.getX(), true);
                    invalidate();
                }
                return true;
        }

        // Reached after a move past the slop, or after an up that ends such a move, so those
        // events are returned as unhandled.
        return false;
    }

    /**
     * Finds the point whose x is closest to the given x. While moving, the ball follows the finger
     * and nothing is reported. On release it centers on that point and, when the index differs
     * from the current selection, updates the selection and calls the listener. For points at 100,
     * 200 and 300, a release at 240 picks index 1.
     */
    private void moveSelection(float x, boolean isUp) {
        if (hasNoPoints()) {
            return;
        }

        float min = Float.MAX_VALUE;
        int pos = -1;
        for (PointF point : points) {
            if (point == null) {
                continue;
            }

            float distance = Math.abs(point.x - x);
            if (distance < min) {
                min = distance;
                pos = Arrays.asList(points).indexOf(point);
            }
        }

        boolean changed = false;
        if (pos >= 0 && pos != mSelectedPosition) {
            changed = true;
        }

        if (changed && isUp) {
            mSelectedPosition = pos;
            notifySelected(pos);
        }
        if (isUp) {
            // Centers the ball on the chosen point even when the index is unchanged.
            mCurrentX = points[pos].x - controlPointRadiusX;
        } else {
            mCurrentX = x - controlPointRadiusX;
        }
        LogUtils.d(TAG, " getCenterX  mCurrentX " + mCurrentX + " flag " + changed + " up " + isUp + " pos " + pos + " mSelectedPosition " + mSelectedPosition);
    }

    private void notifySelected(int pos) {
        if (listener != null) {
            // results.get(pos) works because points and results share indices.
            long time = results.get(pos).getTime();
            LogUtils.d(TAG, " notifySelectChanged pos "+ pos + " mResult "+ results );
            listener.onTimeSelected(time);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach recycles and nulls the bitmaps, so a null ball here means the view is being
        // attached again and all four bitmaps are decoded anew.
        if (cpBitmap == null) {
            cpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_control_ball);
            mHardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_hard);
            mLittleHardBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_little);
            mSoftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_soft);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmaps();
    }

    /**
     * Nulling each reference after recycling lets onAttachedToWindow tell that the bitmaps must be
     * decoded again.
     */
    private void recycleBitmaps() {
        if (cpBitmap != null) {
            cpBitmap.recycle();
            cpBitmap = null;
        }

        if (mHardBitmap != null) {
            mHardBitmap.recycle();
            mHardBitmap = null;
        }

        if (mLittleHardBitmap != null) {
            mLittleHardBitmap.recycle();
            mLittleHardBitmap = null;
        }

        if (mSoftBitmap != null) {
            mSoftBitmap.recycle();
            mSoftBitmap = null;
        }
    }

    /**
     * Implemented by the view's owner to learn which result the user picked, as a time in
     * milliseconds.
     */
    public interface OnTimeSelectedListener {
        void onTimeSelected(long time);
    }
}
