/*
 * greenDAO master for schema version 1. The constructor registers four DAO classes, and their
 * configs are passed to every DaoSession that newSession creates. The no-argument newSession uses
 * a Session identity scope, which caches the entities loaded within that session.
 */
package com.app.model.dao.bean;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs. The tables are created and upgraded by
 * com.app.model.dao.DatabaseHelper.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MChatDao.class);
        registerDaoClass(MChatUserDao.class);
        registerDaoClass(MUserDao.class);
        registerDaoClass(UpdateSqlFileDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
