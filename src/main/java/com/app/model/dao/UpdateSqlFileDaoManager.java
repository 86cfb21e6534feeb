package com.app.model.dao;

import android.database.Cursor;
import android.util.Log;

import com.app.model.dao.bean.UpdateSqlFile;

import org.greenrobot.greendao.database.Database;

public class UpdateSqlFileDaoManager {
    private static UpdateSqlFileDaoManager _instance;

    public static UpdateSqlFileDaoManager getInstance() {
        if (_instance == null) {
            _instance = new UpdateSqlFileDaoManager();
        }
        return _instance;
    }

    private UpdateSqlFileDaoManager() {

    }

    public synchronized boolean addFileRecord(String fileName, Database db) {
        return addFileRecord(new UpdateSqlFile(fileName), db);
    }

    public synchronized boolean addFileRecord(UpdateSqlFile file, Database db) {
        db.execSQL("INSERT INTO " + "UPDATE_SQL_FILE(FILE_NAME) VALUES (?)", new Object[]{String.valueOf(file.getFileName())});
        return true;
    }

    public boolean fileExist(String fileName, Database db) {
        Cursor cursor = db.rawQuery("select * from UPDATE_SQL_FILE where FILE_NAME=?", new String[]{String.valueOf(fileName)});
        int count = cursor.getCount();
        Log.i("ansen", "count:" + count);
        cursor.close();
        return count > 0 ? true : false;
    }
}
