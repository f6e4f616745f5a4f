/*
 * Robolectric tests of two questionnaire flows. One loads the first questionnaire from the stub
 * JSON file, answers it question by question and checks the next button's enabled state at each
 * step, the final "Submit" label, the result code and the answers stored as study data. The other
 * runs the local visit questionnaire from VisitResultsActivity through nine questions to
 * QuestionResultActivity, then checks that the visit screen now opens the results and that the
 * results screen can start the questionnaire again. The click and tap helpers idle the main looper
 * after each action, so assertions see the updated views.
 */
package com.study.vascular.ui.activity;

import static com.study.vascular.TestSupport.idle;
import static com.study.vascular.TestSupport.signIn;
import static com.study.vascular.TestSupport.studyData;
import static com.study.vascular.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hiresearch.bridge.model.bridge.QuestionnaireInfo;
import com.study.vascular.R;
import com.study.vascular.model.StrategiedQuestionnaireInfo;
import com.study.vascular.ui.view.QuestionScoreView;
import com.study.vascular.utils.GsonUtils;
import com.study.vascular.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.time.Duration;
import java.util.Collections;

/** The platform's questionnaire answered to the end and stored; the local visit questionnaire filled, shown, filled again. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    @Test
    public void aPlatformQuestionnaireOfEachTypeIsAnsweredAndStored() throws Exception {
        signIn();
        // Only the first entry of the stub array is used; it is wrapped and passed under the
        // "questionnaire" extra that the activity reads.
        QuestionnaireInfo info = GsonUtils.getGson().fromJson(new FileReader("stubs/hiresearch/content/questionnaires.json"), QuestionnaireInfo[].class)[0];
        Intent intent = new Intent().putExtra("questionnaire", new StrategiedQuestionnaireInfo(info));
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        TextView next = activity.findViewById(R.id.btn_next_question);
        ListView choices = activity.findViewById(R.id.lv_question);

        // Next stays disabled until the current question has an answer; each tap then moves to the
        // next question.
        assertFalse(next.isEnabled());
        click(choices, 1);
        tap(next);
        // Two rows are chosen on this question, and both answers are looked for in the stored data
        // below.
        click(choices, 0);
        click(choices, 1);
        tap(next);
        EditText input = ((ListView) activity.findViewById(R.id.lv_answer)).getChildAt(0).findViewById(R.id.et_answer);
        // On the free-text question, next is enabled only while the input is non-empty; clearing
        // it disables the button again.
        assertFalse(next.isEnabled());
        input.setText("aspirin");
        assertTrue(next.isEnabled());
        input.setText("");
        assertFalse(next.isEnabled());
        input.setText("aspirin");
        tap(next);
        // Choosing row 2 alone leaves next disabled here, and adding row 0 enables it.
        click(choices, 2);
        assertFalse(next.isEnabled());
        click(choices, 0);
        tap(next);
        ((QuestionScoreView) activity.findViewById(R.id.view_score)).setProgress(6);
        // On the last question the next button's label changes to "Submit".
        assertEquals("Submit", next.getText().toString());
        tap(next);

        // Submitting stores the answers asynchronously; the activity finishes with result code
        // 61001.
        waitFor(activity::isFinishing);
        assertEquals(61001, shadowOf(activity).getResultCode());
        String stored = studyData(Collections.singletonMap("type", "questionnaire_result"));
        for (String answer : new String[]{"\"No\"", "High blood pressure", "Diabetes", "aspirin", "\"Sleep\"", "\"7\""}) {
            assertTrue(answer + " in " + stored, stored.contains(answer));
        }
        // Besides containing each answer, the stored text must place "Sleep" ahead of "Heart".
        assertTrue(stored.indexOf("\"Sleep\"") < stored.indexOf("\"Heart\""));
    }

    @Test
    public void theLocalQuestionnaireIsFilledShownAndFilledAgain() {
        VisitResultsActivity visit = Robolectric.buildActivity(VisitResultsActivity.class).setup().get();
        tap(visit.findViewById(R.id.questionnaire));
        Intent started = shadowOf(visit).getNextStartedActivity();
        ResidentQuestionActivity resident = Robolectric.buildActivity(ResidentQuestionActivity.class, started).setup().get();
        TextView next = resident.findViewById(R.id.btn_next_question);
        // Nine questions, each answered with row 0 except the second, which takes row 4, and each
        // disabling next until answered.
        for (int i = 0; i < 9; i++) {
            assertFalse(next.isEnabled());
            click(resident.findViewById(R.id.lv_question), i == 1 ? 4 : 0);
            tap(next);
        }
        // After the ninth answer the questionnaire finishes and has started the results screen,
        // which is built from that recorded intent.
        assertTrue(resident.isFinishing());
        QuestionResultActivity result = Robolectric.buildActivity(QuestionResultActivity.class,
                shadowOf(resident).getNextStartedActivity()).setup().get();
        assertEquals(9, ((ListView) result.findViewById(R.id.result_question)).getAdapter().getCount());
        assertTrue(((TextView) result.findViewById(R.id.time)).getText().toString().matches("Filled in: \\d{4}-.*"));
        // The submitted answers are kept in SpUtils under this key, and that stored text is what
        // this line checks.
        assertTrue(SpUtils.getString("submit_local_questionnaire", "").contains("以上均无"));

        // Moves the main looper clock two seconds ahead before the visit screen is tapped a second
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(visit.findViewById(R.id.questionnaire));
        // With answers stored, the same button on the visit screen now opens the results rather
        // than the questionnaire.
        assertEquals(QuestionResultActivity.class.getName(), shadowOf(visit).getNextStartedActivity().getComponent().getClassName());
        tap(result.findViewById(R.id.btn_again_question));
        assertEquals(ResidentQuestionActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Uses the already laid-out child at that index, so the row must be on screen; the row number
     * is passed as both position and id.
     */
    private static void click(ListView list, int row) {
        View view = list.getChildAt(row);
        list.performItemClick(view, row, row);
        idle();
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }
}
