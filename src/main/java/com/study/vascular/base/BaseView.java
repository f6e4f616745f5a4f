package com.study.vascular.base;

/**
 * Marker for the views presenters are attached to; BaseActivity and BaseFragment implement it.
 */
public interface BaseView {
}
