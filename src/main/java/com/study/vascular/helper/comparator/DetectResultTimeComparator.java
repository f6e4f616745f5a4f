/*
 * Compares two DetectResult objects by getTime alone, so results with equal times compare as
 * equal.
 */
package com.study.vascular.helper.comparator;

import com.study.vascular.persistence.bean.DetectResult;

import java.util.Comparator;

/**
 * Orders results by time, earliest first.
 */
public class DetectResultTimeComparator implements Comparator<DetectResult> {

    @Override
    public int compare(DetectResult o1, DetectResult o2) {
        // Long.compare returns -1, 0 or 1 and cannot overflow the way subtracting two long times
        // could.
        return Long.compare(o1.getTime(), o2.getTime());
    }
}
