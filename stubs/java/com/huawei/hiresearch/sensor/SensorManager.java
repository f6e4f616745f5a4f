package com.huawei.hiresearch.sensor;

import android.content.Context;

import com.huawei.hiresearch.sensor.config.SensorConfig;
import com.study.vascular.AppSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the HiResearch SDK (not served by any registry): entry of the sensor-data SDK; it keeps the context it is started with
 * and, once started, serves the phone's health data: the plain file named by the setting health.data, one
 * "type,time,value" a line.
 */
public final class SensorManager {
    private static Context context;

    private SensorManager() {
    }

    public static void init(Context context, SensorConfig config) {
        SensorManager.context = context.getApplicationContext();
    }

    /** The samples of this type later than since, oldest first; none without a file. */
    public static List<HealthData> query(String type, long since) throws IOException {
        if (context == null) {
            throw new IllegalStateException("SensorManager.init was not called");
        }
        List<HealthData> data = new ArrayList<>();
        String file = AppSettings.get("health.data", "");
        if (file.isEmpty() || !Files.isRegularFile(Paths.get(file))) {
            return data;
        }
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(",");
            if (f.length == 3 && f[0].equals(type) && Long.parseLong(f[1]) > since) {
                data.add(new HealthData(type, Long.parseLong(f[1]), Double.parseDouble(f[2])));
            }
        }
        data.sort((a, b) -> Long.compare(a.getTime(), b.getTime()));
        return data;
    }
}
