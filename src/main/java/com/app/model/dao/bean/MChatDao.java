/*
 * Maps MChat objects to rows of the MCHAT table for greenDAO. createTable defines 24 columns, and
 * Properties gives each field's index and column name. bindValues writes an object into an insert
 * or update statement, and readEntity builds or refreshes an object from a cursor row. All of
 * these use one column order, with statement slots at index+1 and cursor columns at offset+index,
 * so a field that is added or moved must change in each place together. The key is the
 * autoincrement _id column, which updateKeyAfterInsert copies back into the object after an
 * insert.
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
 * DAO for table "MCHAT".
 */
public class MChatDao extends AbstractDao<MChat, Long> {

    /**
     * greenDAO uses this name when it builds statements and queries for this DAO.
     */
    public static final String TABLENAME = "MCHAT";

    /**
     * Properties of entity MChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal: the binding slot is the ordinal plus one, and the
         * cursor column is offset plus the ordinal. Column names here must match createTable. Id
         * is the primary key, stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ChatId = new Property(1, String.class, "chatId", false, "CHAT_ID");
        public final static Property ClientSeq = new Property(2, String.class, "clientSeq", false, "CLIENT_SEQ");
        /**
         * Primitive properties map to NOT NULL columns, while String and Long properties may hold
         * NULL.
         */
        public final static Property Seq = new Property(3, long.class, "seq", false, "SEQ");
        public final static Property UserId = new Property(4, String.class, "userId", false, "USER_ID");
        public final static Property GroupId = new Property(5, String.class, "groupId", false, "GROUP_ID");
        public final static Property SenderId = new Property(6, String.class, "senderId", false, "SENDER_ID");
        public final static Property ReceiverId = new Property(7, String.class, "receiverId", false, "RECEIVER_ID");
        public final static Property ContentType = new Property(8, String.class, "contentType", false, "CONTENT_TYPE");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property Action = new Property(10, String.class, "action", false, "ACTION");
        public final static Property Name = new Property(11, String.class, "name", false, "NAME");
        public final static Property Number = new Property(12, int.class, "number", false, "NUMBER");
        public final static Property RedirectUrl = new Property(13, String.class, "redirectUrl", false, "REDIRECT_URL");
        public final static Property FilePath = new Property(14, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileOssUrl = new Property(15, String.class, "fileOssUrl", false, "FILE_OSS_URL");
        public final static Property PreviewUrl = new Property(16, String.class, "previewUrl", false, "PREVIEW_URL");
        public final static Property BigUrl = new Property(17, String.class, "bigUrl", false, "BIG_URL");
        public final static Property Size = new Property(18, String.class, "size", false, "SIZE");
        public final static Property Duration = new Property(19, long.class, "duration", false, "DURATION");
        public final static Property Status = new Property(20, int.class, "status", false, "STATUS");
        /**
         * This boolean is stored as an INTEGER 1 or 0.
         */
        public final static Property Play = new Property(21, boolean.class, "play", false, "PLAY");
        public final static Property MessageType = new Property(22, int.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property CreatedAt = new Property(23, long.class, "createdAt", false, "CREATED_AT");
    }

    /**
     * DaoSession calls this with its per-session config clone, which carries the identity scope.
     */
    public MChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, the statement leaves an existing table untouched. Without it, creating
        // a table that already exists fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id stops SQLite from reusing the row ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MCHAT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CHAT_ID\" TEXT," + // 1: chatId
                "\"CLIENT_SEQ\" TEXT," + // 2: clientSeq
                "\"SEQ\" INTEGER NOT NULL ," + // 3: seq
                "\"USER_ID\" TEXT," + // 4: userId
                "\"GROUP_ID\" TEXT," + // 5: groupId
                "\"SENDER_ID\" TEXT," + // 6: senderId
                "\"RECEIVER_ID\" TEXT," + // 7: receiverId
                "\"CONTENT_TYPE\" TEXT," + // 8: contentType
                "\"CONTENT\" TEXT," + // 9: content
                "\"ACTION\" TEXT," + // 10: action
                "\"NAME\" TEXT," + // 11: name
                "\"NUMBER\" INTEGER NOT NULL ," + // 12: number
                "\"REDIRECT_URL\" TEXT," + // 13: redirectUrl
                "\"FILE_PATH\" TEXT," + // 14: filePath
                "\"FILE_OSS_URL\" TEXT," + // 15: fileOssUrl
                "\"PREVIEW_URL\" TEXT," + // 16: previewUrl
                "\"BIG_URL\" TEXT," + // 17: bigUrl
                "\"SIZE\" TEXT," + // 18: size
                "\"DURATION\" INTEGER NOT NULL ," + // 19: duration
                "\"STATUS\" INTEGER NOT NULL ," + // 20: status
                "\"PLAY\" INTEGER NOT NULL ," + // 21: play
                "\"MESSAGE_TYPE\" INTEGER NOT NULL ," + // 22: messageType
                "\"CREATED_AT\" INTEGER NOT NULL );"); // 23: createdAt
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MChat entity) {
        // Clearing first matters because a statement can be reused. A null field is skipped rather
        // than bound, and without the clear it would keep the previous object's value instead of
        // becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so on insert the AUTOINCREMENT column assigns a new row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String chatId = entity.getChatId();
        if (chatId != null) {
            // Slot 2 holds chatId: its property ordinal 1 plus one. The remaining slots follow the
            // same rule.
            stmt.bindString(2, chatId);
        }

        String clientSeq = entity.getClientSeq();
        if (clientSeq != null) {
            stmt.bindString(3, clientSeq);
        }
        // Primitive fields are bound unconditionally, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getSeq());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(6, groupId);
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(7, senderId);
        }

        String receiverId = entity.getReceiverId();
        if (receiverId != null) {
            stmt.bindString(8, receiverId);
        }

        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(9, contentType);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(11, action);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
        // number is a primitive int, so a message without a gift stores 0.
        stmt.bindLong(13, entity.getNumber());

        String redirectUrl = entity.getRedirectUrl();
        if (redirectUrl != null) {
            stmt.bindString(14, redirectUrl);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(15, filePath);
        }

        String fileOssUrl = entity.getFileOssUrl();
        if (fileOssUrl != null) {
            stmt.bindString(16, fileOssUrl);
        }

        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(17, previewUrl);
        }

        String bigUrl = entity.getBigUrl();
        if (bigUrl != null) {
            stmt.bindString(18, bigUrl);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(19, size);
        }
        // duration, status, messageType and createdAt are primitives and are always bound. A
        // message without audio stores duration 0.
        stmt.bindLong(20, entity.getDuration());
        stmt.bindLong(21, entity.getStatus());
        // play is written as 1 or 0, and readEntity turns any non-zero value back into true.
        stmt.bindLong(22, entity.isPlay() ? 1L : 0L);
        stmt.bindLong(23, entity.getMessageType());
        // Slot 24 holds createdAt, the last property (ordinal 23), which makes 24 bound slots in
        // all.
        stmt.bindLong(24, entity.getCreatedAt());
    }

    /**
     * This makes the same bindings as the DatabaseStatement overload, for the platform
     * SQLiteStatement. Both overloads must stay identical, or a write would differ depending on
     * which statement type greenDAO passes in.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MChat entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String chatId = entity.getChatId();
        if (chatId != null) {
            stmt.bindString(2, chatId);
        }

        String clientSeq = entity.getClientSeq();
        if (clientSeq != null) {
            stmt.bindString(3, clientSeq);
        }
        stmt.bindLong(4, entity.getSeq());

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(6, groupId);
        }

        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(7, senderId);
        }

        String receiverId = entity.getReceiverId();
        if (receiverId != null) {
            stmt.bindString(8, receiverId);
        }

        String contentType = entity.getContentType();
        if (contentType != null) {
            stmt.bindString(9, contentType);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(11, action);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(12, name);
        }
        stmt.bindLong(13, entity.getNumber());

        String redirectUrl = entity.getRedirectUrl();
        if (redirectUrl != null) {
            stmt.bindString(14, redirectUrl);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(15, filePath);
        }

        String fileOssUrl = entity.getFileOssUrl();
        if (fileOssUrl != null) {
            stmt.bindString(16, fileOssUrl);
        }

        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(17, previewUrl);
        }

        String bigUrl = entity.getBigUrl();
        if (bigUrl != null) {
            stmt.bindString(18, bigUrl);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(19, size);
        }
        stmt.bindLong(20, entity.getDuration());
        stmt.bindLong(21, entity.getStatus());
        stmt.bindLong(22, entity.isPlay() ? 1L : 0L);
        stmt.bindLong(23, entity.getMessageType());
        stmt.bindLong(24, entity.getCreatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id, and a NULL there reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MChat readEntity(Cursor cursor, int offset) {
        // The arguments follow the 24-argument MChat constructor order. Nullable columns are
        // checked with isNull so that NULL becomes null, while primitive columns are read
        // directly, which their NOT NULL constraints allow. offset lets the MChat columns start
        // anywhere in the row; for example, with offset 5, chatId is read from column 6.
        MChat entity = new MChat( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // chatId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // clientSeq
                cursor.getLong(offset + 3), // seq
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // groupId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // senderId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // receiverId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // contentType
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // action
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // name
                cursor.getInt(offset + 12), // number
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // redirectUrl
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // filePath
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // fileOssUrl
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // previewUrl
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // bigUrl
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // size
                cursor.getLong(offset + 19), // duration
                cursor.getInt(offset + 20), // status
                cursor.getShort(offset + 21) != 0, // play
                cursor.getInt(offset + 22), // messageType
                cursor.getLong(offset + 23) // createdAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MChat entity, int offset) {
        // Refreshes an existing object in place with the same column mapping as the constructing
        // overload. The transient fields are not touched, so they keep their earlier values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChatId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClientSeq(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSeq(cursor.getLong(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroupId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSenderId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setReceiverId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContentType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAction(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNumber(cursor.getInt(offset + 12));
        entity.setRedirectUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setFilePath(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setFileOssUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPreviewUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBigUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSize(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDuration(cursor.getLong(offset + 19));
        entity.setStatus(cursor.getInt(offset + 20));
        // getShort != 0 reads the 1/0 play column back as a boolean.
        entity.setPlay(cursor.getShort(offset + 21) != 0);
        entity.setMessageType(cursor.getInt(offset + 22));
        entity.setCreatedAt(cursor.getLong(offset + 23));
    }

    @Override
    protected final Long updateKeyAfterInsert(MChat entity, long rowId) {
        // rowId is the id SQLite gave the new row. Storing it on the object lets later updates and
        // deletes by key find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MChat entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MChat entity) {
        // Unlike getKey, this reads the id directly, so the entity must not be null. A null id
        // means the object has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an existing MChat in place through
        // readEntity(cursor, entity, offset).
        return true;
    }

}
