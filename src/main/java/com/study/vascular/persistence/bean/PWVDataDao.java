/*
 * Maps PWVData objects to rows of the PWVDATA SQLite table through greenDAO's AbstractDao hooks,
 * which create the table, bind an entity into an insert or update statement and rebuild entities
 * from a cursor. Columns keep one fixed order: id, age, lowerLimit, standardLimit, heightLimit.
 * The Properties ordinals, the CREATE TABLE text, the bind slots (ordinal plus one) and the cursor
 * offsets all share that order. The key is the Long id, which is null before insert and then
 * filled from the SQLite row id.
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
 * DAO for table "PWVDATA", in the shape greenDAO's generator writes.
 */
public class PWVDataDao extends AbstractDao<PWVData, Long> {

    public static final String TABLENAME = "PWVDATA";

    /**
     * Properties of entity PWVData; names are the Java field names.
     */
    public static class Properties {
        /**
         * The true flag marks this as the primary key; its column is named _id, unlike the
         * upper-case names of the other columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Age = new Property(1, int.class, "age", false, "AGE");
        public final static Property LowerLimit = new Property(2, float.class, "lowerLimit", false, "LOWER_LIMIT");
        public final static Property StandardLimit = new Property(3, float.class, "standardLimit", false, "STANDARD_LIMIT");
        public final static Property HeightLimit = new Property(4, float.class, "heightLimit", false, "HEIGHT_LIMIT");
    }

    public PWVDataDao(DaoConfig config) {
        super(config);
    }

    public PWVDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PWVDATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AGE\" INTEGER NOT NULL ," + // 1: age
                "\"LOWER_LIMIT\" REAL NOT NULL ," + // 2: lowerLimit
                "\"STANDARD_LIMIT\" REAL NOT NULL ," + // 3: standardLimit
                "\"HEIGHT_LIMIT\" REAL NOT NULL );"); // 4: heightLimit
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PWVDATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PWVData entity) {
        // Statements are reused, so clearing first keeps a null id from inheriting the previous
        // entity's value in slot 1.
        stmt.clearBindings();

        Long id = entity.getId();
        // A new entity leaves slot 1 NULL, so the AUTOINCREMENT primary key takes a fresh row id
        // from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAge());
        // The float limits are widened to double for the REAL columns; readEntity narrows them
        // again with getFloat.
        stmt.bindDouble(3, entity.getLowerLimit());
        stmt.bindDouble(4, entity.getStandardLimit());
        stmt.bindDouble(5, entity.getHeightLimit());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PWVData entity) {
        // Wraps Android's statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: 0 for a plain query, more
        // when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PWVData readEntity(Cursor cursor, int offset) {
        // Every numeric column is NOT NULL, so only id needs an isNull check.
        PWVData entity = new PWVData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // age
            cursor.getFloat(offset + 2), // lowerLimit
            cursor.getFloat(offset + 3), // standardLimit
            cursor.getFloat(offset + 4) // heightLimit
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PWVData entity, int offset) {
        // Refills an existing object instead of allocating a new one, using the same offsets as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAge(cursor.getInt(offset + 1));
        entity.setLowerLimit(cursor.getFloat(offset + 2));
        entity.setStandardLimit(cursor.getFloat(offset + 3));
        entity.setHeightLimit(cursor.getFloat(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(PWVData entity, long rowId) {
        // The row id SQLite assigned becomes the entity's id; for example, the first row inserted
        // into an empty table gets 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PWVData entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PWVData entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao issue UPDATE statements for stored rows, matched by id.
        return true;
    }

}
