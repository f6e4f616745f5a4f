/*
 * Maps EcgBean objects to rows of the ECG_BEAN SQLite table for greenDAO's AbstractDao. The key is
 * the text KEY column filled from FilterDataBean's key, so it must be set, for instance by
 * buildKey, before insert; the row id SQLite assigns is not used. bindValues, both readEntity
 * methods and createTable all follow column order 0 to 5, and ecgData is stored as the JSON text
 * EcgBean holds.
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
 * DAO for table "ECG_BEAN", in the shape greenDAO's generator writes.
 */
public class EcgBeanDao extends AbstractDao<EcgBean, String> {

    public static final String TABLENAME = "ECG_BEAN";

    /**
     * Properties of entity EcgBean; names are the Java field names.
     */
    public static class Properties {
        /**
         * A String primary key with no autoincrement, so two beans with equal time and accountId
         * share one key and one row.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property AccountId = new Property(1, String.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        /**
         * The boolean is kept in an INTEGER column as 1 or 0.
         */
        public final static Property Isupload = new Property(3, boolean.class, "isupload", false, "ISUPLOAD");
        public final static Property GroupId = new Property(4, String.class, "groupId", false, "GROUP_ID");
        public final static Property EcgData = new Property(5, String.class, "ecgData", false, "ECG_DATA");
    }

    public EcgBeanDao(DaoConfig config) {
        super(config);
    }

    public EcgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ECG_BEAN\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "\"ACCOUNT_ID\" TEXT ," + // 1: accountId
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"ISUPLOAD\" INTEGER NOT NULL ," + // 3: isupload
                "\"GROUP_ID\" TEXT ," + // 4: groupId
                "\"ECG_DATA\" TEXT );"); // 5: ecgData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS avoids an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ECG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EcgBean entity) {
        // Cleared so a null field becomes NULL instead of a value left from the previous entity.
        stmt.clearBindings();

        String key = entity.getKey();
        // An unset key leaves slot 1 NULL, and the NOT NULL constraint on KEY then makes the
        // insert fail.
        if (key != null) {
            stmt.bindString(1, key);
        }

        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(2, accountId);
        }
        stmt.bindLong(3, entity.getTime());
        // true is written as 1 and false as 0.
        stmt.bindLong(4, entity.getIsupload() ? 1L : 0L);

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(5, groupId);
        }

        String ecgData = entity.getEcgData();
        if (ecgData != null) {
            stmt.bindString(6, ecgData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EcgBean entity) {
        // Wraps Android's statement so both overloads share the binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset+0 is the KEY column; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public EcgBean readEntity(Cursor cursor, int offset) {
        // isupload is read back as getShort(...) != 0, so any non-zero value counts as uploaded;
        // time and isupload skip the null test because their columns are NOT NULL.
        EcgBean entity = new EcgBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accountId
            cursor.getLong(offset + 2), // time
            cursor.getShort(offset + 3) != 0, // isupload
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // groupId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // ecgData
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EcgBean entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setIsupload(cursor.getShort(offset + 3) != 0);
        entity.setGroupId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEcgData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(EcgBean entity, long rowId) {
        // The entity already carries its key, so the SQLite rowId is ignored and the entity stays
        // unchanged.
        return entity.getKey();
    }

    @Override
    public String getKey(EcgBean entity) {
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EcgBean entity) {
        // A null key means neither buildKey nor setKey has been called yet.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO's update calls for this entity type.
        return true;
    }

}
