/*
 * Turns a result type into a ResultPresenter that carries the case number and the green, orange or
 * red header and button backgrounds.
 */
package com.study.vascular.ui.fragment.result;

import com.study.vascular.R;
import com.study.vascular.persistence.bean.DetectResult;

/** The look of the result screen for a result's type (1 soft, 2 a little hard, 3 hard). */
public class CaseFactory {
    public static ResultPresenter create(int type) {
        switch (type) {
            case DetectResult.RESULT_SOFT:
                return new ResultPresenter(1, R.drawable.bg_gradient_green, R.drawable.bg_result_button_green);
            case DetectResult.RESULT_LITTLE_HARD:
                return new ResultPresenter(2, R.drawable.bg_gradient_orange, R.drawable.bg_result_button_orange);
            case DetectResult.RESULT_HARD:
                return new ResultPresenter(3, R.drawable.bg_gradient_red, R.drawable.bg_result_button_red);
            default:
                // Any other type yields case 0 with resource ids of 0, so callers must handle a
                // missing background.
                return new ResultPresenter(0, 0, 0);
        }
    }
}
