package com.huawei.hiresearch.bridge.provider;

import com.huawei.hiresearch.bridge.BridgeClient;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.model.consent.InformedConsent;
import com.huawei.hiresearch.bridge.model.response.authentication.UserSessionResp;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;
import com.huawei.hiresearch.bridge.model.response.consent.InformedConsentsResp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Stand-in for the HiResearch SDK: sign-in, the session it issues, consents, joining and quitting
 * the project, against the research-platform stand-in.
 */
public class AuthenticationProvider {
    private volatile UserSessionInfo userSessionInfo;

    public UserSessionInfo getUserSessionInfo() {
        return userSessionInfo;
    }

    public void setUserSessionInfo(UserSessionInfo userSessionInfo) {
        this.userSessionInfo = userSessionInfo;
    }

    public boolean isSignedIn() {
        return userSessionInfo != null;
    }

    /** Signs the user with this account id in to the project; the session issued becomes current. */
    public Observable<UserSessionResp> signIn(String projectId, String userId) {
        Map<String, String> body = new HashMap<>();
        body.put("projectId", projectId);
        body.put("userId", userId);
        return BridgeClient.observe("/auth/signin", body, UserSessionResp.class).doOnNext(resp -> {
            if (resp.getSuccess()) {
                userSessionInfo = resp.getData();
            }
        });
    }

    /** Ends the session on the server and here at once; the reply may be ignored. */
    public Observable<HttpMessageResponse> signOut() {
        Observable<HttpMessageResponse> result = BridgeClient.observe("/auth/signout", new HashMap<>(), HttpMessageResponse.class).cache();
        userSessionInfo = null;
        result.subscribe(r -> { }, e -> { });
        return result;
    }

    public void onClearSession() {
        userSessionInfo = null;
    }

    public Observable<InformedConsentsResp> getInformedConsents(String projectId) {
        return BridgeClient.observe("/consents?projectId=" + projectId, null, InformedConsentsResp.class);
    }

    public Observable<HttpMessageResponse> signInformedConsents(String projectId, List<InformedConsent> consents) {
        Map<String, Object> body = new HashMap<>();
        body.put("projectId", projectId);
        body.put("consents", consents);
        return BridgeClient.observe("/consents/sign", body, HttpMessageResponse.class);
    }

    public Observable<HttpMessageResponse> joinProject(String projectId) {
        Map<String, String> body = new HashMap<>();
        body.put("projectId", projectId);
        return BridgeClient.observe("/project/join", body, HttpMessageResponse.class);
    }

    public Observable<HttpMessageResponse> quitProject(String type) {
        Map<String, String> body = new HashMap<>();
        body.put("type", type);
        return BridgeClient.observe("/project/quit", body, HttpMessageResponse.class);
    }
}
