/*
 * Holds one greenDAO session over a database. The constructor copies the shared config of each of
 * the four DAOs, gives each copy an identity scope of the requested type, builds the DAOs on those
 * copies and registers each DAO under its entity class. Because the configs are copies, the entity
 * caches belong to this session alone, and clear() empties all four of them.
 */
package com.app.model.dao.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of the configs, and each holds the identity scope that clear()
     * empties.
     */
    private final DaoConfig mChatDaoConfig;
    private final DaoConfig mChatUserDaoConfig;
    private final DaoConfig mUserDaoConfig;
    private final DaoConfig updateSqlFileDaoConfig;

    private final MChatDao mChatDao;
    private final MChatUserDao mChatUserDao;
    private final MUserDao mUserDao;
    private final UpdateSqlFileDao updateSqlFileDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for each of the four DAO classes, or get returns null and
        // clone throws a NullPointerException. Working on a clone keeps the identity scope
        // initialised next private to this session.
        mChatDaoConfig = daoConfigMap.get(MChatDao.class).clone();
        mChatDaoConfig.initIdentityScope(type);

        mChatUserDaoConfig = daoConfigMap.get(MChatUserDao.class).clone();
        mChatUserDaoConfig.initIdentityScope(type);

        mUserDaoConfig = daoConfigMap.get(MUserDao.class).clone();
        mUserDaoConfig.initIdentityScope(type);

        updateSqlFileDaoConfig = daoConfigMap.get(UpdateSqlFileDao.class).clone();
        updateSqlFileDaoConfig.initIdentityScope(type);

        mChatDao = new MChatDao(mChatDaoConfig, this);
        mChatUserDao = new MChatUserDao(mChatUserDaoConfig, this);
        mUserDao = new MUserDao(mUserDaoConfig, this);
        updateSqlFileDao = new UpdateSqlFileDao(updateSqlFileDaoConfig, this);

        // Registering each DAO by entity class lets the session's generic insert, update, delete
        // and load calls find the right DAO for a given object.
        registerDao(MChat.class, mChatDao);
        registerDao(MChatUser.class, mChatUserDao);
        registerDao(MUser.class, mUserDao);
        registerDao(UpdateSqlFile.class, updateSqlFileDao);
    }

    public void clear() {
        mChatDaoConfig.clearIdentityScope();
        mChatUserDaoConfig.clearIdentityScope();
        mUserDaoConfig.clearIdentityScope();
        updateSqlFileDaoConfig.clearIdentityScope();
    }

    public MChatDao getMChatDao() {
        return mChatDao;
    }

    public MChatUserDao getMChatUserDao() {
        return mChatUserDao;
    }

    public MUserDao getMUserDao() {
        return mUserDao;
    }

}
