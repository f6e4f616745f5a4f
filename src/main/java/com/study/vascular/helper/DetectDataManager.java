/*
 * Maps detection results and day summaries to and from Parse rows, and tracks which of them still
 * need uploading. The keys of failed uploads are kept in SpUtils as one joined string per kind.
 * addKey and removeKey read, change and rewrite that string. The query methods turn such keys back
 * into stored records and report them through a DataCallback on the calling thread.
 */
package com.study.vascular.helper;

import android.text.TextUtils;

import com.parse.ParseObject;
import com.study.vascular.persistence.bean.DayDetect;
import com.study.vascular.persistence.bean.DayDetectDao;
import com.study.vascular.persistence.bean.DetectResult;
import com.study.vascular.persistence.bean.DetectResultDao;
import com.study.vascular.persistence.callback.DataCallback;
import com.study.vascular.persistence.dao.DayDetectStore;
import com.study.vascular.persistence.dao.DetectResultStore;
import com.study.vascular.utils.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps results and day summaries to their Parse rows (columns named by the DAO properties), keeps
 * the keys of those whose upload failed (DETECT_RESULT: times joined by "_", DAY_DETECT: day keys
 * joined by "__"), the uploading flag and the group id of the running measurement.
 */
public class DetectDataManager {
    private static final String DETECT_RESULT = "DETECT_RESULT";
    private static final String DAY_DETECT = "DAY_DETECT";
    private static final DetectDataManager INSTANCE = new DetectDataManager();

    /**
     * Plain volatile get and set with no compare; any test-then-set is left to callers.
     */
    private volatile boolean uploading;
    private volatile String groupId;

    public static DetectDataManager getInstance() {
        return INSTANCE;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void addDetectResultKey(long time) {
        addKey(DETECT_RESULT, "_", String.valueOf(time));
    }

    public void onDetectResultUploaded(long time) {
        removeKey(DETECT_RESULT, "_", String.valueOf(time));
    }

    public void addDayDetectKey(String key) {
        addKey(DAY_DETECT, "__", key);
    }

    public void onDayDetectUploaded(String key) {
        removeKey(DAY_DETECT, "__", key);
    }

    /**
     * Synchronized so that two overlapping read-modify-write passes cannot drop each other's key;
     * a key already present is not written again.
     */
    private synchronized void addKey(String name, String separator, String key) {
        List<String> keys = readKeys(name, separator);
        if (!keys.contains(key)) {
            keys.add(key);
            SpUtils.putString(name, TextUtils.join(separator, keys));
        }
    }

    private synchronized void removeKey(String name, String separator, String key) {
        List<String> keys = readKeys(name, separator);
        if (keys.remove(key)) {
            SpUtils.putString(name, TextUtils.join(separator, keys));
        }
    }

    private List<String> readKeys(String name, String separator) {
        // An empty stored string splits to [""], which removeIf drops, giving an empty list.
        // Neither separator is a regex metacharacter, so split matches it literally. A day key
        // containing "__" would come back as two keys.
        List<String> keys = new ArrayList<>(Arrays.asList(SpUtils.getString(name, "").split(separator)));
        keys.removeIf(TextUtils::isEmpty);
        return keys;
    }

    /** The stored results with these times; times with no stored result are skipped. */
    public void queryDetectResults(String[] keys, DataCallback<List<DetectResult>> callback) {
        List<DetectResult> results = new ArrayList<>();
        try {
            // A non-numeric key makes Long.parseLong throw. The catch then reports only the error,
            // and the results gathered so far are dropped.
            for (String key : keys) {
                DetectResult result = TextUtils.isEmpty(key) ? null
                        : DetectResultStore.getInstance().queryByTime(Long.parseLong(key));
                if (result != null) {
                    results.add(result);
                }
            }
        } catch (RuntimeException e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess(results);
    }

    /** The stored day summaries with these keys; keys with no stored summary are skipped. */
    public void queryDayDetects(String[] keys, DataCallback<List<DayDetect>> callback) {
        List<DayDetect> days = new ArrayList<>();
        // Any RuntimeException from the store ends the whole query through onError; onSuccess is
        // not called.
        try {
            for (String key : keys) {
                DayDetect day = TextUtils.isEmpty(key) ? null : DayDetectStore.getInstance().queryByKey(key);
                if (day != null) {
                    days.add(day);
                }
            }
        } catch (RuntimeException e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess(days);
    }

    public void fillDetectResultObject(DetectResult result, ParseObject object) {
        object.put(DetectResultDao.Properties.Time.name, result.getTime());
        object.put(DetectResultDao.Properties.AccountId.name, result.getAccountId());
        object.put(DetectResultDao.Properties.Velocity.name, result.getVelocity());
        object.put(DetectResultDao.Properties.Type.name, result.getType());
        object.put(DetectResultDao.Properties.Advise.name, result.getAdvise());
        object.put(DetectResultDao.Properties.Pulse.name, result.getPulse());
        // Only these string columns are guarded, so a null user info or symptom report leaves the
        // column absent.
        putString(object, DetectResultDao.Properties.UserInfo.name, result.getUserInfo());
        putString(object, DetectResultDao.Properties.SymptomsReporteds.name, result.getSymptomsReporteds());
    }

    public void fillDayDetectObject(DayDetect day, ParseObject object) {
        object.put(DayDetectDao.Properties.Key.name, day.getKey());
        object.put(DayDetectDao.Properties.Time.name, day.getTime());
        object.put(DayDetectDao.Properties.AccountId.name, day.getAccountId());
        object.put(DayDetectDao.Properties.Max.name, day.getMax());
        object.put(DayDetectDao.Properties.Min.name, day.getMin());
        object.put(DayDetectDao.Properties.Avg.name, day.getAvg());
        object.put(DayDetectDao.Properties.Type.name, day.getType());
        object.put(DayDetectDao.Properties.Number.name, day.getNumber());
        putString(object, DayDetectDao.Properties.UserInfo.name, day.getUserInfo());
    }

    /** A row read back from Parse counts as uploaded ("1"). */
    public DetectResult toDetectResult(ParseObject object) {
        DetectResult result = new DetectResult();
        result.setTime(object.getLong(DetectResultDao.Properties.Time.name));
        result.setAccountId(object.getString(DetectResultDao.Properties.AccountId.name));
        // Parse hands numbers back as double, so the value is narrowed to the float the record
        // holds.
        result.setVelocity((float) object.getDouble(DetectResultDao.Properties.Velocity.name));
        result.setType(object.getInt(DetectResultDao.Properties.Type.name));
        result.setAdvise(object.getInt(DetectResultDao.Properties.Advise.name));
        result.setPulse(object.getInt(DetectResultDao.Properties.Pulse.name));
        result.setUserInfo(object.getString(DetectResultDao.Properties.UserInfo.name));
        result.setSymptomsReporteds(object.getString(DetectResultDao.Properties.SymptomsReporteds.name));
        result.setUploadState("1");
        return result;
    }

    public DayDetect toDayDetect(ParseObject object) {
        DayDetect day = new DayDetect();
        day.setKey(object.getString(DayDetectDao.Properties.Key.name));
        day.setTime(object.getLong(DayDetectDao.Properties.Time.name));
        day.setAccountId(object.getString(DayDetectDao.Properties.AccountId.name));
        day.setMax((float) object.getDouble(DayDetectDao.Properties.Max.name));
        day.setMin((float) object.getDouble(DayDetectDao.Properties.Min.name));
        day.setAvg((float) object.getDouble(DayDetectDao.Properties.Avg.name));
        day.setType(object.getInt(DayDetectDao.Properties.Type.name));
        day.setNumber(object.getInt(DayDetectDao.Properties.Number.name));
        day.setUserInfo(object.getString(DayDetectDao.Properties.UserInfo.name));
        // Upload state "1" marks the copy as already on the server, the same as toDetectResult
        // does.
        day.setUploadState("1");
        return day;
    }

    /** Parse refuses null values, so a missing string stays unset. */
    private static void putString(ParseObject object, String key, String value) {
        if (value != null) {
            object.put(key, value);
        }
    }
}
