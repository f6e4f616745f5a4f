/*
 * Top-level name for DetectContract's measuring presenter, adding no members.
 */
package com.study.vascular.ui.detect.contract;

public abstract class DetectingBasePresenter extends DetectContract.DetectingBasePresenter {
}
