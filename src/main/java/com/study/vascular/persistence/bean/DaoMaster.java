/*
 * Registers the nine DAO classes for one database and creates their tables. It then hands out
 * DaoSession objects built from the registered DAO configurations. OpenHelper creates every table
 * the first time the database file is created.
 */
package com.study.vascular.persistence.bean;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs, in the shape greenDAO's generator writes.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The same value goes to the master's base class and to the open helper, so both work with one
     * schema version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists is passed on to each DAO. With false, creating a table that already exists
        // fails, as a plain SQL CREATE TABLE does.
        DetectResultDao.createTable(db, ifNotExists);
        DayDetectDao.createTable(db, ifNotExists);
        UserInfoBeanDao.createTable(db, ifNotExists);
        DetectOriginalDao.createTable(db, ifNotExists);
        EcgBeanDao.createTable(db, ifNotExists);
        PpgBeanDao.createTable(db, ifNotExists);
        PWVDataDao.createTable(db, ifNotExists);
        HiUserInfoDao.createTable(db, ifNotExists);
        DeviceInfoDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds the DAO's config to daoConfigMap, and DaoSession reads that map.
        // A DAO not registered here has no entry for DaoSession to clone.
        registerDaoClass(DetectResultDao.class);
        registerDaoClass(DayDetectDao.class);
        registerDaoClass(UserInfoBeanDao.class);
        registerDaoClass(DetectOriginalDao.class);
        registerDaoClass(EcgBeanDao.class);
        registerDaoClass(PpgBeanDao.class);
        registerDaoClass(PWVDataDao.class);
        registerDaoClass(HiUserInfoDao.class);
        registerDaoClass(DeviceInfoDao.class);
    }

    /**
     * The Session identity scope keeps a single entity object per key within the returned session.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * With IdentityScopeType.None, entities are not cached by key.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false is enough here because onCreate runs only when the database has no
            // schema yet.
            createAllTables(db, false);
        }
    }
}
