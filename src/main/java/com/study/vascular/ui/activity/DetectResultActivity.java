/*
 * Hosts one DetectResultFragment that shows a single result. start packs the result and its origin
 * code into the intent, and parseIntent reads them back, using 0 when from is absent.
 */
package com.study.vascular.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.ui.fragment.DetectResultFragment;

/**
 * Hosts DetectResultFragment for one result. from: 1 from history, 2 a fresh measurement, other
 * values from home.
 */
public class DetectResultActivity extends BaseActivity {
    private DetectResult result;
    private int from;

    /**
     * Starts with from 0, the home origin.
     */
    public static void start(Context context, DetectResult result) {
        start(context, result, 0);
    }

    public static void start(Context context, DetectResult result, int from) {
        Intent intent = new Intent(context, DetectResultActivity.class);
        intent.putExtra("result", result);
        intent.putExtra("from", from);
        // A measurement started for a result hands its caller on to this screen (setResult(100)).
        if (context instanceof Activity && ((Activity) context).getCallingActivity() != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        context.startActivity(intent);
    }

    @Override
    public void parseIntent(Intent intent) {
        result = intent.getParcelableExtra("result");
        from = intent.getIntExtra("from", 0);
    }

    @Override
    public void initViews() {
        setTitleRes(R.string.detect_result_title);
        // Adds the fragment only when the container is empty. After a configuration change the
        // restored fragment already sits there, and adding it again would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, DetectResultFragment.newInstance(result, from)).commit();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_container;
    }
}
