/*
 * Runs a questionnaire one question at a time and submits the answers. The questionnaire object
 * comes from the intent, and its next and previous strategy methods decide which question follows.
 * showQuestion dispatches on the question's type code to build the matching adapter or score view.
 * currentQuestion and the adapter for its type are shared state that saveCurrentAnswer reads back
 * before each move. On the last question the next button turns into submit, which hands the
 * questionnaire to the presenter. The submit callbacks hide the loading view, and a successful
 * submit returns the completed questionnaire to the caller.
 */
package com.study.vascular.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.huawei.hiresearch.bridge.model.bridge.AnswerInfo;
import com.huawei.hiresearch.bridge.model.bridge.ChoiceInfo;
import com.huawei.hiresearch.bridge.model.bridge.QuestionResult;
import com.huawei.hiresearch.bridge.model.response.dataupload.DataUploadResultResp;
import com.huawei.hiresearch.common.utli.DateUtil;
import com.study.common.log.LogUtils;
import com.study.vascular.utils.NetworkUtils;
import com.study.vascular.R;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.model.StrategiedQuestionInfo;
import com.study.vascular.model.StrategiedQuestionnaireInfo;
import com.study.vascular.persistence.listener.AnswerChangeListener;
import com.study.vascular.persistence.listener.SubmitCallback;
import com.study.vascular.persistence.listener.SelectionListener;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.ui.adapter.AnswerInputAdapter;
import com.study.vascular.ui.adapter.MultiChoiceAdapter;
import com.study.vascular.ui.adapter.SingleChoiceAdapter;
import com.study.vascular.ui.adapter.SortAdapter;
import com.study.vascular.ui.detect.presenter.QuestionnairePresenter;
import com.study.vascular.ui.view.QuestionListView;
import com.study.vascular.ui.view.QuestionScoreView;
import com.study.vascular.utils.DialogUtils;
import com.obrora.extra.dialog.ConfirmDialog;

import java.util.List;

/**
 * Registered as the item-click, answer-state, submit and selection listener, so the adapters, the
 * score view and the presenter all call back into this one activity.
 */
public class QuestionnaireActivity extends BaseActivity implements AdapterView.OnItemClickListener, AnswerChangeListener, SubmitCallback, SelectionListener {
    @BindView(R.id.tv_questionnaire_title)
    TextView mTvQuestionnaireTitle;
    @BindView(R.id.tv_questionnaire_description)
    TextView mTvQuestionnaireDescription;
    @BindView(R.id.tv_question_type)
    TextView mTvQuestionType;
    @BindView(R.id.tv_question_prompt)
    TextView mTvQuestionPrompt;
    @BindView(R.id.tv_question_title)
    TextView mTvQuestionTitle;
    @BindView(R.id.lv_question)
    QuestionListView mLvQuestion;
    @BindView(R.id.view_score)
    QuestionScoreView mViewScore;
    @BindView(R.id.lv_answer)
    QuestionListView lvAnswer;
    @BindView(R.id.btn_last_question)
    TextView mBtnLastQuestion;
    @BindView(R.id.btn_next_question)
    TextView mBtnNextQuestion;

    // 单选、多选、排序、输入Adapter
    private SingleChoiceAdapter singleChoiceAdapter;
    private MultiChoiceAdapter multiChoiceAdapter;
    private SortAdapter sortAdapter;
    private AnswerInputAdapter answerAdapter;

    // 问卷信息
    private StrategiedQuestionnaireInfo questionnaire;
    // 问题项目id
    private String projectId;
    // 问卷标题
    private String questionnaireTitle;
    // 当前问题
    private StrategiedQuestionInfo currentQuestion;
    // 当前用户信息
    private UserInfoBean userInfo;

    /**
     * Registered through addCallback in parseIntent; it performs the upload in commitAnswers.
     */
    private QuestionnairePresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.question_activity_questionnaire_v1;
    }

    @Override
    public void parseIntent(Intent intent) {
        // Reads from getIntent() rather than the argument; the "questionnaire" extra is required,
        // since projectId is taken from it right away.
        questionnaire = getIntent().getParcelableExtra("questionnaire");
        projectId = questionnaire.getProjectId();

        questionnaireTitle = getIntent().getStringExtra("questionnaire_title");
        // Falls back to the generic questionnaire title when the caller passes none.
        questionnaireTitle = TextUtils.isEmpty(questionnaireTitle) ? getString(R.string.title_questionnaire) : questionnaireTitle;

        presenter = new QuestionnairePresenter();
        addCallback(presenter);

        userInfo = UserInfoManager.getInstance().getUserInfo();
    }

    @Override
    public void initViews() {
        // 设置问卷标题
        setTitleText(questionnaireTitle);
        // 设置问卷基本信息
        mTvQuestionnaireTitle.setText(questionnaire.getTitle());
        mTvQuestionnaireDescription.setText(questionnaire.getDescription());
        // 显示第一题
        showQuestion(questionnaire.getNextStrategiedQuestion(null));
    }

    /**
     * 显示题目
     */
    private void showQuestion(StrategiedQuestionInfo q) {
        // Runs before the null check, so the keyboard is hidden even when there is no question to
        // move to.
        hideKeyboard();
        if (q == null) {
            // A null question leaves currentQuestion and every view unchanged.
            return;
        }
        // 题目信息（共用部分）
        currentQuestion = q;
        // 题目类型
        String type = currentQuestion.getType();
        // The raw code shown here is replaced by a localized label in each show method; only an
        // unknown code stays visible as it is.
        mTvQuestionType.setText(type);
        // 题干
        mTvQuestionTitle.setText(currentQuestion.getContent());
        // 根据不同问题类型，设置界面
        switch (type) {
            // 单选
            case "00":
                // Each show method hides the views of the other types and installs a new adapter
                // built from currentQuestion.
                showSingleChoiceQuestion();
                break;

            // 多选
            case "01":
                showMultiChoiceQuestion();
                break;

            // 输入
            case "02":
                showAnswerQuestion();
                break;

            // 排序
            case "03":
                showSortQuestion();
                break;

            // 计分
            case "04":
                showScoreQuestion();
                break;

            default:
                break;
        }
        // Runs after the type-specific setup, so the button state reflects the question just
        // shown.
        updateNavigationButtons();
    }

    private void showSingleChoiceQuestion() {
        // 题目类型：单选
        mTvQuestionType.setText(getString(R.string.question_type_single));
        mTvQuestionPrompt.setVisibility(View.GONE);
        // 单选答案列表
        mLvQuestion.setVisibility(View.VISIBLE);
        lvAnswer.setVisibility(View.GONE);
        mViewScore.setVisibility(View.GONE);
        // This is the adapter saveCurrentAnswer reads for type "00", so it must belong to the
        // question currently on screen.
        singleChoiceAdapter = new SingleChoiceAdapter(this, false, currentQuestion, this);
        mLvQuestion.setAdapter(singleChoiceAdapter);
        mLvQuestion.setOnItemClickListener(this);
    }

    private void showMultiChoiceQuestion() {
        // 题目类型：多选
        mTvQuestionType.setText(getString(R.string.question_type_multiple));
        mTvQuestionPrompt.setVisibility(View.VISIBLE);
        mLvQuestion.setVisibility(View.VISIBLE);
        lvAnswer.setVisibility(View.GONE);
        mViewScore.setVisibility(View.GONE);
        // 答题提示
        mTvQuestionPrompt.setText(String.format(getString(R.string.question_prompt_max), currentQuestion.getTop()));
        // 多选答案列表
        multiChoiceAdapter = new MultiChoiceAdapter(this, false, currentQuestion, this);
        mLvQuestion.setAdapter(multiChoiceAdapter);
        mLvQuestion.setOnItemClickListener(this);
    }

    private void showSortQuestion() {
        // 题目类型：排序
        mTvQuestionType.setText(getString(R.string.question_type_sort));
        mTvQuestionPrompt.setVisibility(View.VISIBLE);
        mLvQuestion.setVisibility(View.VISIBLE);
        lvAnswer.setVisibility(View.GONE);
        mViewScore.setVisibility(View.GONE);
        // 答题提示
        mTvQuestionPrompt.setText(String.format(getString(R.string.question_prompt_min), currentQuestion.getMinItems()));
        // 排序答案列表
        sortAdapter = new SortAdapter(this, currentQuestion, this);
        mLvQuestion.setAdapter(sortAdapter);
        mLvQuestion.setOnItemClickListener(this);
    }

    private void showScoreQuestion() {
        // 题目类型：计分
        mTvQuestionType.setText(getString(R.string.question_type_score));
        mTvQuestionPrompt.setVisibility(View.VISIBLE);
        mLvQuestion.setVisibility(View.GONE);
        lvAnswer.setVisibility(View.GONE);
        mViewScore.setVisibility(View.VISIBLE);
        // 答题提示
        List<ChoiceInfo> scoreChoices = currentQuestion.getChoices();
        // The keys of the first two choices are taken as the bounds; for keys "1" and "10" the
        // prompt shows 1 and 10. A non-numeric key makes parseInt throw.
        int minScore = Integer.parseInt(scoreChoices.get(0).getKey());
        int maxScore = Integer.parseInt(scoreChoices.get(1).getKey());
        mTvQuestionPrompt.setText(String.format(getString(R.string.question_prompt_score), minScore, maxScore));
        // 设置计分View内容
        mViewScore.bindQuestion(currentQuestion, this);
    }

    private void showAnswerQuestion() {
        // 题目类型：录入
        mTvQuestionType.setText(getString(R.string.question_type_answer));
        mLvQuestion.setVisibility(View.GONE);
        lvAnswer.setVisibility(View.VISIBLE);
        mTvQuestionPrompt.setVisibility(View.GONE);
        mViewScore.setVisibility(View.GONE);
        // Input answers live in their own list, lvAnswer, rather than mLvQuestion.
        answerAdapter = new AnswerInputAdapter(this, currentQuestion, this);
        lvAnswer.setAdapter(answerAdapter);
        lvAnswer.setOnItemClickListener(this);
    }

    /**
     * 更新左右导航按钮的显示状态与按钮文字
     */
    private void updateNavigationButtons() {
        // 是否有上一题
        mBtnLastQuestion.setEnabled(questionnaire.getPreviousStrategiedQuestion(currentQuestion) != null);

        // 是否可以进入下一题
        String type = currentQuestion.getType();
        // For a sort question, being answered is not enough: with a minimum of 3 and only 2 items
        // ranked, next stays disabled.
        boolean next = currentQuestion.isAnswered();
        if (type.equals("03")) {
            if (next) {
                next = currentQuestion.getAnswer().getChoices().size() >= currentQuestion.getMinItems();
            }
        }
        setNextButtonEnabled(next);

        // 最后一题不显示“下一题”，而显示“提交问卷”
        if (questionnaire.getNextStrategiedQuestion(currentQuestion) != null) {
            // The button text also acts as a mode flag, because onViewClick compares it with the
            // commit string to decide between moving on and submitting.
            mBtnNextQuestion.setText(getString(R.string.text_next_question));
        } else {
            mBtnNextQuestion.setText(getString(R.string.text_commit));
        }

        // 只有第一题才显示问卷标题与说明
        if (currentQuestion.getOriginalIndex() == 0) {
            // Only the question at original index 0 shows the questionnaire title and description.
            mTvQuestionnaireTitle.setVisibility(View.VISIBLE);
            mTvQuestionnaireDescription.setVisibility(View.VISIBLE);
        } else {
            mTvQuestionnaireTitle.setVisibility(View.GONE);
            mTvQuestionnaireDescription.setVisibility(View.GONE);
        }
    }

    /**
     * 输入框失去焦点，软键盘消失
     */
    private void hideKeyboard() {
        InputMethodManager imm = null;
        // With no focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 提交问卷
     */
    private void commitAnswers() {
        // Without a network connection only a tip is shown; no loading view starts and the
        // activity stays on the last question.
        if (!NetworkUtils.isNetworkAvailable()) {
            NetworkUtils.showNoNetworkTip(activity);
        } else {
            // Each of the three submit callbacks calls hideLoading to close this.
            showLoading();
            presenter.submitQuestionnaire(questionnaire);
        }
    }

    @OnClick({R.id.btn_last_question, R.id.btn_next_question})
    public void onViewClick(View v) {
        switch (v.getId()) {
            // 上一题
            case R.id.btn_last_question:
                // The answer is saved first, and the previous question is looked up from
                // currentQuestion before showQuestion replaces it.
                saveCurrentAnswer();
                showQuestion(questionnaire.getPreviousStrategiedQuestion(currentQuestion));
                break;

            // 下一题
            case R.id.btn_next_question:
                // Saving before the commit check puts the last question's answer into the
                // submitted questionnaire.
                saveCurrentAnswer();
                // Matches the text set in updateNavigationButtons when no next question exists.
                if (mBtnNextQuestion.getText().toString().equals(getString(R.string.text_commit))) {
                    commitAnswers();
                } else {
                    showQuestion(questionnaire.getNextStrategiedQuestion(currentQuestion));
                }
                break;
        }
    }

    /**
     * 保存当前题答案到已答列表
     */
    private void saveCurrentAnswer() {
        String type = currentQuestion.getType();
        // Stays null for an unknown type code, and that null is still written to both the question
        // and the questionnaire.
        AnswerInfo answer = null;
        LogUtils.v(tag, "问题类型: " + type);
        switch (type) {
            // 单选
            case "00":
                // Uses the adapter built by the most recent show method; it matches because
                // currentQuestion's type picked that method.
                answer = singleChoiceAdapter.getAnswerInfo();
                break;

            // 多选
            case "01":
                answer = multiChoiceAdapter.getAnswerInfo();
                break;

            // 输入
            case "02":
                // An input answer is wrapped from the adapter's text, not produced by the adapter
                // itself.
                answer = new AnswerInfo(answerAdapter.getInputAnswer());
                break;

            // 排序
            case "03":
                answer = sortAdapter.getAnswerInfo();
                break;

            // 计分
            case "04":
                answer = mViewScore.getScoreAnswerInfo();
                break;

            default:
                break;
        }
        LogUtils.v(tag, "问题答案: " + answer);
        // 1. 当前问题保存答案
        currentQuestion.setAnswer(answer);
        // 2. 当前问卷列表中保存答案
        questionnaire.setAnswerInfo(currentQuestion.getQuestionId(), answer);
    }

    /**
     * =============================================================
     * 列表项点击监听
     * =============================================================
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String type = currentQuestion.getType();
        switch (type) {
            // 单选
            case "00":
                // The single-choice adapter records the selection and updates the clicked row.
                singleChoiceAdapter.selectItem(position, view);
                break;

            // 多选
            case "01":
                // Item改变（点击）事件与CheckBox不能同时触发，所以需要手动更改checkbox的状态
                CheckBox cbState = view.findViewById(R.id.cbState);
                // Only the row's CheckBox is flipped here; the multi-choice adapter is not called
                // directly.
                cbState.setChecked(!cbState.isChecked());
                break;

            // 排序
            case "03":
                sortAdapter.selectItem(position);
                break;

            // Input and score questions ignore row clicks.
            default:
                break;
        }
    }

    /**
     * =============================================================
     * 选择改变监听
     * =============================================================
     */
    @Override
    public void onSelectionChanged(int state) {
        String type = currentQuestion.getType();

        // State 0 disables next, 1 enables it, 2 changes nothing, and 3 rechecks the sort minimum.
        if (state == 0) {
            // 无选择 -> 下一题或完成问卷不可用
            setNextButtonEnabled(false);
        } else if (state == 1) {
            // 选够 -> 下一题或完成问卷可用
            setNextButtonEnabled(true);
        } else if (state == 2) {
            // 其他选择状态，不处理
        } else if (state == 3) {
            // 排序
            if (type.equals("03")) {
                // 个数够最小 -> 下一题或完成问卷可用
                setNextButtonEnabled(sortAdapter.getSelectedCount() >= currentQuestion.getMinItems());
            }
        }
    }

    /**
     * 根据是否可以进入下一题设置“下一题”与“完成问卷”的状态
     *
     * @param enable 下一题或完成问卷是否可用
     */
    private void setNextButtonEnabled(boolean enable) {
        // The background drawable is switched together with the enabled flag so the button looks
        // the way it behaves.
        mBtnNextQuestion.setEnabled(enable);
        if (enable) {
            mBtnNextQuestion.setBackgroundResource(R.drawable.question_bg_buttons_blue_corner);
        } else {
            mBtnNextQuestion.setBackgroundResource(R.drawable.question_bg_buttons_standard_corner);
        }
    }

    /**
     * =============================================================
     * 问卷提交回调监听
     * =============================================================
     */
    @Override
    public void onSubmitted() {
        LogUtils.i(tag, "问卷提交成功");
        hideLoading();
        showToast(getString(R.string.prompt_commit_answer_success));
        // Completion and its date are set before the questionnaire goes into the result intent, so
        // the caller receives them.
        questionnaire.setCompelete(true);
        //设置完成答题时间
        questionnaire.setCompeleteDate(DateUtil.getCurrentDate());
        //回到问卷Activity
        Intent intent = new Intent();
        intent.putExtra("questionnaire_result", questionnaire);
        // The caller gets result code 61001 and the completed questionnaire under
        // "questionnaire_result".
        setResult(61001, intent);
        finish();
    }

    @Override
    public void onSubmitFailed(DataUploadResultResp baseResponse) {
        hideLoading();
        LogUtils.e(tag, "问卷提交失败：" + baseResponse.getMessage() + ",code:" + baseResponse.getCode());
        // The boolean from handleResponseCode picks which of the two failure toasts appears.
        if (DialogUtils.handleResponseCode(activity, baseResponse.getCode())) {
            showToast(getString(R.string.prompt_commit_answer_fail));
        } else {
            showToast(getString(R.string.prompt_commit_answer_fail_single));
        }
    }

    @Override
    public void onSubmitError(String error) {
        hideLoading();
        LogUtils.e(tag, "问卷提交异常：" + error);
        showToast(getString(R.string.prompt_commit_answer_fail));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so leaving by the back key goes through confirmExit.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            confirmExit();
            // Returning false after confirmExit means the key press does not close the activity by
            // default.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 有未保存的答案时弹框确认，否则直接退出
     */
    private void confirmExit() {
        List<QuestionResult> questionResultList = questionnaire.getQuestionResultList();
        // The activity closes at once only when no results are stored and both buttons are
        // disabled, as on an unanswered first question. Anything else asks for confirmation first.
        if ((questionResultList == null || questionResultList.isEmpty()) && !mBtnLastQuestion.isEnabled() && !mBtnNextQuestion.isEnabled()) {
            finish();
        } else {
            ConfirmDialog.create(activity,
                    getString(R.string.prompt_answer_unsaved_title),
                    getString(R.string.prompt_answer_unsaved_content),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity closes only if the dialog is confirmed; dismissing it
                            // keeps the user on the current question.
                            finish();
                        }
                    }).show(getFragmentManager(), "AnswerUnsaved");
        }
    }

    /**
     * =============================================================
     * 是否可以进入下一题回调
     * =============================================================
     */
    @Override
    public void onAnswerStateChanged(boolean b) {
        // Called back with whether the current answer allows moving on; it sets the button state
        // directly, without the sort-minimum check in updateNavigationButtons.
        LogUtils.i(tag, "canGoNext: " + b);
        setNextButtonEnabled(b);
    }
}
