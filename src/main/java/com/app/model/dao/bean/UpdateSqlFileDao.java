/*
 * Maps UpdateSqlFile objects to the one-column UPDATE_SQL_FILE table for greenDAO's AbstractDao.
 * The file name is both the only value and the primary key, so it is stored, read and used as the
 * key through the same getter and setter. A plain insert of a name already stored fails on the
 * primary key.
 */
package com.app.model.dao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "UPDATE_SQL_FILE".
 */
public class UpdateSqlFileDao extends AbstractDao<UpdateSqlFile, String> {

    public static final String TABLENAME = "UPDATE_SQL_FILE";

    /**
     * Properties of entity UpdateSqlFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property FileName = new Property(0, String.class, "fileName", true, "FILE_NAME");
    }

    public UpdateSqlFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // FILE_NAME is TEXT PRIMARY KEY NOT NULL, so a null name cannot be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"UPDATE_SQL_FILE\" (" + //
                "\"FILE_NAME\" TEXT PRIMARY KEY NOT NULL );"); // 0: fileName
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UpdateSqlFile entity) {
        // Cleared first so a null name leaves the column unbound rather than keeping an earlier
        // entity's value.
        stmt.clearBindings();

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(1, fileName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UpdateSqlFile entity) {
        stmt.clearBindings();

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(1, fileName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public UpdateSqlFile readEntity(Cursor cursor, int offset) {
        // The row's one column becomes the name; a NULL reads as null.
        UpdateSqlFile entity = new UpdateSqlFile( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // fileName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UpdateSqlFile entity, int offset) {
        entity.setFileName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
    }

    @Override
    protected final String updateKeyAfterInsert(UpdateSqlFile entity, long rowId) {
        // rowId is ignored; the key is the file name.
        return entity.getFileName();
    }

    @Override
    public String getKey(UpdateSqlFile entity) {
        if (entity != null) {
            return entity.getFileName();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UpdateSqlFile entity) {
        // entity must not be null; a null name means no key.
        return entity.getFileName() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
