/*
 * Maps DetectResult objects to the DETECT_RESULT table, keeping Properties ordinals, createTable's
 * column order, the bind indices (ordinal+1) and the cursor positions (offset+ordinal) in step.
 * getKey returns null for every entity, so rows are reached through queries, for example on the
 * ACCOUNT_ID and TIME properties that the unique index covers.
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
 * DAO for table "DETECT_RESULT", in the shape greenDAO's generator writes. No primary key: (ACCOUNT_ID, TIME) is unique, so insertOrReplace of a result saved again replaces it.
 */
public class DetectResultDao extends AbstractDao<DetectResult, Void> {

    public static final String TABLENAME = "DETECT_RESULT";

    /**
     * Properties of entity DetectResult; names are the Java field names.
     */
    public static class Properties {
        public final static Property Time = new Property(0, long.class, "time", false, "TIME");
        public final static Property AccountId = new Property(1, String.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Velocity = new Property(2, float.class, "velocity", false, "VELOCITY");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        /**
         * For example, Pulse has ordinal 5, so bindValues binds it at index 6 and readEntity reads
         * it at offset+5.
         */
        public final static Property Advise = new Property(4, int.class, "advise", false, "ADVISE");
        public final static Property Pulse = new Property(5, int.class, "pulse", false, "PULSE");
        public final static Property UserInfo = new Property(6, String.class, "userInfo", false, "USER_INFO");
        public final static Property SymptomsReporteds = new Property(7, String.class, "symptomsReporteds", false, "SYMPTOMS_REPORTEDS");
        public final static Property UploadState = new Property(8, String.class, "uploadState", false, "UPLOAD_STATE");
    }

    public DetectResultDao(DaoConfig config) {
        super(config);
    }

    public DetectResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix is applied to the unique index, so a repeated call with
        // ifNotExists true fails on neither the table nor the index.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite treats NULLs as distinct in a unique index, so rows whose ACCOUNT_ID is NULL are
        // not held unique by TIME and can repeat.
        db.execSQL("CREATE TABLE " + constraint + "\"DETECT_RESULT\" (" + //
                "\"TIME\" INTEGER NOT NULL ," + // 0: time
                "\"ACCOUNT_ID\" TEXT ," + // 1: accountId
                "\"VELOCITY\" REAL NOT NULL ," + // 2: velocity
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"ADVISE\" INTEGER NOT NULL ," + // 4: advise
                "\"PULSE\" INTEGER NOT NULL ," + // 5: pulse
                "\"USER_INFO\" TEXT ," + // 6: userInfo
                "\"SYMPTOMS_REPORTEDS\" TEXT ," + // 7: symptomsReporteds
                "\"UPLOAD_STATE\" TEXT );"); // 8: uploadState
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_DETECT_RESULT_ACCOUNT_ID_TIME ON \"DETECT_RESULT\"" +
                " (\"ACCOUNT_ID\" ASC,\"TIME\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also drops IDX_DETECT_RESULT_ACCOUNT_ID_TIME, so no
        // separate index drop is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DETECT_RESULT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DetectResult entity) {
        // Cleared first because the reused statement skips null Strings below; without it, a null
        // userInfo or uploadState would keep the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getTime());

        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(2, accountId);
        }
        // velocity widens from float to double here, and getFloat narrows it back to the same
        // value when read.
        stmt.bindDouble(3, entity.getVelocity());
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getAdvise());
        stmt.bindLong(6, entity.getPulse());

        String userInfo = entity.getUserInfo();
        if (userInfo != null) {
            stmt.bindString(7, userInfo);
        }

        String symptomsReporteds = entity.getSymptomsReporteds();
        if (symptomsReporteds != null) {
            stmt.bindString(8, symptomsReporteds);
        }

        String uploadState = entity.getUploadState();
        if (uploadState != null) {
            stmt.bindString(9, uploadState);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DetectResult entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key is read.
        return null;
    }

    @Override
    public DetectResult readEntity(Cursor cursor, int offset) {
        // Arguments follow column order: nullable TEXT columns go through isNull, and NOT NULL
        // numeric columns are read directly.
        DetectResult entity = new DetectResult( //
            cursor.getLong(offset + 0), // time
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accountId
            cursor.getFloat(offset + 2), // velocity
            cursor.getInt(offset + 3), // type
            cursor.getInt(offset + 4), // advise
            cursor.getInt(offset + 5), // pulse
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userInfo
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // symptomsReporteds
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // uploadState
        );
        return entity;
    }

    /**
     * Applies the same mapping as the constructor call above, written into an existing object
     * through its setters.
     */
    @Override
    public void readEntity(Cursor cursor, DetectResult entity, int offset) {
        entity.setTime(cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVelocity(cursor.getFloat(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setAdvise(cursor.getInt(offset + 4));
        entity.setPulse(cursor.getInt(offset + 5));
        entity.setUserInfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSymptomsReporteds(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUploadState(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    /**
     * The SQLite rowId of the inserted row is discarded and nothing is written back, since
     * DetectResult has no key field.
     */
    @Override
    protected final Void updateKeyAfterInsert(DetectResult entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    @Override
    public Void getKey(DetectResult entity) {
        return null;
    }

    /**
     * greenDAO's save inserts when hasKey is false, so save on a DetectResult always inserts. A
     * second save with the same non-null ACCOUNT_ID and TIME breaks the unique index and fails.
     */
    @Override
    public boolean hasKey(DetectResult entity) {
        // no primary key
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
