package com.app.model.dao;

import android.text.TextUtils;

import com.app.model.dao.bean.DaoSession;
import com.app.model.dao.bean.MUser;
import com.app.model.dao.bean.MUserDao;
import com.app.util.Logger;

import org.greenrobot.greendao.query.QueryBuilder;

public class UserDaoManager {
    private static UserDaoManager _instance = null;

    public static UserDaoManager getInstance() {
        if (_instance == null) {
            _instance = new UserDaoManager();
        }
        return _instance;
    }

    private UserDaoManager() {

    }


    public void initData() {

    }

    public synchronized boolean addOrUpdateUser(MUser user) {
        MUserDao userDao = getMUserDao();
        if (null == userDao) {
            return false;
        }
        boolean changed = false;
        if (null == user) {
            return false;
        }

        MUser existedUser = getUserById(user.getId());
        if (existedUser == null) {
            changed = true;
            getMUserDao().insert(user);
        } else {
            if (!(existedUser.getNickname().equals(user.getNickname())
                    && TextUtils.equals(existedUser.getAvatar_url(), user.getAvatar_url())
            )) {
                changed = true;
                Logger.log("ansen", "更新用户信息:" + user.getId());
                getMUserDao().update(user);
            }
        }
        return changed;
    }

    public MUser getUserById(String id) {
        MUserDao userDao = getMUserDao();
        if (userDao == null) {
            return null;
        }
        QueryBuilder<MUser> builder = userDao.queryBuilder();
        builder.where(MUserDao.Properties.Id.eq(id));
        return builder.unique();
    }

    public DaoSession getDaoSession() {
        return DaoManager.getInstance().getDaoSession();
    }

    private MUserDao getMUserDao() {
        DaoSession daoSession = getDaoSession();
        return daoSession == null ? null : daoSession.getMUserDao();
    }
}
