package com.app.model.dao;

import android.content.Context;
import android.util.Log;

import com.app.model.RuntimeData;
import com.app.model.dao.bean.DaoSession;

public class DaoManager {
    private static DaoManager _instance = null;

    private DaoManager() {

    }

    public static DaoManager getInstance() {
        if (_instance == null) {
            _instance = new DaoManager();
        }
        return _instance;
    }

    public synchronized void open(Context context, String dbName) {

        Log.i("ansen", "111 open 当前数据库名称:" + dbName + " context:" + context + " 已经存在名字:" + DatabaseHelper.DATABASE_NAME);
        if (dbName.equals(DatabaseHelper.DATABASE_NAME)) {
            return;
        }
        DatabaseHelper.DATABASE_NAME = dbName;
        onDestroy();
        initHelper(context);
        ChatDaoManager.getInstance().initData();

        Log.i("ansen", "open 当前数据库名称:" + dbName);
    }

    private DatabaseHelper helper = null;

    private DatabaseHelper initHelper(Context context) {
        if (helper == null) {
            synchronized (DaoManager.class) {
                if (context == null) {
                    context = RuntimeData.getInstance().getContext();
                }
                Context helperContext = context != null ? context : RuntimeData.getInstance().getCurrentActivity();
                Log.i("ansen", "111 创建新的helper：context");
                helper = new DatabaseHelper(helperContext);
            }
        }
        return helper;
    }

    public synchronized void onDestroy() {
        if (helper != null) {
            Log.i("ansen", "销毁helper");
            helper.getDaoSession().getDatabase().close();
            helper.getDaoSession().clear();
            helper.close();
            helper = null;
        }
    }

    public synchronized void logout() {
        DatabaseHelper.DATABASE_NAME = "";
        onDestroy();

    }

    public DaoSession getDaoSession() {
        return helper == null ? null : helper.getDaoSession();
    }

}
