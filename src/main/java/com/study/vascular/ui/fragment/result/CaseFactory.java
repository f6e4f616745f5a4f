package com.study.vascular.ui.fragment.result;

import com.study.vascular.R;

/** The look of the result screen for a result's type (1 soft, 2 a little hard, 3 hard). */
public class CaseFactory {
    public static ResultPresenter create(int type) {
        switch (type) {
            case 1:
                return new ResultPresenter(1, R.drawable.bg_gradient_green, R.drawable.bg_result_button_green);
            case 2:
                return new ResultPresenter(2, R.drawable.bg_gradient_orange, R.drawable.bg_result_button_orange);
            case 3:
                return new ResultPresenter(3, R.drawable.bg_gradient_red, R.drawable.bg_result_button_red);
            default:
                return new ResultPresenter(0, 0, 0);
        }
    }
}
