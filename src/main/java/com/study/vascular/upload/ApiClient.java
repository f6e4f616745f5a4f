/*
 * Runs the app's HTTP calls on RxJava's io scheduler and posts each outcome to the main thread.
 * request() builds a GET query, and requestUserSession() posts to the session endpoint and parses
 * the reply. Both hand their work to deliver(), which turns the reply or any failure into exactly
 * one callback. call() does the connection work for both.
 */
package com.study.vascular.upload;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.study.common.http.ErrorMsg;
import com.study.common.http.HttpCallback;
import com.study.vascular.persistence.bean.UserSessionBean;
import com.study.vascular.utils.AppConfig;
import com.study.vascular.utils.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;

/**
 * The app's own REST calls to the research platform (AppConfig.BASE_URL): study-data queries and
 * session renewal. Calls run off the main thread; results are delivered on it.
 */
public final class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();
    /**
     * Bound to the main looper, so every callback runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * GET url with params as its query and the session token in the header Bridge-Session; the
     * reply body goes to onSuccess.
     */
    public void request(String url, String token, Map<String, Object> params, HttpCallback<String> callback) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Keys and values are percent-encoded, so {a=1, b="x y"} becomes "?a=1&b=x%20y". A
            // null value is sent as "null", and empty params add no query.
            query.append(query.length() == 0 ? "?" : "&").append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
        }
        Schedulers.io().scheduleDirect(() -> deliver(callback, () -> call("GET", url + query, token)));
    }

    /** A new session for the holder of the current one (expired or not). */
    public void requestUserSession(HttpCallback<UserSessionBean> callback) {
        UserSessionInfo session = BridgeManager2.getInstance(AppConfig.APP_ID).getAuthenticationProvider().getUserSessionInfo();
        // Read on the calling thread; with no session the POST goes out without the Bridge-Session
        // header.
        String token = session == null ? null : session.getSessionToken();
        Schedulers.io().scheduleDirect(() -> deliver(callback, () -> {
            UserSessionBean bean = GsonUtils.getGson().fromJson(call("POST", AppConfig.BASE_URL + "/bridgeservice/v1/auth/session", token), UserSessionBean.class);
            if (bean == null || bean.getUserSession() == null) {
                // A reply that parses but holds no session is reported as a failure with code 0.
                throw new HttpException(0, "no session in reply");
            }
            return bean;
        }));
    }

    private <T> void deliver(HttpCallback<T> callback, Call<T> call) {
        try {
            T result = call.run();
            mainHandler.post(() -> callback.onSuccess(result));
        } catch (HttpException e) {
            mainHandler.post(() -> callback.onFailure(new ErrorMsg(e.code, e.getMessage())));
        } catch (IOException | RuntimeException e) {
            mainHandler.post(() -> callback.onFailure(new ErrorMsg(-1, String.valueOf(e.getMessage()))));
        }
    }

    private static String call(String method, String url, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod(method);
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            if (token != null) {
                c.setRequestProperty("Bridge-Session", token);
            }
            if ("POST".equals(method)) {
                c.setDoOutput(true);
                // Opening and closing the output stream sends the POST with an empty body.
                c.getOutputStream().close();
            }
            int code = c.getResponseCode();
            // Statuses of 400 and up are read from the error stream, and that body becomes the
            // exception's message.
            String body = read(code < 400 ? c.getInputStream() : c.getErrorStream());
            if (code >= 400) {
                throw new HttpException(code, body);
            }
            return body;
        } finally {
            // Runs on success and on every failure path, closing the connection either way.
            c.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream may return null, which is read here as an empty body.
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private static String encode(String s) {
        return Uri.encode(s);
    }

    /**
     * Like Callable but limited to IOException, so deliver can catch the checked failures by type.
     */
    private interface Call<T> {
        T run() throws IOException;
    }

    private static final class HttpException extends IOException {
        /**
         * HTTP status, or 0 when the reply lacked a session.
         */
        final int code;

        HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
