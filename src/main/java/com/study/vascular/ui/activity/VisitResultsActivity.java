/*
 * Loads the bundled questionnaire.txt asset as one JSON string when the intent is parsed, and
 * routes button taps to one of three screens. The questionnaire button first checks SpUtils for a
 * saved submission under submit_local_questionnaire and opens QuestionResultActivity if one
 * exists. Only otherwise is the loaded text parsed with Gson into StrategiedQuestionnaireInfo and
 * sent to ResidentQuestionActivity as the questionnaire extra.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;

import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.study.vascular.utils.ClickFilter;
import com.study.vascular.R;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.model.StrategiedQuestionnaireInfo;
import com.study.vascular.utils.ActivityNavigator;
import com.study.vascular.utils.GsonUtils;
import com.study.vascular.utils.SpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class VisitResultsActivity extends BaseActivity {
    /**
     * Holds the whole asset text. Lines are joined with no separator, because readLine strips line
     * endings.
     */
    private StringBuilder questionnaireJson;


    @Override
    public void parseIntent(Intent intent) {
        // Recreated on every parseIntent so the questionnaire text is never appended twice.
        questionnaireJson = new StringBuilder();
        AssetManager assets = getAssets();
        try {
            InputStream open = assets.open("questionnaire.txt");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(open, "UTF-8"));
            // readLine returns null at end of stream, which ends the loop, so an empty asset
            // leaves the builder empty.
            String line = bufferedReader.readLine();
            while (line != null) {
                questionnaireJson.append(line);
                line = bufferedReader.readLine();
            }
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.tv_parent_result));
    }

    @OnClick({R.id.questionnaire, R.id.visit_result})
    public void onViewClicked(View view) {
        // Taps that ClickFilter reports as fast are ignored, so one burst of taps starts at most
        // one screen.
        if (ClickFilter.getInstance().isFastClick(view)) {
            return;
        }
        switch (view.getId()){
            case R.id.questionnaire:
                // Any non-empty stored value sends the user to the result screen instead of the
                // questionnaire.
                String questionnaireResult = SpUtils.getString("submit_local_questionnaire", "");
                if(!TextUtils.isEmpty(questionnaireResult)){
                    startActivity(new Intent(this, QuestionResultActivity.class));
                } else {
                    if(!TextUtils.isEmpty(questionnaireJson)){
                        // TypeToken gives Gson the target type. If parsing yields null, no screen
                        // is started.
                        Type type = new TypeToken<StrategiedQuestionnaireInfo>() {
                        }.getType();
                        StrategiedQuestionnaireInfo questionnaireInfo = GsonUtils.getGson().fromJson(questionnaireJson.toString(), type);
                        if (questionnaireInfo != null) {
                            Intent intent1 = new Intent(VisitResultsActivity.this, ResidentQuestionActivity.class);
                            intent1.putExtra("questionnaire", questionnaireInfo);
                            startActivity(intent1);
                        }
                    }
                }
                break;
            case R.id.visit_result:
                ActivityNavigator.navigate(this, TreatResultActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_visit_results;
    }
}
