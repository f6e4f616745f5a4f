package com.study.vascular.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.hiresearch.bridge.BridgeClient;
import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.response.authentication.UserSessionResp;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.study.vascular.R;
import com.study.vascular.helper.SessionStore;
import com.study.vascular.helper.UserInfoManager;
import com.study.vascular.persistence.bean.UserInfoBean;
import com.study.vascular.persistence.dao.UserInfoDbManager;
import com.study.vascular.ui.activity.AboutActivity;
import com.study.vascular.ui.activity.PersonalInfoActivity;
import com.study.vascular.ui.callback.PersonalInfoView;
import com.study.vascular.ui.detect.presenter.LoginPresenter;
import com.study.vascular.utils.AppConfig;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Mine tab's jobs against the real Parse server and the research-platform stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String studyId;

    @Before
    public void signIn() throws Exception {
        String userId = "union-" + System.nanoTime();
        Map<String, String> body = new HashMap<>();
        body.put("projectId", AppConfig.PROJECT_ID);
        body.put("userId", userId);
        UserSessionResp resp = BridgeClient.call("/auth/signin", body, UserSessionResp.class, null);
        BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider().setUserSessionInfo(resp.getData());
        studyId = "study-" + userId;
        UserInfoManager.getInstance().setUserStudyId(studyId);
    }

    @Test
    public void editedPersonalInfoIsSavedLocallyAndOnParse() throws Exception {
        UserInfoBean user = user("Wang", 0);
        UserInfoDbManager.getInstance().saveUserInfo(user);
        PersonalInfoActivity.start(Robolectric.buildActivity(android.app.Activity.class).setup().get(), user, 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        PersonalInfoActivity screen = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup().get();
        assertEquals("Wang", ((EditText) screen.findViewById(R.id.et_info_name)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_info_name)).setText("Wang Wei");
        ((EditText) screen.findViewById(R.id.et_info_height)).setText("172");
        assertTrue(screen.findViewById(R.id.btn_info_save).performClick());
        waitFor(screen::isFinishing, 30);

        assertTrue(screen.isFinishing());
        assertEquals("Wang Wei", UserInfoDbManager.getInstance().getCurrentUserInfo().getUsername());
        ParseObject remote = ParseQuery.getQuery("USER_INFO_BEAN").whereEqualTo("accountId", user.getAccountId()).getFirst();
        assertEquals("Wang Wei", remote.getString("username"));
        assertEquals(172, remote.getInt("height"));
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Vascular Study\nVersion 1.0.0", ((TextView) about.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void deletedRelativeLeavesParse() throws Exception {
        SessionStore.getInstance().start();
        waitFor(() -> ParseUser.getCurrentUser() != null, 30);
        UserInfoBean relative = user("Grandpa", 1);
        ParseObject row = new ParseObject("USER_INFO_BEAN");
        UserInfoManager.getInstance().putUserInfo(relative, row);
        row.save();
        boolean[] deleted = new boolean[1];
        LoginPresenter presenter = new LoginPresenter();
        presenter.attachView(new PersonalInfoView() {
            public void onSyncSuccess() { deleted[0] = true; }
            public void onSyncError() { }
            public void onSessionExpired() { }
        });

        presenter.deleteUser(relative);
        waitFor(() -> deleted[0], 30);

        assertTrue(deleted[0]);
        assertEquals(0, ParseQuery.getQuery("USER_INFO_BEAN").whereEqualTo("accountId", relative.getAccountId()).count());
    }

    private UserInfoBean user(String name, int flag) {
        UserInfoBean user = new UserInfoBean();
        user.setAccountId("account-" + System.nanoTime());
        user.setUserStudyId(studyId);
        user.setUsername(name);
        user.setFlag(flag);
        user.setEffective(1);
        user.setHeight(165);
        user.setBodyweight(60);
        user.setBirthDate("1960-01-01");
        user.setPhoneNumber("");
        user.setTime(System.currentTimeMillis());
        return user;
    }

    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
