/*
 * Maps DeviceInfo objects to rows of the DEVICE_INFO SQLite table through the hooks greenDAO's
 * AbstractDao calls when it inserts, updates, loads and deletes. bindValues writes an entity into
 * statement slots 1 to 7, and both readEntity methods read cursor columns offset+0 to offset+6;
 * the Properties indexes, the CREATE TABLE column order and these methods must stay in step. The
 * key is the autoincrement _id: a null id lets SQLite assign one, which updateKeyAfterInsert
 * copies back into the entity.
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
 * DAO for table "DEVICE_INFO", in the shape greenDAO's generator writes.
 */
public class DeviceInfoDao extends AbstractDao<DeviceInfo, Long> {

    /**
     * Same name as the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DEVICE_INFO";

    /**
     * Properties of entity DeviceInfo; names are the Java field names.
     */
    public static class Properties {
        /**
         * The true argument marks the primary key; index 0 is the cursor column readKey uses, and
         * "_id" is the name used in SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property DeviceName = new Property(2, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DeviceType = new Property(3, String.class, "deviceType", false, "DEVICE_TYPE");
        public final static Property DeviceVersion = new Property(4, String.class, "deviceVersion", false, "DEVICE_VERSION");
        /**
         * long.class rather than Long, matching the NOT NULL column, so bindValues and readEntity
         * handle it with no null check.
         */
        public final static Property Recordtime = new Property(5, long.class, "recordtime", false, "RECORDTIME");
        public final static Property UserStudyId = new Property(6, String.class, "userStudyId", false, "USER_STUDY_ID");
    }

    public DeviceInfoDao(DaoConfig config) {
        super(config);
    }

    public DeviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "DEVICE_INFO"
        // (...), so running it on a database that already has the table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" TEXT ," + // 1: deviceId
                "\"DEVICE_NAME\" TEXT ," + // 2: deviceName
                "\"DEVICE_TYPE\" TEXT ," + // 3: deviceType
                "\"DEVICE_VERSION\" TEXT ," + // 4: deviceVersion
                "\"RECORDTIME\" INTEGER NOT NULL ," + // 5: recordtime
                "\"USER_STUDY_ID\" TEXT );"); // 6: userStudyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceInfo entity) {
        // Clearing first means a field that is null on this entity ends up as NULL instead of
        // keeping a value bound for an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so on insert AUTOINCREMENT picks the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(2, deviceId);
        }

        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(3, deviceName);
        }

        String deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindString(4, deviceType);
        }

        String deviceVersion = entity.getDeviceVersion();
        if (deviceVersion != null) {
            stmt.bindString(5, deviceVersion);
        }
        // Bound with no check since recordtime is primitive; slot 6 is column index 5, as bindings
        // count from 1 and properties from 0.
        stmt.bindLong(6, entity.getRecordtime());

        String userStudyId = entity.getUserStudyId();
        if (userStudyId != null) {
            stmt.bindString(7, userStudyId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceInfo entity) {
        // Android's SQLiteStatement is wrapped so both overloads share the one binding routine
        // above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so the same reading works when this entity's columns
        // do not start at 0 in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeviceInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull first because getLong on a NULL column returns
        // 0, not null; recordtime, being NOT NULL, is read directly.
        DeviceInfo entity = new DeviceInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // deviceName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // deviceType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceVersion
            cursor.getLong(offset + 5), // recordtime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // userStudyId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeviceInfo entity, int offset) {
        // Refills an existing entity in place using the same column order as the constructor path
        // above, so a column change has to be made in both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeviceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDeviceVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecordtime(cursor.getLong(offset + 5));
        entity.setUserStudyId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(DeviceInfo entity, long rowId) {
        // For an INTEGER PRIMARY KEY the rowId is the _id itself, so storing it here links the
        // in-memory entity to its row for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeviceInfo entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceInfo entity) {
        // No null test on entity here, unlike getKey; a null id means the entity has not been
        // inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO's update calls for this entity type.
        return true;
    }

}
