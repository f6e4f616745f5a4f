/*
 * Shows the questionnaire answers last stored on the device, with the filling time, and can start
 * a new round of the questionnaire. parseIntent decodes the stored JSON string list and builds the
 * list adapter from it. initViews then fills the list and the time label from that same list. The
 * retry button reads the bundled questionnaire definition from assets, decodes it, and opens
 * ResidentQuestionActivity with it.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.model.StrategiedQuestionnaireInfo;
import com.study.vascular.ui.adapter.ResultAdapter;
import com.study.vascular.ui.view.QuestionListView;
import com.study.vascular.utils.GsonUtils;
import com.study.vascular.utils.SpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class QuestionResultActivity extends BaseActivity {

    @BindView(R.id.result_question)
    QuestionListView mLvQuestion;
    @BindView(R.id.time)
    TextView time;
    /**
     * Decoded from the stored JSON; initViews reads its last element as the filling time, so it
     * must hold at least one entry by then.
     */
    private List<String> submittedAnswers;
    private String submittedJson;
    private ResultAdapter adapter;
    private StringBuilder jsonBuilder;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // parseIntent must run first, because initViews installs the adapter that parseIntent
        // creates.
        parseIntent(intent);
        initViews();
    }

    @Override
    public void parseIntent(Intent intent) {
        // With the empty default, nothing is decoded and submittedAnswers keeps its earlier value.
        submittedJson = SpUtils.getString("submit_local_questionnaire", "");
        if (!TextUtils.isEmpty(submittedJson)) {
            submittedAnswers = GsonUtils.getGson().fromJson(submittedJson, new TypeToken<List<String>>() {
            }.getType());

        }
        // Rebuilt on every parse so that the list shows the latest stored answers.
        adapter = new ResultAdapter(submittedAnswers, this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_result;
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.title_questionnaire));
        mLvQuestion.setAdapter(adapter);
        // 最后一项为填写时间
        time.setText(getString(R.string.filling_in_time) + submittedAnswers.get(submittedAnswers.size() - 1));
    }

    @OnClick({R.id.btn_again_question})
    public void onViewClick(View v) {
        // A new builder on each click keeps a second click from appending the file twice.
        jsonBuilder = new StringBuilder();
        AssetManager assets = getAssets();

        try {
            InputStream stream = assets.open("questionnaire.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                // readLine strips line terminators, so the file's lines are joined with no
                // separator between them.
                jsonBuilder.append(line);
                line = reader.readLine();
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Type type = new TypeToken<StrategiedQuestionnaireInfo>() {
        }.getType();
        StrategiedQuestionnaireInfo questionnaireInfo = GsonUtils.getGson().fromJson(jsonBuilder.toString(), type);
        // Gson returns null for empty input, so an unreadable asset starts no activity.
        if (null != questionnaireInfo) {
            Intent intent = new Intent(this, ResidentQuestionActivity.class);
            intent.putExtra("questionnaire", questionnaireInfo);
            startActivity(intent);
        }
    }

}
