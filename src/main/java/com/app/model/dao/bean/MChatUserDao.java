/*
 * Maps MChatUser objects to rows of the MCHAT_USER table for greenDAO's AbstractDao. createTable
 * makes the table, bindValues writes an entity into a statement, readKey and readEntity rebuild a
 * key or entity from cursor columns, and updateKeyAfterInsert stores the row id SQLite assigned.
 * The Properties ordinals, CREATE TABLE columns, 1-based bind indexes (ordinal + 1) and cursor
 * offsets (offset + ordinal) must stay aligned, so a column change touches every place.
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
 * DAO for table "MCHAT_USER".
 */
public class MChatUserDao extends AbstractDao<MChatUser, Long> {

    public static final String TABLENAME = "MCHAT_USER";

    /**
     * Properties of entity MChatUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property and a boxed Long, so a new entity can have no id
         * until it is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        /**
         * Count, Tip, LastSeq and LastTime are primitives with NOT NULL columns, so they are
         * always bound and read without a null check.
         */
        public final static Property Count = new Property(2, int.class, "count", false, "COUNT");
        public final static Property Tip = new Property(3, boolean.class, "tip", false, "TIP");
        public final static Property LastContent = new Property(4, String.class, "lastContent", false, "LAST_CONTENT");
        public final static Property LastContentType = new Property(5, String.class, "lastContentType", false, "LAST_CONTENT_TYPE");
        public final static Property LastSeq = new Property(6, long.class, "lastSeq", false, "LAST_SEQ");
        public final static Property LastTime = new Property(7, long.class, "lastTime", false, "LAST_TIME");
        public final static Property LastUid = new Property(8, String.class, "lastUid", false, "LAST_UID");
        public final static Property LastAction = new Property(9, String.class, "lastAction", false, "LAST_ACTION");
    }

    public MChatUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it is SQLite's rowid and never reuses the
        // id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"MCHAT_USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userId
                "\"COUNT\" INTEGER NOT NULL ," + // 2: count
                "\"TIP\" INTEGER NOT NULL ," + // 3: tip
                "\"LAST_CONTENT\" TEXT," + // 4: lastContent
                "\"LAST_CONTENT_TYPE\" TEXT," + // 5: lastContentType
                "\"LAST_SEQ\" INTEGER NOT NULL ," + // 6: lastSeq
                "\"LAST_TIME\" INTEGER NOT NULL ," + // 7: lastTime
                "\"LAST_UID\" TEXT," + // 8: lastUid
                "\"LAST_ACTION\" TEXT );"); // 9: lastAction
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MChatUser entity) {
        // The statement is reused between entities, so without clearing, a null field would keep
        // the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so _id gets NULL and SQLite picks the next row id, e.g. 8 when
        // 7 is the largest ever used.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getCount());
        // true is stored as 1, false as 0.
        stmt.bindLong(4, entity.isTip() ? 1L : 0L);

        String lastContent = entity.getLastContent();
        if (lastContent != null) {
            stmt.bindString(5, lastContent);
        }

        String lastContentType = entity.getLastContentType();
        if (lastContentType != null) {
            stmt.bindString(6, lastContentType);
        }
        stmt.bindLong(7, entity.getLastSeq());
        stmt.bindLong(8, entity.getLastTime());

        String lastUid = entity.getLastUid();
        if (lastUid != null) {
            stmt.bindString(9, lastUid);
        }

        String lastAction = entity.getLastAction();
        if (lastAction != null) {
            stmt.bindString(10, lastAction);
        }
    }

    /**
     * Must bind the same columns in the same order as the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MChatUser entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }
        stmt.bindLong(3, entity.getCount());
        stmt.bindLong(4, entity.isTip() ? 1L : 0L);

        String lastContent = entity.getLastContent();
        if (lastContent != null) {
            stmt.bindString(5, lastContent);
        }

        String lastContentType = entity.getLastContentType();
        if (lastContentType != null) {
            stmt.bindString(6, lastContentType);
        }
        stmt.bindLong(7, entity.getLastSeq());
        stmt.bindLong(8, entity.getLastTime());

        String lastUid = entity.getLastUid();
        if (lastUid != null) {
            stmt.bindString(9, lastUid);
        }

        String lastAction = entity.getLastAction();
        if (lastAction != null) {
            stmt.bindString(10, lastAction);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is non-zero when other
        // columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MChatUser readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so they come back as null; NOT NULL columns are
        // read directly.
        MChatUser entity = new MChatUser( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.getInt(offset + 2), // count
                cursor.getShort(offset + 3) != 0, // tip
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastContent
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // lastContentType
                cursor.getLong(offset + 6), // lastSeq
                cursor.getLong(offset + 7), // lastTime
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastUid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // lastAction
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MChatUser entity, int offset) {
        // Overwrites every field of an existing entity, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCount(cursor.getInt(offset + 2));
        // Any non-zero stored value reads as true.
        entity.setTip(cursor.getShort(offset + 3) != 0);
        entity.setLastContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLastContentType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastSeq(cursor.getLong(offset + 6));
        entity.setLastTime(cursor.getLong(offset + 7));
        entity.setLastUid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastAction(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(MChatUser entity, long rowId) {
        // Copies the new row id into the entity, e.g. rowId 42 sets id 42 and returns 42 as the
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MChatUser entity) {
        // A null entity gives a null key instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MChatUser entity) {
        // Unlike getKey, entity must not be null here; an entity with no id counts as not yet
        // stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao change entities after creation, which
        // updateKeyAfterInsert relies on.
        return true;
    }

}
