/*
 * Shows one instruction text, chosen by the InsType's type, optionally headed by the InsType's
 * data on its own line.
 */
package com.study.vascular.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.study.vascular.R;
import com.study.vascular.model.InsType;

/**
 * Shows the instruction text named by the InsType's type, with its value when one is passed.
 */
public class InstructionActivity extends Activity {
    /**
     * Indexed by InsType.getType(): 0 usage, 1 pulse, 2 pwv, 3 stiffness. A type outside 0 to 3
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TEXTS = {R.string.ins_usage, R.string.ins_pulse, R.string.ins_pwv, R.string.ins_stiffness};

    public static void start(Context context, InsType insType) {
        context.startActivity(new Intent(context, InstructionActivity.class).putExtra("insType", insType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        InsType insType = (InsType) getIntent().getSerializableExtra("insType");
        String text = getString(TEXTS[insType.getType()]);
        // When data is present it goes first. For example, data "72" with type 1 gives "72", then
        // a newline, then the pulse text.
        if (insType.getData() != null) {
            text = insType.getData() + "\n" + text;
        }
        ((TextView) findViewById(R.id.tv_text)).setText(text);
    }
}
