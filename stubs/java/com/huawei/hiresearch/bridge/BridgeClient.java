package com.huawei.hiresearch.bridge;

import com.google.gson.Gson;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.study.vascular.AppSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): its HTTP layer. JSON over HTTP to
 * the research-platform stand-in (stubs/hiresearch/server.js) at the setting hiresearch.baseUrl,
 * with the current session token in the header Bridge-Session.
 */
public final class BridgeClient {
    public static final Gson GSON = new Gson();

    private BridgeClient() {
    }

    public static String baseUrl() {
        return AppSettings.get("hiresearch.baseUrl");
    }

    static String token() {
        UserSessionInfo session = BridgeManager2.INSTANCE.getAuthenticationProvider().getUserSessionInfo();
        return session == null ? null : session.getSessionToken();
    }

    /** GET when body is null, else POST of body as JSON; the reply (error codes too) parsed as type. */
    public static <T> T call(String path, Object body, Class<T> type, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "/bridgeservice/v1" + path).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        if (token != null) {
            c.setRequestProperty("Bridge-Session", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } finally {
            c.disconnect();
        }
    }

    /** The call on the io scheduler, the reply on the main thread, with the token of the moment. */
    public static <T> Observable<T> observe(String path, Object body, Class<T> type) {
        String token = token();
        return Observable.fromCallable(() -> call(path, body, type, token))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
