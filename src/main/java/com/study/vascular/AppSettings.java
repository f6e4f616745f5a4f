/*
 * Looks up a setting by key. A JVM system property with that name wins; otherwise the value comes
 * from the bundled asset. The asset is read once and cached, but only after the Application is
 * registered with Utils.
 */
package com.study.vascular;

import android.content.Context;

import com.study.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings: the asset "settings.properties", where a Java system property of the same
 * name overrides a key.
 */
public class AppSettings {
    public static final String FILE = "settings.properties";
    private static Properties properties;

    /**
     * Synchronized so concurrent first calls read the asset once. properties stays null until a
     * read succeeds, so lookups before Utils.init see an empty set and a later call reads the
     * asset.
     */
    private static synchronized Properties load() {
        if (properties == null) {
            Properties loaded = new Properties();
            Context app = Utils.getApp();
            if (app == null) {
                return loaded; // not started yet: only system properties, load again later
            }
            try (InputStream in = app.getAssets().open(FILE)) {
                loaded.load(in);
            } catch (IOException e) {
                // A missing or unreadable asset makes each lookup that reaches it throw, and
                // nothing is cached, so the next call tries the asset again.
                throw new IllegalStateException("asset " + FILE + " unreadable", e);
            }
            properties = loaded;
        }
        return properties;
    }

    public static String get(String key) {
        return get(key, null);
    }

    public static String get(String key, String def) {
        String value = System.getProperty(key);
        // def applies only when neither source has the key; a system property set to an empty
        // string still wins over the asset.
        return value != null ? value : load().getProperty(key, def);
    }

    public static String getParseApplicationId() {
        return get("parse.appId");
    }

    public static String getParseClientKey() {
        return get("parse.clientKey");
    }

    public static String getParseServerUrl() {
        return get("parse.serverUrl");
    }

    public static boolean isRelease() {
        // parseBoolean is true only for "true" in any letter case; any other text, or a missing
        // key, gives false.
        return Boolean.parseBoolean(get("app.release", "false"));
    }

    public static boolean isProduction() {
        return Boolean.parseBoolean(get("app.production", "false"));
    }
}
