/*
 * Maps UserInfoBean records to the USER_INFO_BEAN SQLite table through greenDAO's AbstractDao
 * hooks: creating and dropping the table, binding an entity into an insert or update statement and
 * rebuilding entities from a cursor. The key is the account id string, so each account id can
 * occupy only one row. The fifteen columns keep one order shared by the Properties ordinals, the
 * CREATE TABLE text, the bind slots (ordinal plus one) and the cursor offsets. Adding a column
 * therefore means changing all four together.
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
 * DAO for table "USER_INFO_BEAN", in the shape greenDAO's generator writes.
 */
public class UserInfoBeanDao extends AbstractDao<UserInfoBean, String> {

    /**
     * greenDAO uses this table name for the entity; the SQL in createTable and dropTable spells it
     * out again, so all three must match.
     */
    public static final String TABLENAME = "USER_INFO_BEAN";

    /**
     * Properties of entity UserInfoBean; names are the Java field names.
     */
    public static class Properties {
        /**
         * The true flag marks accountId as the primary key; ordinal 0 matches bind slot 1 and
         * cursor offset 0.
         */
        public final static Property AccountId = new Property(0, String.class, "accountId", true, "ACCOUNT_ID");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property UserStudyId = new Property(2, String.class, "userStudyId", false, "USER_STUDY_ID");
        /**
         * Each int field maps to an INTEGER NOT NULL column and defaults to 0 in Java, so an unset
         * value is stored as 0, never NULL.
         */
        public final static Property Flag = new Property(3, int.class, "flag", false, "FLAG");
        public final static Property Sex = new Property(4, int.class, "sex", false, "SEX");
        public final static Property Age = new Property(5, int.class, "age", false, "AGE");
        /**
         * birthDate is kept as text beside the int age; the two are stored independently and
         * nothing here keeps them consistent.
         */
        public final static Property BirthDate = new Property(6, String.class, "birthDate", false, "BIRTH_DATE");
        public final static Property Height = new Property(7, int.class, "height", false, "HEIGHT");
        public final static Property Bodyweight = new Property(8, int.class, "bodyweight", false, "BODYWEIGHT");
        public final static Property Username = new Property(9, String.class, "username", false, "USERNAME");
        public final static Property PhoneNumber = new Property(10, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property UserPhoto = new Property(11, String.class, "userPhoto", false, "USER_PHOTO");
        public final static Property Effective = new Property(12, int.class, "effective", false, "EFFECTIVE");
        public final static Property City = new Property(13, String.class, "city", false, "CITY");
        public final static Property Province = new Property(14, String.class, "province", false, "PROVINCE");
    }

    public UserInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public UserInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a call on an existing database leaves the table and its rows
        // untouched; with false, a second call fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO_BEAN\" (" + //
                "\"ACCOUNT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: accountId
                "\"TIME\" INTEGER NOT NULL ," + // 1: time
                "\"USER_STUDY_ID\" TEXT ," + // 2: userStudyId
                "\"FLAG\" INTEGER NOT NULL ," + // 3: flag
                "\"SEX\" INTEGER NOT NULL ," + // 4: sex
                "\"AGE\" INTEGER NOT NULL ," + // 5: age
                "\"BIRTH_DATE\" TEXT ," + // 6: birthDate
                "\"HEIGHT\" INTEGER NOT NULL ," + // 7: height
                "\"BODYWEIGHT\" INTEGER NOT NULL ," + // 8: bodyweight
                "\"USERNAME\" TEXT ," + // 9: username
                "\"PHONE_NUMBER\" TEXT ," + // 10: phoneNumber
                "\"USER_PHOTO\" TEXT ," + // 11: userPhoto
                "\"EFFECTIVE\" INTEGER NOT NULL ," + // 12: effective
                "\"CITY\" TEXT ," + // 13: city
                "\"PROVINCE\" TEXT );"); // 14: province
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is missing makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfoBean entity) {
        // Clears the previous bindings so that a null text field binds NULL instead of the last
        // entity's value.
        stmt.clearBindings();

        String accountId = entity.getAccountId();
        // A null accountId leaves slot 1 NULL, which the NOT NULL primary key rejects.
        if (accountId != null) {
            stmt.bindString(1, accountId);
        }
        stmt.bindLong(2, entity.getTime());

        String userStudyId = entity.getUserStudyId();
        if (userStudyId != null) {
            stmt.bindString(3, userStudyId);
        }
        // The int fields are bound with bindLong, and widening int to long loses nothing.
        stmt.bindLong(4, entity.getFlag());
        stmt.bindLong(5, entity.getSex());
        stmt.bindLong(6, entity.getAge());

        // A nullable text field is bound only when it is present; the same pattern repeats for
        // each text field below.
        String birthDate = entity.getBirthDate();
        if (birthDate != null) {
            stmt.bindString(7, birthDate);
        }
        stmt.bindLong(8, entity.getHeight());
        stmt.bindLong(9, entity.getBodyweight());

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(10, username);
        }

        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(11, phoneNumber);
        }

        String userPhoto = entity.getUserPhoto();
        if (userPhoto != null) {
            stmt.bindString(12, userPhoto);
        }
        // Slot 13 holds effective, whose ordinal is 12; every slot is the Properties ordinal plus
        // one.
        stmt.bindLong(13, entity.getEffective());

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(14, city);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(15, province);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfoBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns the key read from a row, which is null only if the key column holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public UserInfoBean readEntity(Cursor cursor, int offset) {
        // The arguments follow column order 0 to 14. Text columns are guarded by isNull, while the
        // NOT NULL numeric columns are read directly with getInt or getLong.
        UserInfoBean entity = new UserInfoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // accountId
            cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userStudyId
            cursor.getInt(offset + 3), // flag
            cursor.getInt(offset + 4), // sex
            cursor.getInt(offset + 5), // age
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // birthDate
            cursor.getInt(offset + 7), // height
            cursor.getInt(offset + 8), // bodyweight
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // username
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // phoneNumber
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // userPhoto
            cursor.getInt(offset + 12), // effective
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // city
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // province
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfoBean entity, int offset) {
        // Fills an existing entity using the same offsets as the constructor path, so greenDAO can
        // refresh an object it already holds.
        entity.setAccountId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setUserStudyId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFlag(cursor.getInt(offset + 3));
        entity.setSex(cursor.getInt(offset + 4));
        entity.setAge(cursor.getInt(offset + 5));
        entity.setBirthDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHeight(cursor.getInt(offset + 7));
        entity.setBodyweight(cursor.getInt(offset + 8));
        entity.setUsername(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhoneNumber(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserPhoto(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setEffective(cursor.getInt(offset + 12));
        entity.setCity(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setProvince(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final String updateKeyAfterInsert(UserInfoBean entity, long rowId) {
        // Ignores rowId: rows are identified by accountId, which the entity already carries, so
        // nothing is written back.
        return entity.getAccountId();
    }

    @Override
    public String getKey(UserInfoBean entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getAccountId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfoBean entity) {
        // An entity without an account id is treated as not stored.
        return entity.getAccountId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows UPDATE statements on existing rows, matched by accountId.
        return true;
    }

}
