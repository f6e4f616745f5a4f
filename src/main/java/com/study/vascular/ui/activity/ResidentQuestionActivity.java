/*
 * Steps through a questionnaire one choice question at a time, letting the questionnaire object
 * decide which question comes before or after the current one. Each step stores the adapter's
 * answer on the question and in the questionnaire, then shows the neighbouring question. Past the
 * last question, the answers are saved and submitted, and the result screen replaces this one.
 * Choice adapters report their state through onSelectionChanged, which enables or disables the
 * next button.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.huawei.hiresearch.bridge.model.bridge.ChoiceInfo;
import com.huawei.hiresearch.common.utli.DateUtil;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.model.StrategiedQuestionInfo;
import com.study.vascular.model.StrategiedQuestionnaireInfo;
import com.study.vascular.persistence.bean.LocalQuestionnaire;
import com.study.vascular.persistence.listener.SelectionListener;
import com.study.vascular.ui.adapter.MultiChoiceAdapter;
import com.study.vascular.ui.adapter.SingleChoiceAdapter;
import com.study.vascular.ui.view.QuestionListView;
import com.study.vascular.upload.HiResearchUploader;
import com.study.vascular.utils.GsonUtils;
import com.study.vascular.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The local hospital-visit questionnaire (extra "questionnaire"), one choice question at a time.
 * The answers and the fill time are saved under "submit_local_questionnaire" (a JSON list of
 * strings, the time last), sent to the research platform, and shown in the result screen.
 */
public class ResidentQuestionActivity extends BaseActivity implements AdapterView.OnItemClickListener, SelectionListener {
    @BindView(R.id.tv_question_title)
    TextView mTvQuestionTitle;
    @BindView(R.id.lv_question)
    QuestionListView mLvQuestion;
    @BindView(R.id.btn_last_question)
    TextView mBtnLastQuestion;
    @BindView(R.id.btn_next_question)
    TextView mBtnNextQuestion;

    private StrategiedQuestionnaireInfo questionnaire;
    /**
     * The question currently on screen; showQuestion sets it together with the adapter.
     */
    private StrategiedQuestionInfo currentQuestion;
    /**
     * Declared as the single-choice type; for a multi-choice question it holds a
     * MultiChoiceAdapter instead.
     */
    private SingleChoiceAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_resident_question;
    }

    @Override
    public void parseIntent(Intent intent) {
        questionnaire = intent.getParcelableExtra("questionnaire");
    }

    @Override
    public void initViews() {
        setTitleText(questionnaire.getTitle());
        showQuestion(questionnaire.getNextStrategiedQuestion(null));
    }

    private void showQuestion(StrategiedQuestionInfo question) {
        currentQuestion = question;
        mTvQuestionTitle.setText(question.getContent());
        // Type "01" gets the multi-choice adapter; every other type gets single choice.
        adapter = "01".equals(question.getType()) ? new MultiChoiceAdapter(this, false, question, this)
                : new SingleChoiceAdapter(this, false, question, this);
        mLvQuestion.setAdapter(adapter);
        mLvQuestion.setOnItemClickListener(this);
        mBtnLastQuestion.setEnabled(questionnaire.getPreviousStrategiedQuestion(question) != null);
        // The next button starts enabled only for a question that is already answered, for example
        // when coming back to it. onSelectionChanged updates it afterwards.
        mBtnNextQuestion.setEnabled(question.isAnswered());
        // On the last question, where no next question exists, the button reads commit instead of
        // next.
        mBtnNextQuestion.setText(questionnaire.getNextStrategiedQuestion(question) == null ? R.string.text_commit : R.string.text_next_question);
    }

    @OnClick({R.id.btn_last_question, R.id.btn_next_question})
    public void onViewClick(View v) {
        // The answer is saved before moving in either direction, so going back and forward keeps
        // what was chosen.
        currentQuestion.setAnswer(adapter.getAnswerInfo());
        questionnaire.setAnswerInfo(currentQuestion.getQuestionId(), currentQuestion.getAnswer());
        boolean back = v.getId() == R.id.btn_last_question;
        StrategiedQuestionInfo question = back ? questionnaire.getPreviousStrategiedQuestion(currentQuestion)
                : questionnaire.getNextStrategiedQuestion(currentQuestion);
        if (question != null) {
            showQuestion(question);
        } else if (!back) {
            saveAnswers();
        }
    }

    private void saveAnswers() {
        List<String> results = new ArrayList<>();
        for (StrategiedQuestionInfo question : questionnaire.getQuestions()) {
            StringBuilder line = new StringBuilder(question.getContent());
            // Builds, for example, "Q A, B" for content Q with choices A and B: the first key
            // follows a space, and each later key follows a comma.
            for (ChoiceInfo choice : question.getAnswer().getChoices()) {
                line.append(line.length() > question.getContent().length() ? ", " : " ").append(choice.getKey());
            }
            results.add(line.toString());
        }
        // The fill time is appended last, after one line per question.
        results.add(DateUtil.getCurrentDate());
        SpUtils.putString("submit_local_questionnaire", GsonUtils.getGson().toJson(results));
        HiResearchUploader.getInstance().fillQuestionnaire(new LocalQuestionnaire(), questionnaire.getQuestionResultList(),
                questionnaire.getQuestions(), new HiResearchUploader.UploadListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String message) {
                    }
                });
        // The result screen starts before this one finishes, so the user lands there.
        startActivity(new Intent(this, QuestionResultActivity.class));
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A multi-choice row toggles its own CheckBox; single-choice selection goes through the
        // adapter.
        if (adapter instanceof MultiChoiceAdapter) {
            CheckBox cbState = view.findViewById(R.id.cbState);
            cbState.setChecked(!cbState.isChecked());
        } else {
            adapter.selectItem(position, view);
        }
    }

    @Override
    public void onSelectionChanged(int state) {
        // State 2 leaves the button as it is; state 1 enables it, and states 0 and 3 disable it.
        if (state != 2) {
            mBtnNextQuestion.setEnabled(state == 1);
        }
    }
}
