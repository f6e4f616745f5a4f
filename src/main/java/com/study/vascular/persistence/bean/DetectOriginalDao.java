/*
 * Maps DetectOriginal objects to the DETECT_ORIGINAL table. Properties gives each of the twenty
 * columns an ordinal, and createTable declares the columns in that order. bindValues binds each
 * field at ordinal+1, and the readEntity methods read it from offset+ordinal, so these must change
 * together. The key is an auto-incremented row id that SQLite assigns on insert;
 * updateKeyAfterInsert copies it back into the entity, after which save updates rather than
 * inserts.
 */
package com.study.vascular.persistence.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DETECT_ORIGINAL", in the shape greenDAO's generator writes.
 */
public class DetectOriginalDao extends AbstractDao<DetectOriginal, Long> {

    public static final String TABLENAME = "DETECT_ORIGINAL";

    /**
     * Properties of entity DetectOriginal; names are the Java field names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag maps the id field to the column named _id rather
         * than ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, String.class, "accountId", false, "ACCOUNT_ID");
        public final static Property UserStudyId = new Property(2, String.class, "userStudyId", false, "USER_STUDY_ID");
        public final static Property GroupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
        public final static Property AccData = new Property(4, String.class, "accData", false, "ACC_DATA");
        public final static Property AccStartTime = new Property(5, long.class, "accStartTime", false, "ACC_START_TIME");
        public final static Property PpgStartTime = new Property(6, long.class, "ppgStartTime", false, "PPG_START_TIME");
        public final static Property EcgStartTime = new Property(7, long.class, "ecgStartTime", false, "ECG_START_TIME");
        public final static Property EcgData = new Property(8, String.class, "ecgData", false, "ECG_DATA");
        public final static Property DetectResult = new Property(9, String.class, "detectResult", false, "DETECT_RESULT");
        public final static Property AppVersion = new Property(10, String.class, "appVersion", false, "APP_VERSION");
        public final static Property DeviceId = new Property(11, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property DeviceName = new Property(12, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DeviceType = new Property(13, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property DeviceVersion = new Property(14, String.class, "deviceVersion", false, "DEVICE_VERSION");
        public final static Property ErrorCode = new Property(15, String.class, "errorCode", false, "ERROR_CODE");
        /**
         * For example, Hand has ordinal 16, so bindValues binds it at index 17 and readEntity
         * reads it at offset+16.
         */
        public final static Property Hand = new Property(16, int.class, "hand", false, "HAND");
        public final static Property History = new Property(17, String.class, "history", false, "HISTORY");
        public final static Property IsUpload = new Property(18, int.class, "isUpload", false, "IS_UPLOAD");
        public final static Property PreVelocity = new Property(19, float.class, "preVelocity", false, "PRE_VELOCITY");
    }

    public DetectOriginalDao(DaoConfig config) {
        super(config);
    }

    public DetectOriginalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id makes SQLite hand out increasing ids that are not reused after rows
        // are deleted. Every column except _id and the primitive-backed ones accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DETECT_ORIGINAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ACCOUNT_ID\" TEXT ," + // 1: accountId
                "\"USER_STUDY_ID\" TEXT ," + // 2: userStudyId
                "\"GROUP_ID\" TEXT ," + // 3: groupId
                "\"ACC_DATA\" TEXT ," + // 4: accData
                "\"ACC_START_TIME\" INTEGER NOT NULL ," + // 5: accStartTime
                "\"PPG_START_TIME\" INTEGER NOT NULL ," + // 6: ppgStartTime
                "\"ECG_START_TIME\" INTEGER NOT NULL ," + // 7: ecgStartTime
                "\"ECG_DATA\" TEXT ," + // 8: ecgData
                "\"DETECT_RESULT\" TEXT ," + // 9: detectResult
                "\"APP_VERSION\" TEXT ," + // 10: appVersion
                "\"DEVICE_ID\" TEXT ," + // 11: deviceId
                "\"DEVICE_NAME\" TEXT ," + // 12: deviceName
                "\"DEVICE_TYPE\" TEXT ," + // 13: deviceType
                "\"DEVICE_VERSION\" TEXT ," + // 14: deviceVersion
                "\"ERROR_CODE\" TEXT ," + // 15: errorCode
                "\"HAND\" INTEGER NOT NULL ," + // 16: hand
                "\"HISTORY\" TEXT ," + // 17: history
                "\"IS_UPLOAD\" INTEGER NOT NULL ," + // 18: isUpload
                "\"PRE_VELOCITY\" REAL NOT NULL );"); // 19: preVelocity
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping a missing table fails unless ifExists is true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DETECT_ORIGINAL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DetectOriginal entity) {
        // Cleared first because the statement is reused and every null field below is skipped
        // rather than bound. Without this, a null ecgData would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // An entity not yet stored has a null id, which stays unbound, so _id receives NULL and
        // SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(2, accountId);
        }

        String userStudyId = entity.getUserStudyId();
        if (userStudyId != null) {
            stmt.bindString(3, userStudyId);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(4, groupId);
        }

        String accData = entity.getAccData();
        if (accData != null) {
            stmt.bindString(5, accData);
        }
        // The start times are bound unconditionally because they are primitives and their columns
        // are NOT NULL.
        stmt.bindLong(6, entity.getAccStartTime());
        stmt.bindLong(7, entity.getPpgStartTime());
        stmt.bindLong(8, entity.getEcgStartTime());

        String ecgData = entity.getEcgData();
        if (ecgData != null) {
            stmt.bindString(9, ecgData);
        }

        String detectResult = entity.getDetectResult();
        if (detectResult != null) {
            stmt.bindString(10, detectResult);
        }

        String appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindString(11, appVersion);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(12, deviceId);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(13, deviceName);
        }

        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(14, deviceType);
        }

        String deviceVersion = entity.getDeviceVersion();
        if (deviceVersion != null) {
            stmt.bindString(15, deviceVersion);
        }

        String errorCode = entity.getErrorCode();
        if (errorCode != null) {
            stmt.bindString(16, errorCode);
        }
        // Ints widen to long for binding. preVelocity goes through double, and getFloat in
        // readEntity narrows it back to the same float value.
        stmt.bindLong(17, entity.getHand());

        String history = entity.getHistory();
        if (history != null) {
            stmt.bindString(18, history);
        }
        // hand and isUpload are always bound, so a stored row never has NULL in HAND or IS_UPLOAD.
        stmt.bindLong(19, entity.getIsUpload());
        stmt.bindDouble(20, entity.getPreVelocity());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DetectOriginal entity) {
        // Wraps the platform statement so the binding order is defined once, in the
        // DatabaseStatement overload.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the _id column at the entity's offset, returning null for a SQL NULL rather than
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DetectOriginal readEntity(Cursor cursor, int offset) {
        // Cursor values are passed by position, in column order, to the twenty-argument
        // constructor. TEXT columns go through isNull so that SQL NULL becomes Java null, while
        // NOT NULL numeric columns are read directly.
        DetectOriginal entity = new DetectOriginal( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userStudyId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // groupId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // accData
            cursor.getLong(offset + 5), // accStartTime
            cursor.getLong(offset + 6), // ppgStartTime
            cursor.getLong(offset + 7), // ecgStartTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ecgData
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // detectResult
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // appVersion
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // deviceId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // deviceName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // deviceType
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // deviceVersion
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // errorCode
            cursor.getInt(offset + 16), // hand
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // history
            cursor.getInt(offset + 18), // isUpload
            cursor.getFloat(offset + 19) // preVelocity
        );
        return entity;
    }

    /**
     * Applies the same mapping as above through the setters, to an object the caller already
     * holds, so its identity is kept.
     */
    @Override
    public void readEntity(Cursor cursor, DetectOriginal entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserStudyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAccStartTime(cursor.getLong(offset + 5));
        entity.setPpgStartTime(cursor.getLong(offset + 6));
        entity.setEcgStartTime(cursor.getLong(offset + 7));
        entity.setEcgData(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDetectResult(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAppVersion(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDeviceId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDeviceName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeviceType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDeviceVersion(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setErrorCode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setHand(cursor.getInt(offset + 16));
        entity.setHistory(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setIsUpload(cursor.getInt(offset + 18));
        entity.setPreVelocity(cursor.getFloat(offset + 19));
    }

    @Override
    protected final Long updateKeyAfterInsert(DetectOriginal entity, long rowId) {
        // For example, an entity inserted with a null id into a table whose highest id ever used
        // is 41 gets rowId 42. That value is written into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DetectOriginal entity) {
        // A null entity gives a null key rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DetectOriginal entity) {
        // greenDAO's save inserts when this is false and updates when it is true. A fresh
        // DetectOriginal is therefore inserted once, and later saves update the same row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
