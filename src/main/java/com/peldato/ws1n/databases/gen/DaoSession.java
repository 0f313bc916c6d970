/*
 * Gives one unit of work its own copies of the two DAOs. Each DaoConfig from the master's map is
 * cloned and given an identity scope of the requested type, so entities cached here are not shared
 * with other sessions. registerDao ties each entity class to its DAO for the base class's generic
 * calls.
 */
package com.peldato.ws1n.databases.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.peldato.ws1n.databases.UserDeviceInfo;
import com.peldato.ws1n.databases.AlarmRecord;

import com.peldato.ws1n.databases.gen.UserDeviceInfoDao;
import com.peldato.ws1n.databases.gen.AlarmRecordDao;

// Written by hand in the form greenDAO 3.3.0's generator gives a session.

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDeviceInfoDaoConfig;
    private final DaoConfig alarmRecordDaoConfig;

    private final UserDeviceInfoDao userDeviceInfoDao;
    private final AlarmRecordDao alarmRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps the master's config untouched. get returns null
        // for a DAO class the master did not register, and clone would then throw.
        userDeviceInfoDaoConfig = daoConfigMap.get(UserDeviceInfoDao.class).clone();
        userDeviceInfoDaoConfig.initIdentityScope(type);

        alarmRecordDaoConfig = daoConfigMap.get(AlarmRecordDao.class).clone();
        alarmRecordDaoConfig.initIdentityScope(type);

        userDeviceInfoDao = new UserDeviceInfoDao(userDeviceInfoDaoConfig, this);
        alarmRecordDao = new AlarmRecordDao(alarmRecordDaoConfig, this);

        registerDao(UserDeviceInfo.class, userDeviceInfoDao);
        registerDao(AlarmRecord.class, alarmRecordDao);
    }
    
    /**
     * Empties both identity scopes, so later loads read rows from the database instead of
     * returning cached objects.
     */
    public void clear() {
        userDeviceInfoDaoConfig.clearIdentityScope();
        alarmRecordDaoConfig.clearIdentityScope();
    }

    public UserDeviceInfoDao getUserDeviceInfoDao() {
        return userDeviceInfoDao;
    }

    public AlarmRecordDao getAlarmRecordDao() {
        return alarmRecordDao;
    }

}
