/*
 * Maps HiUserInfo objects to rows of the HI_USER_INFO SQLite table for greenDAO's AbstractDao,
 * which calls these hooks on insert, update, load and delete. bindValues fills statement slots 1
 * to 3, and the readEntity methods read cursor columns offset+0 to offset+2, in the same order as
 * the Properties indexes and the CREATE TABLE columns. A null id lets SQLite assign the
 * autoincrement _id, which updateKeyAfterInsert copies back into the entity.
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
 * DAO for table "HI_USER_INFO", in the shape greenDAO's generator writes.
 */
public class HiUserInfoDao extends AbstractDao<HiUserInfo, Long> {

    public static final String TABLENAME = "HI_USER_INFO";

    /**
     * Properties of entity HiUserInfo; names are the Java field names.
     */
    public static class Properties {
        /**
         * The true argument marks the primary key; "_id" is the column name used in SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserInfo = new Property(1, String.class, "userInfo", false, "USER_INFO");
        public final static Property UserStudyId = new Property(2, String.class, "userStudyId", false, "USER_STUDY_ID");
    }

    public HiUserInfoDao(DaoConfig config) {
        super(config);
    }

    public HiUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the statement adds IF NOT EXISTS, so running it again on an
        // existing table does not fail.
        db.execSQL("CREATE TABLE " + constraint + "\"HI_USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_INFO\" TEXT ," + // 1: userInfo
                "\"USER_STUDY_ID\" TEXT );"); // 2: userStudyId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HI_USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HiUserInfo entity) {
        // Clearing first means a null field ends up as NULL rather than a value bound for an
        // earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 as NULL, so on insert AUTOINCREMENT assigns the next id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userInfo = entity.getUserInfo();
        if (userInfo != null) {
            stmt.bindString(2, userInfo);
        }

        String userStudyId = entity.getUserStudyId();
        if (userStudyId != null) {
            stmt.bindString(3, userStudyId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HiUserInfo entity) {
        // Wraps Android's statement so both overloads share the binding routine above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so reading works when this entity's columns do not
        // start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HiUserInfo readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull first, because getLong on a NULL column returns 0,
        // not null.
        HiUserInfo entity = new HiUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userInfo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // userStudyId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HiUserInfo entity, int offset) {
        // Refills an existing entity in the same column order as the constructor path, so both
        // must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserInfo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserStudyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(HiUserInfo entity, long rowId) {
        // The rowId is the _id of the new row, so storing it links the entity to its row for later
        // updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HiUserInfo entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HiUserInfo entity) {
        // No null test on entity here, unlike getKey; a null id means the entity has not been
        // inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO's update calls for this entity type.
        return true;
    }

}
