package com.study.vascular.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hiresearch.bridge.model.bridge.AnswerInfo;
import com.huawei.hiresearch.bridge.model.bridge.QuestionResult;
import com.huawei.hiresearch.bridge.model.bridge.QuestionnaireInfo;
import com.study.vascular.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A questionnaire with its questions in the order they are asked and the answers given. The local
 * questionnaire (assets/questionnaire.txt) is this class as JSON. Parcelled as JSON.
 */
public class StrategiedQuestionnaireInfo implements Parcelable {
    private String id;
    private String projectId;
    private String title;
    private String description;
    private List<StrategiedQuestionInfo> questions = new ArrayList<>();
    private List<QuestionResult> questionResultList = new ArrayList<>();
    private boolean compelete;
    private String compeleteDate;

    /** For Gson (the local questionnaire), so the lists above are created. */
    private StrategiedQuestionnaireInfo() {
    }

    public StrategiedQuestionnaireInfo(QuestionnaireInfo info) {
        id = info.getId();
        projectId = info.getProjectId();
        title = info.getTitle();
        description = info.getDescription();
        for (int i = 0; info.getQuestions() != null && i < info.getQuestions().size(); i++) {
            questions.add(new StrategiedQuestionInfo(info.getQuestions().get(i), i));
        }
    }

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<StrategiedQuestionInfo> getQuestions() {
        return questions;
    }

    /** The question after {@code question} (the first one for null), or null after the last. */
    public StrategiedQuestionInfo getNextStrategiedQuestion(StrategiedQuestionInfo question) {
        int next = question == null ? 0 : questions.indexOf(question) + 1;
        return next < questions.size() ? questions.get(next) : null;
    }

    /** The question before {@code question}, or null for the first. */
    public StrategiedQuestionInfo getPreviousStrategiedQuestion(StrategiedQuestionInfo question) {
        int previous = questions.indexOf(question) - 1;
        return previous >= 0 ? questions.get(previous) : null;
    }

    /** Keeps one result per question; a null answer removes it. */
    public void setAnswerInfo(String questionId, AnswerInfo answer) {
        for (int i = questionResultList.size() - 1; i >= 0; i--) {
            if (questionResultList.get(i).getQuestionId().equals(questionId)) {
                questionResultList.remove(i);
            }
        }
        if (answer != null) {
            questionResultList.add(new QuestionResult(questionId, answer));
        }
    }

    public List<QuestionResult> getQuestionResultList() {
        return questionResultList;
    }

    public void setCompelete(boolean compelete) {
        this.compelete = compelete;
    }

    public void setCompeleteDate(String compeleteDate) {
        this.compeleteDate = compeleteDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonUtils.getGson().toJson(this));
    }

    public static final Creator<StrategiedQuestionnaireInfo> CREATOR = new Creator<StrategiedQuestionnaireInfo>() {
        @Override
        public StrategiedQuestionnaireInfo createFromParcel(Parcel in) {
            return GsonUtils.getGson().fromJson(in.readString(), StrategiedQuestionnaireInfo.class);
        }

        @Override
        public StrategiedQuestionnaireInfo[] newArray(int size) {
            return new StrategiedQuestionnaireInfo[size];
        }
    };
}
