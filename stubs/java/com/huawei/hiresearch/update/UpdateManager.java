package com.huawei.hiresearch.update;

import android.app.Activity;

import com.huawei.hiresearch.bridge.BridgeClient;
import com.huawei.hiresearch.bridge.model.response.base.HttpMessageResponse;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): asks the platform for the app's latest version and tells the
 * check callback whether it is newer than the running one.
 */
public final class UpdateManager {
    private final Builder builder;

    private UpdateManager(Builder builder) {
        this.builder = builder;
    }

    /** The app's side of an update check (results on the main thread). */
    public interface UpdateVersionCheck {
        void onNewVersion(String version, String url, String description);

        void onLatestVersion();

        void onCheckFailed(String message);
    }

    public void checkUpdate() {
        UpdateVersionCheck check = builder.check;
        BridgeClient.observe("/app/version?appId=" + builder.appId, null, VersionResp.class)
                .subscribe(resp -> {
                    if (!resp.getSuccess()) {
                        check.onCheckFailed(resp.getMessage());
                    } else if (compare(resp.data.version, builder.version) > 0) {
                        check.onNewVersion(resp.data.version, resp.data.url, resp.data.description);
                    } else {
                        check.onLatestVersion();
                    }
                }, e -> check.onCheckFailed(e.getMessage()));
    }

    /** Dotted versions compared number by number ("V1.2.10" > "1.2.9"). */
    static int compare(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
                    i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static class VersionResp extends HttpMessageResponse {
        VersionInfo data;
    }

    static class VersionInfo {
        String version;
        String url;
        String description;
    }

    public static class Builder {
        private final String version;
        private final String appId;
        private UpdateVersionCheck check;

        public Builder(Activity activity, String version, String appId) {
            this.version = version;
            this.appId = appId;
        }

        public Builder autoInstall(boolean autoInstall) {
            return this;
        }

        public Builder themeColor(int themeColor) {
            return this;
        }

        public Builder updateVersionCheck(UpdateVersionCheck check) {
            this.check = check;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}
