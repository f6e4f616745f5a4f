/*
 * Produces fake daily summaries for chart testing, with gaps that mimic days without measurements.
 */
package com.study.vascular.helper;

import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.utils.DateUtils;
import com.study.vascular.utils.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class MockDataGenerator {
    /**
     * 随机生成一组历史数据，方便做图表测试
     */
    public static List<DayDetect> generateHistory() {
        long time = DateUtils.getDayStart(System.currentTimeMillis());
        List<DayDetect> history = new ArrayList<>(0);
        // Covers 91 days: i = 0 is 90 days before today's start and i = 90 is today. Days 25–29,
        // 50–59 and 75 are skipped, leaving 75 entries.
        for (int i = 0; i < 91; i++) {
            boolean flag = true;
            if (i >= 25 && i < 30) {
                flag = false;
            }
            if (i >= 50 && i < 60) {
                flag = false;
            }
            if (flag && i != (65 + 10)) {
                DayDetect dayDetect = new DayDetect();
                long timestamp = time - (90 - i) * DateUtils.DAY;
                dayDetect.setTime(timestamp);
                float velocity = MathUtils.round(randomVelocity());
                dayDetect.setAvg(velocity);
                dayDetect.setMax(velocity + 1);
                dayDetect.setMin(velocity - 1);
                history.add(dayDetect);
            }
        }
        return history;
    }

    private static float randomVelocity() {
        // The value is uniform in [7, 10). Max and min are set one above and one below the rounded
        // average.
        return Double.valueOf(Math.random() * 3 + 7).floatValue();
    }
}
