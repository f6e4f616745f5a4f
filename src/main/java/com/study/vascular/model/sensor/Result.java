package com.study.vascular.model.sensor;

import com.huawei.hiresearch.common.model.base.SensorData;
import com.huawei.hiresearch.sensor.HealthData;
import com.huawei.hiresearch.sensor.SensorManager;
import com.study.vascular.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The samples of one data type collected since its last upload, and the time of the newest one
 * (kept under the data type once uploaded).
 */
public class Result {
    private final String dataType;
    private final List<? extends SensorData> data;
    private final long time;

    public Result(String dataType, List<? extends SensorData> data, long time) {
        this.dataType = dataType;
        this.data = data;
        this.time = time;
    }

    public List<? extends SensorData> getData() {
        return data;
    }

    public String getDataType() {
        return dataType;
    }

    public long getTime() {
        return time;
    }

    /**
     * One task per data type, each collecting the samples of its type newer than the time last
     * uploaded (null when there are none).
     */
    public static List<Callable<Result>> collect(String... dataTypes) {
        List<Callable<Result>> tasks = new ArrayList<>(dataTypes.length);
        for (String dataType : dataTypes) {
            tasks.add(() -> {
                List<HealthData> data = SensorManager.query(dataType, SpUtils.getLong(dataType, 0L));
                return data.isEmpty() ? null : new Result(dataType, data, data.get(data.size() - 1).getTime());
            });
        }
        return tasks;
    }
}
