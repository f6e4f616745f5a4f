package com.study.vascular.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import com.study.common.utils.DensityUtils;
import com.study.vascular.R;

/** Rounding of measured values and the sizing of numbers inside display texts. */
public class MathUtils {
    /** To one decimal place, halves away from zero (6.25 gives 6.3). */
    public static float round(float value) {
        return new java.math.BigDecimal(Float.toString(value))
                .setScale(1, java.math.RoundingMode.HALF_UP).floatValue();
    }

    /** The text with characters start (inclusive) to end (exclusive) at sizePx pixels. */
    public static SpannableString buildSizeSpan(String text, int start, int end, int sizePx) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** A value text with a three-character unit at its end: the value is shown large. */
    public static SpannableString toStyledText(String text) {
        return buildSizeSpan(text, 0, text.length() - 3, DensityUtils.dp2px(18));
    }

    public static String substring(String text, int start, int end) {
        return text.substring(start, end);
    }

    /** The notice shown on a phone the study does not support. */
    public static SpannableString getUseNotice(Context context) {
        return new SpannableString(context.getString(R.string.common_use_notice));
    }
}
