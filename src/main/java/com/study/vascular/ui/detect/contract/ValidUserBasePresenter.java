package com.study.vascular.ui.detect.contract;

import com.study.vascular.base.BasePresenter;

/**
 * Base of the presenter that checks Parse for a valid study record.
 */
public abstract class ValidUserBasePresenter extends BasePresenter<ParseContract.ParseCallback> {
}
