/*
 * Bulk-saves PWVData rows and fetches the single row for a given age through greenDAO, using one
 * shared instance.
 */
package com.study.vascular.persistence.dao;

import com.study.vascular.PwvDefaults;
import com.study.vascular.persistence.bean.DaoSession;
import com.study.vascular.persistence.bean.PWVData;
import com.study.vascular.persistence.bean.PWVDataDao;
import com.study.vascular.persistence.devices.DatabaseManager;

import java.util.List;

public class PwvStore {

    private static class InstanceHolder {
        private static final PwvStore INSTANCE = new PwvStore();
    }

    public static PwvStore getInstance() {
        return PwvStore.InstanceHolder.INSTANCE;
    }

    private DaoSession getSession() {
        return DatabaseManager.getInstance().getDaoSession();
    }

    private PWVDataDao getDao() {
        return getSession().getPWVDataDao();
    }

    public void saveAll(List<PWVData> pwvList) {
        // saveInTx inserts entities that have no key and updates those that do, all in one
        // transaction.
        getDao().saveInTx(pwvList);
    }

    /**
     * age 最大值 90岁
     */
    public PWVData queryByAge(int age) {
        // Ages above PwvDefaults.MAX_AGE are replaced by MAX_AGE, while lower ages, including zero
        // or negative ones, pass through unchanged. in() with one value acts like an equality
        // test, and unique() gives null when no row has that age.
        int clampedAge = age > PwvDefaults.MAX_AGE ? PwvDefaults.MAX_AGE : age;
        return getDao().queryBuilder().where(PWVDataDao.Properties.Age.in(clampedAge)).build().unique();
    }

}
