package com.app.model.dao.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Name of an upgrade SQL file that has already been run on this database (table
 * UPDATE_SQL_FILE).
 */
@Entity
public class UpdateSqlFile {
    @Id
    private String fileName;

    public UpdateSqlFile() {
    }

    public UpdateSqlFile(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
