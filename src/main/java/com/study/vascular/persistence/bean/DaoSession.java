/*
 * Builds one DAO per entity for a single session. For each entity it clones the shared config from
 * DaoMaster, gives the clone its own identity scope, creates the DAO and registers it under its
 * entity class. The base session uses that registration to route entity-level calls such as insert
 * or delete. All DAOs are fixed at construction, and the getters only return them.
 */
package com.study.vascular.persistence.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of DAOs, in the shape greenDAO's generator writes.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One final DAO per entity, each bound to this session.
     */
    private final DetectResultDao detectResultDao;
    private final DayDetectDao dayDetectDao;
    private final UserInfoBeanDao userInfoBeanDao;
    private final DetectOriginalDao detectOriginalDao;
    private final EcgBeanDao ecgBeanDao;
    private final PpgBeanDao ppgBeanDao;
    private final PWVDataDao pWVDataDao;
    private final HiUserInfoDao hiUserInfoDao;
    private final DeviceInfoDao deviceInfoDao;

    /**
     * daoConfigMap must hold an entry for each of the nine DAO classes, as DaoMaster's constructor
     * puts there. A missing entry makes get return null, and the clone call then throws
     * NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set on the next line local to this session, so two
        // sessions from the same DaoMaster do not share cached entities.
        DaoConfig detectResultDaoConfig = daoConfigMap.get(DetectResultDao.class).clone();
        // With IdentityScopeType.Session, loading the same key twice returns the same object; with
        // None, each load builds a new one.
        detectResultDaoConfig.initIdentityScope(type);
        detectResultDao = new DetectResultDao(detectResultDaoConfig, this);
        // Maps the entity class to its DAO, which the base class looks up when a call such as
        // insert, update or delete is given only the entity.
        registerDao(DetectResult.class, detectResultDao);

        // Each remaining block repeats the same four steps. A new entity needs the same block, a
        // field and a getter here, and registration and table creation in DaoMaster.
        DaoConfig dayDetectDaoConfig = daoConfigMap.get(DayDetectDao.class).clone();
        dayDetectDaoConfig.initIdentityScope(type);
        dayDetectDao = new DayDetectDao(dayDetectDaoConfig, this);
        registerDao(DayDetect.class, dayDetectDao);

        DaoConfig userInfoBeanDaoConfig = daoConfigMap.get(UserInfoBeanDao.class).clone();
        userInfoBeanDaoConfig.initIdentityScope(type);
        userInfoBeanDao = new UserInfoBeanDao(userInfoBeanDaoConfig, this);
        registerDao(UserInfoBean.class, userInfoBeanDao);

        DaoConfig detectOriginalDaoConfig = daoConfigMap.get(DetectOriginalDao.class).clone();
        detectOriginalDaoConfig.initIdentityScope(type);
        detectOriginalDao = new DetectOriginalDao(detectOriginalDaoConfig, this);
        registerDao(DetectOriginal.class, detectOriginalDao);

        DaoConfig ecgBeanDaoConfig = daoConfigMap.get(EcgBeanDao.class).clone();
        ecgBeanDaoConfig.initIdentityScope(type);
        ecgBeanDao = new EcgBeanDao(ecgBeanDaoConfig, this);
        registerDao(EcgBean.class, ecgBeanDao);

        DaoConfig ppgBeanDaoConfig = daoConfigMap.get(PpgBeanDao.class).clone();
        ppgBeanDaoConfig.initIdentityScope(type);
        ppgBeanDao = new PpgBeanDao(ppgBeanDaoConfig, this);
        registerDao(PpgBean.class, ppgBeanDao);

        DaoConfig pWVDataDaoConfig = daoConfigMap.get(PWVDataDao.class).clone();
        pWVDataDaoConfig.initIdentityScope(type);
        pWVDataDao = new PWVDataDao(pWVDataDaoConfig, this);
        registerDao(PWVData.class, pWVDataDao);

        DaoConfig hiUserInfoDaoConfig = daoConfigMap.get(HiUserInfoDao.class).clone();
        hiUserInfoDaoConfig.initIdentityScope(type);
        hiUserInfoDao = new HiUserInfoDao(hiUserInfoDaoConfig, this);
        registerDao(HiUserInfo.class, hiUserInfoDao);

        DaoConfig deviceInfoDaoConfig = daoConfigMap.get(DeviceInfoDao.class).clone();
        deviceInfoDaoConfig.initIdentityScope(type);
        deviceInfoDao = new DeviceInfoDao(deviceInfoDaoConfig, this);
        registerDao(DeviceInfo.class, deviceInfoDao);
    }

    /**
     * Each getter returns the same DAO instance for the whole life of this session.
     */
    public DetectResultDao getDetectResultDao() {
        return detectResultDao;
    }

    public DayDetectDao getDayDetectDao() {
        return dayDetectDao;
    }

    public UserInfoBeanDao getUserInfoBeanDao() {
        return userInfoBeanDao;
    }

    public DetectOriginalDao getDetectOriginalDao() {
        return detectOriginalDao;
    }

    public EcgBeanDao getEcgBeanDao() {
        return ecgBeanDao;
    }

    public PpgBeanDao getPpgBeanDao() {
        return ppgBeanDao;
    }

    public PWVDataDao getPWVDataDao() {
        return pWVDataDao;
    }

    public HiUserInfoDao getHiUserInfoDao() {
        return hiUserInfoDao;
    }

    public DeviceInfoDao getDeviceInfoDao() {
        return deviceInfoDao;
    }

}
