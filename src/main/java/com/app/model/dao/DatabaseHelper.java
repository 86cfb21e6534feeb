package com.app.model.dao;

import android.content.Context;
import android.util.Log;

import com.app.model.dao.bean.DaoMaster;
import com.app.model.dao.bean.DaoSession;
import com.app.model.dao.bean.MChatDao;
import com.app.model.dao.bean.MChatUserDao;
import com.app.model.dao.bean.MUserDao;
import com.app.model.dao.bean.UpdateSqlFileDao;
import com.app.util.AssetUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class DatabaseHelper extends DatabaseOpenHelper {

    /**
     * 数据库版本号
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * 数据库名字
     */
    public static String DATABASE_NAME = "";
    /**
     * DaoSession
     */
    private DaoSession daoSession;
    /**
     * 如果表不存在则创建
     */
    private boolean ifNotExists = true;
    /**
     * 获得context
     */
    private Context context;
    private String pathName = "sql";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
        this.context = context;
        Log.i("ansen", "DatabaseHelper");
    }

    @Override
    public void onCreate(org.greenrobot.greendao.database.Database db) {
        UpdateSqlFileDao.createTable(db, ifNotExists);
        MChatUserDao.createTable(db, ifNotExists);
        MChatDao.createTable(db, ifNotExists);
        MUserDao.createTable(db, ifNotExists);
        Log.i("ansen", "创建表 onCreate");
    }

    @Override
    public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
        Log.i("ansen", "更新数据库 onUpgrade ");
        executeSqlFile(db);
    }

    private void executeSqlFile(org.greenrobot.greendao.database.Database db) {
        Log.i("ansen", "数据库改变  执行sql文件");
        String[] files = AssetUtils.listSqlFiles(context, pathName);
        if (files != null && files.length > 0) {
            for (String fileName : files) {
                Log.i("ansen", "111  之前是否执行过:");
                boolean bExisted = UpdateSqlFileDaoManager.getInstance().fileExist(fileName, db);
                Log.i("ansen", "之前是否执行过:" + bExisted);
                if (!bExisted) {
                    executeFileContent(fileName, db);
                    UpdateSqlFileDaoManager.getInstance().addFileRecord(fileName, db);
                    Log.i("ansen", "fileName:" + fileName);
                }
            }
        } else {
            Log.i("ansen", "没有可执行文件");
        }
    }

    public void executeFileContent(String fileName, Database db) {
        InputStream is = null;
        BufferedReader bufReader = null;
        try {
            is = context.getResources().getAssets().open(pathName + "/" + fileName);
            bufReader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                Log.i("ansen", "执行文件内容:" + line);
                db.execSQL(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public DaoSession getDaoSession() {
        synchronized (this) {
            if (daoSession == null) {
                daoSession = new DaoMaster(getWritableDb()).newSession();
            }
            return daoSession;
        }
    }
}
