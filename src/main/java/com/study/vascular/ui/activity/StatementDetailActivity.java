/*
 * Shows the fixed statement on how to read results in the single-text layout. As a plain Activity,
 * it sets its content directly in onCreate rather than through getLayoutId and initViews.
 */
package com.study.vascular.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.study.vascular.R;

/**
 * Shows the statement on how to read the results.
 */
public class StatementDetailActivity extends Activity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, StatementDetailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ((TextView) findViewById(R.id.tv_text)).setText(R.string.statement_detail);
    }
}
