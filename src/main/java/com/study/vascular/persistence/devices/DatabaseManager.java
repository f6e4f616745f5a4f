package com.study.vascular.persistence.devices;

import android.content.Context;

import com.study.vascular.persistence.bean.DaoMaster;
import com.study.vascular.persistence.bean.DaoSession;

/**
 * Owns the app's greenDAO database: {@link #init(Context)} opens it (App does this at start),
 * {@link #close()} closes it; a later {@link #getDaoSession()} opens it again.
 */
public class DatabaseManager {

    private static final String DB_NAME = "vascular.db";

    private static final DatabaseManager INSTANCE = new DatabaseManager();

    private Context context;
    private DaoMaster.OpenHelper helper;
    private DaoSession daoSession;

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        close();
        this.context = context.getApplicationContext();
        getDaoSession();
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            helper = new DaoMaster.OpenHelper(context, DB_NAME) {
            };
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        daoSession = null;
    }
}
