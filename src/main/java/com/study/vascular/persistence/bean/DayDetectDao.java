/*
 * Maps DayDetect objects to rows of the DAY_DETECT table and back. Properties gives each column an
 * ordinal, and createTable lays the columns out in that order. bindValues writes each field at
 * bind index ordinal+1, and both readEntity methods read it from cursor position offset+ordinal,
 * so all four must change together when a field is added or moved. The primary key is the entity's
 * own String key rather than a row id, so the caller must set it before an insert.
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
 * DAO for table "DAY_DETECT", in the shape greenDAO's generator writes.
 */
public class DayDetectDao extends AbstractDao<DayDetect, String> {

    public static final String TABLENAME = "DAY_DETECT";

    /**
     * Properties of entity DayDetect; names are the Java field names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks KEY as the primary key. Properties entries serve as
         * column references in greenDAO query conditions, for example Properties.AccountId.eq(id).
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property AccountId = new Property(2, String.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Max = new Property(3, float.class, "max", false, "MAX");
        public final static Property Min = new Property(4, float.class, "min", false, "MIN");
        public final static Property Avg = new Property(5, float.class, "avg", false, "AVG");
        public final static Property UserInfo = new Property(6, String.class, "userInfo", false, "USER_INFO");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        public final static Property Number = new Property(8, int.class, "number", false, "NUMBER");
        public final static Property UploadState = new Property(9, String.class, "uploadState", false, "UPLOAD_STATE");
    }

    public DayDetectDao(DaoConfig config) {
        super(config);
    }

    public DayDetectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and succeeds when
        // the table already exists; with false, a second call fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DAY_DETECT\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"ACCOUNT_ID\" TEXT ," + // 2: accountId
                "\"MAX\" REAL NOT NULL ," + // 3: max
                "\"MIN\" REAL NOT NULL ," + // 4: min
                "\"AVG\" REAL NOT NULL ," + // 5: avg
                "\"USER_INFO\" TEXT ," + // 6: userInfo
                "\"TYPE\" INTEGER NOT NULL ," + // 7: type
                "\"NUMBER\" INTEGER NOT NULL ," + // 8: number
                "\"UPLOAD_STATE\" TEXT );"); // 9: uploadState
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DAY_DETECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DayDetect entity) {
        // Statements are reused across entities, and null fields below are skipped rather than
        // bound. Without clearing, a null accountId would silently take the previous entity's
        // value; after clearBindings, an unbound parameter is NULL.
        stmt.clearBindings();

        String key = entity.getKey();
        // A null key stays unbound, so KEY receives NULL and SQLite rejects the row under the
        // column's NOT NULL constraint.
        if (key != null) {
            stmt.bindString(1, key);
        }
        stmt.bindLong(2, entity.getTime());

        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(3, accountId);
        }
        // Floats widen exactly to double for binding, and getFloat in readEntity narrows them back
        // to the same float; for example, 1.1f is stored as 1.100000023841858 and read back as
        // 1.1f.
        stmt.bindDouble(4, entity.getMax());
        stmt.bindDouble(5, entity.getMin());
        stmt.bindDouble(6, entity.getAvg());

        String userInfo = entity.getUserInfo();
        if (userInfo != null) {
            stmt.bindString(7, userInfo);
        }
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getNumber());

        String uploadState = entity.getUploadState();
        if (uploadState != null) {
            stmt.bindString(10, uploadState);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DayDetect entity) {
        // Adapts a raw Android statement to the DatabaseStatement interface, so both binding paths
        // share one column mapping.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public DayDetect readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. The nullable TEXT columns are tested with isNull so
        // that SQL NULL becomes Java null, while the numeric columns are declared NOT NULL and are
        // read directly.
        DayDetect entity = new DayDetect( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accountId
            cursor.getFloat(offset + 3), // max
            cursor.getFloat(offset + 4), // min
            cursor.getFloat(offset + 5), // avg
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userInfo
            cursor.getInt(offset + 7), // type
            cursor.getInt(offset + 8), // number
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // uploadState
        );
        return entity;
    }

    /**
     * Refills an instance the caller already holds, in place, using the same column-to-field
     * mapping as the constructor call above.
     */
    @Override
    public void readEntity(Cursor cursor, DayDetect entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setAccountId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMax(cursor.getFloat(offset + 3));
        entity.setMin(cursor.getFloat(offset + 4));
        entity.setAvg(cursor.getFloat(offset + 5));
        entity.setUserInfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setNumber(cursor.getInt(offset + 8));
        entity.setUploadState(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    /**
     * The rowId SQLite assigned is ignored: the caller-supplied String key already identifies the
     * row, so it is returned unchanged.
     */
    @Override
    protected final String updateKeyAfterInsert(DayDetect entity, long rowId) {
        return entity.getKey();
    }

    @Override
    public String getKey(DayDetect entity) {
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DayDetect entity) {
        // greenDAO's save updates when this is true and inserts otherwise. An entity without a key
        // cannot be inserted either (see bindValues), so a DayDetect needs its key set before any
        // save.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
