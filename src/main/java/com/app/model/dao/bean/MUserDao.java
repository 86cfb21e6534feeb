/*
 * Maps MUser objects to the MUSER table for greenDAO's AbstractDao, with the text ID column as the
 * key instead of SQLite's row id. bindValues writes the four columns in Properties order, readKey
 * and readEntity read them back from a cursor offset, and getKey, hasKey and updateKeyAfterInsert
 * all take the key straight from the entity's id.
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
 * DAO for table "MUSER".
 */
public class MUserDao extends AbstractDao<MUser, String> {

    public static final String TABLENAME = "MUSER";

    /**
     * Properties of entity MUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the primary key and a String, so keys are chosen by the caller, not generated.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar_url = new Property(2, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Sex = new Property(3, int.class, "sex", false, "SEX");
    }

    public MUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT PRIMARY KEY NOT NULL, so each id appears at most once and every row must have
        // one.
        db.execSQL("CREATE TABLE " + constraint + "\"MUSER\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"AVATAR_URL\" TEXT," + // 2: avatar_url
                "\"SEX\" INTEGER NOT NULL );"); // 3: sex
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MUser entity) {
        // Clearing first keeps values from a previous entity out of columns whose field is null
        // here.
        stmt.clearBindings();

        String id = entity.getId();
        // A null id stays unbound, which breaks the NOT NULL rule, so the insert fails; set the id
        // before storing.
        if (id != null) {
            stmt.bindString(1, id);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
        // sex is an int and always bound, since its column is NOT NULL.
        stmt.bindLong(4, entity.getSex());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MUser entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(2, nickname);
        }

        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(3, avatar_url);
        }
        stmt.bindLong(4, entity.getSex());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MUser readEntity(Cursor cursor, int offset) {
        // Text columns use isNull so a NULL column comes back as null; sex is read directly.
        MUser entity = new MUser( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickname
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar_url
                cursor.getInt(offset + 3) // sex
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MUser entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.getInt(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(MUser entity, long rowId) {
        // rowId is not used: the key is the text id the entity already carries.
        return entity.getId();
    }

    @Override
    public String getKey(MUser entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MUser entity) {
        // entity must not be null here; only a set id counts as a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
