package com.study.vascular.ui.activity;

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

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.bridge.QuestionnaireInfo;
import com.huawei.hiresearch.bridge.provider.AuthenticationProvider;
import com.study.common.http.ErrorMsg;
import com.study.common.http.HttpCallback;
import com.study.vascular.R;
import com.study.vascular.model.StrategiedQuestionnaireInfo;
import com.study.vascular.ui.view.QuestionScoreView;
import com.study.vascular.upload.ApiClient;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.GsonUtils;
import com.study.vascular.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The platform's questionnaire answered to the end and stored; the local visit questionnaire filled, shown, filled again. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    @Test
    public void aPlatformQuestionnaireOfEachTypeIsAnsweredAndStored() throws Exception {
        AuthenticationProvider auth = BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider();
        AtomicReference<Object> session = new AtomicReference<>();
        auth.signIn(AppConfig.PROJECT_ID, "user-" + UUID.randomUUID()).subscribe(session::set, session::set);
        waitFor(() -> session.get() != null);
        QuestionnaireInfo info = GsonUtils.getGson().fromJson(new FileReader("stubs/hiresearch/content/questionnaires.json"), QuestionnaireInfo[].class)[0];
        Intent intent = new Intent().putExtra("questionnaire", new StrategiedQuestionnaireInfo(info));
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        TextView next = activity.findViewById(R.id.btn_next_question);
        ListView choices = activity.findViewById(R.id.lv_question);

        assertFalse(next.isEnabled());
        click(choices, 1);
        tap(next);
        click(choices, 0);
        click(choices, 1);
        tap(next);
        EditText input = ((ListView) activity.findViewById(R.id.lv_answer)).getChildAt(0).findViewById(R.id.et_answer);
        assertFalse(next.isEnabled());
        input.setText("aspirin");
        assertTrue(next.isEnabled());
        input.setText("");
        assertFalse(next.isEnabled());
        input.setText("aspirin");
        tap(next);
        click(choices, 2);
        assertFalse(next.isEnabled());
        click(choices, 0);
        tap(next);
        ((QuestionScoreView) activity.findViewById(R.id.view_score)).setProgress(6);
        assertEquals("Submit", next.getText().toString());
        tap(next);

        waitFor(activity::isFinishing);
        assertEquals(61001, shadowOf(activity).getResultCode());
        String stored = list(auth.getUserSessionInfo().getSessionToken());
        for (String answer : new String[]{"\"No\"", "High blood pressure", "Diabetes", "aspirin", "\"Sleep\"", "\"7\""}) {
            assertTrue(answer + " in " + stored, stored.contains(answer));
        }
        assertTrue(stored.indexOf("\"Sleep\"") < stored.indexOf("\"Heart\""));
    }

    @Test
    public void theLocalQuestionnaireIsFilledShownAndFilledAgain() {
        VisitResultsActivity visit = Robolectric.buildActivity(VisitResultsActivity.class).setup().get();
        tap(visit.findViewById(R.id.questionnaire));
        Intent started = shadowOf(visit).getNextStartedActivity();
        ResidentQuestionActivity resident = Robolectric.buildActivity(ResidentQuestionActivity.class, started).setup().get();
        TextView next = resident.findViewById(R.id.btn_next_question);
        for (int i = 0; i < 9; i++) {
            assertFalse(next.isEnabled());
            click(resident.findViewById(R.id.lv_question), i == 1 ? 4 : 0);
            tap(next);
        }
        assertTrue(resident.isFinishing());
        QuestionResultActivity result = Robolectric.buildActivity(QuestionResultActivity.class,
                shadowOf(resident).getNextStartedActivity()).setup().get();
        assertEquals(9, ((ListView) result.findViewById(R.id.result_question)).getAdapter().getCount());
        assertTrue(((TextView) result.findViewById(R.id.time)).getText().toString().matches("Filled in: \\d{4}-.*"));
        assertTrue(SpUtils.getString("submit_local_questionnaire", "").contains("以上均无"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(visit.findViewById(R.id.questionnaire));
        assertEquals(QuestionResultActivity.class.getName(), shadowOf(visit).getNextStartedActivity().getComponent().getClassName());
        tap(result.findViewById(R.id.btn_again_question));
        assertEquals(ResidentQuestionActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    private static void click(ListView list, int row) {
        View view = list.getChildAt(row);
        list.performItemClick(view, row, row);
        idle();
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    /** The questionnaire results stored by the platform, as text. */
    private static String list(String token) {
        AtomicReference<Object> reply = new AtomicReference<>();
        ApiClient.getInstance().request(AppConfig.BASE_URL + "/bridgeservice/v1/study/data", token,
                Collections.<String, Object>singletonMap("type", "questionnaire_result"), new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        reply.set(data);
                    }

                    @Override
                    public void onFailure(ErrorMsg errorMsg) {
                        reply.set(errorMsg);
                    }
                });
        waitFor(() -> reply.get() != null);
        return String.valueOf(reply.get());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
