/*
 * Trampoline activity with no layout that routes an incoming data URI from onResume and then
 * finishes. When the app is already running, a URI whose path starts with /fromSportHealth is
 * parsed as JSON. For one accepted package name it is recorded in SportHealthInfo, announced on
 * EventBus and followed by navigation to MainActivity. Any other path forwards the intent itself
 * to MainActivity. When the app is not running, the activity either just closes or starts
 * SplashActivity, depending on the activity stack.
 */
package com.study.vascular.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.study.common.log.LogUtils;
import com.study.common.utils.SportHealthInfo;
import com.study.vascular.base.BaseActivity;
import com.study.vascular.helper.ActivityStack;
import com.study.vascular.model.EventBusBean;
import com.study.vascular.persistence.bean.SportHealthMsg;
import com.study.vascular.utils.ActivityNavigator;
import com.study.vascular.utils.AppState;

import org.greenrobot.eventbus.EventBus;

/**
 * 推送消息与运动健康跳转的处理
 */
public class PushInfoHandlerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(tag, "onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.i(tag, "onNewIntent ");
        // setIntent makes the next onResume route the new URI instead of the one that first
        // created the activity.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        LogUtils.i(tag, "intent push --- ");

        // An intent without a data URI is ignored and the activity stays open.
        if (intent != null && intent.getData() != null) {
                if (AppState.isAppRunning()) {
                    Uri uri = intent.getData();
                    String dataStr = uri.toString();
                    String path = uri.getPath();
                    LogUtils.i(tag, "dataStr:" + dataStr + ", path：" + path);

                    if (path.startsWith("/fromSportHealth")) {
                        // Everything from the first "{" to the end of the URI string is taken as
                        // the JSON payload; for "...?d={a}" that gives "{a}".
                        String jsonStr = dataStr.substring(dataStr.indexOf("{"));
                        LogUtils.i(tag, "jsonStr:" + jsonStr);
                        Gson gson = new Gson();
                        SportHealthMsg sportHealthMsg = gson.fromJson(jsonStr, SportHealthMsg.class);
                        String packageName = sportHealthMsg.getPackageName();
                        LogUtils.i(tag, "packageName:" + packageName);
                        // Only this package name leads to navigation and finish; any other value
                        // leaves this activity showing.
                        if ("com.huawei.health".equals(packageName)) {
                            SportHealthInfo.setSource(sportHealthMsg.getSource());
                            SportHealthInfo.setFromSportHealth(true);
                            EventBus.getDefault().post(new EventBusBean(9));
                            ActivityNavigator.navigate(PushInfoHandlerActivity.this, MainActivity.class);
                            finish();
                        }
                    } else {
                        // Other paths forward the same intent, flagged, to MainActivity and
                        // finish here.
                        intent.putExtra("StartFromPushNotification", true);
                        intent.setClass(PushInfoHandlerActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // With more than one activity on the stack this one only closes; otherwise
                    // SplashActivity is started first.
                    if (ActivityStack.getInstance().getActivityCount() > 1) {
                        finish();
                        return;
                    }

                    ActivityNavigator.navigate(PushInfoHandlerActivity.this, SplashActivity.class);
                    finish();
                }
        }
    }

    @Override
    public void parseIntent(Intent intent) {
    }

    @Override
    public int getLayoutId() {
        // No layout resource is supplied; the activity only routes intents.
        return 0;
    }

    @Override
    public void initViews() {

    }
}
