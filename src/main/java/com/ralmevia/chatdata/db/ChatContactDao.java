/*
 * Maps ChatContact entities to the fifteen columns of CHAT_CONTACT for greenDAO, in the same way
 * as ChatBlockDao. Properties, the CREATE TABLE text, bindValues and readEntity all use one column
 * order, and each bind index equals the ordinal plus one. Only id, last_msg, contact_user and
 * status may hold NULL. Every other column is NOT NULL and is read without a null check. A new row
 * gets its id from SQLite, and updateKeyAfterInsert copies it back into the entity.
 */
package com.ralmevia.chatdata.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ralmevia.chatdata.entity.ChatContact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CHAT_CONTACT".
*/
public class ChatContactDao extends AbstractDao<ChatContact, Long> {

    public static final String TABLENAME = "CHAT_CONTACT";

    /**
     * Properties of entity ChatContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Apart from Id, status at ordinal 14 is the only property with a boxed type, which is why
         * only it needs the null checks in bindValues and readEntity beside the two String
         * columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Peer_id = new Property(1, int.class, "peer_id", false, "peer_id");
        public final static Property Last_msgid = new Property(2, long.class, "last_msgid", false, "last_msgid");
        public final static Property Last_msg = new Property(3, String.class, "last_msg", false, "last_msg");
        public final static Property Unread_count = new Property(4, int.class, "unread_count", false, "unread_count");
        public final static Property Unread_gift_count = new Property(5, int.class, "unread_gift_count", false, "unread_gift_count");
        public final static Property Version_id = new Property(6, long.class, "version_id", false, "version_id");
        public final static Property Update_time = new Property(7, long.class, "update_time", false, "update_time");
        public final static Property Local_update_time = new Property(8, long.class, "local_update_time", false, "local_update_time");
        public final static Property Contact_type = new Property(9, int.class, "contact_type", false, "contact_type");
        public final static Property Contact_user = new Property(10, String.class, "contact_user", false, "contact_user");
        public final static Property Delete_flag = new Property(11, int.class, "delete_flag", false, "delete_flag");
        public final static Property Sort_key = new Property(12, long.class, "sort_key", false, "sort_key");
        public final static Property Top_weight = new Property(13, int.class, "top_weight", false, "top_weight");
        public final static Property Status = new Property(14, Integer.class, "status", false, "status");
    }


    public ChatContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the ordinals in Properties. Adding a column means
        // adding it here, in Properties, in both bindValues methods and in both readEntity
        // methods, all at the same position.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_CONTACT\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"peer_id\" INTEGER NOT NULL ," + // 1: peer_id
                "\"last_msgid\" INTEGER NOT NULL ," + // 2: last_msgid
                "\"last_msg\" TEXT," + // 3: last_msg
                "\"unread_count\" INTEGER NOT NULL ," + // 4: unread_count
                "\"unread_gift_count\" INTEGER NOT NULL ," + // 5: unread_gift_count
                "\"version_id\" INTEGER NOT NULL ," + // 6: version_id
                "\"update_time\" INTEGER NOT NULL ," + // 7: update_time
                "\"local_update_time\" INTEGER NOT NULL ," + // 8: local_update_time
                "\"contact_type\" INTEGER NOT NULL ," + // 9: contact_type
                "\"contact_user\" TEXT," + // 10: contact_user
                "\"delete_flag\" INTEGER NOT NULL ," + // 11: delete_flag
                "\"sort_key\" INTEGER NOT NULL ," + // 12: sort_key
                "\"top_weight\" INTEGER NOT NULL ," + // 13: top_weight
                "\"status\" INTEGER);"); // 14: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_CONTACT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatContact entity) {
        // Clearing resets every parameter to NULL. A nullable field that is skipped below
        // (last_msg, contact_user, status) is therefore stored as NULL, rather than keeping the
        // value bound for the previous entity on this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive fields are bound unconditionally. An int such as peer_id or unread_count
        // widens to long for bindLong without loss.
        stmt.bindLong(2, entity.getPeer_id());
        stmt.bindLong(3, entity.getLast_msgid());
        String last_msg = entity.getLast_msg();
        // Example: a contact with last_msg null binds nothing at index 4. The row then stores
        // NULL, and readEntity later gives back null rather than an empty string.
        if (last_msg != null) {
            stmt.bindString(4, last_msg);
        }
        stmt.bindLong(5, entity.getUnread_count());
        stmt.bindLong(6, entity.getUnread_gift_count());
        stmt.bindLong(7, entity.getVersion_id());
        stmt.bindLong(8, entity.getUpdate_time());
        stmt.bindLong(9, entity.getLocal_update_time());
        stmt.bindLong(10, entity.getContact_type());
        String contact_user = entity.getContact_user();
        if (contact_user != null) {
            stmt.bindString(11, contact_user);
        }
        stmt.bindLong(12, entity.getDelete_flag());
        stmt.bindLong(13, entity.getSort_key());
        stmt.bindLong(14, entity.getTop_weight());
        // status is bound at index 15 only when it is set. With status null the column stays NULL,
        // and ChatContact.isLocalDelete returns false for that row.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(15, status);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, for greenDAO paths that hand over a raw
     * Android statement. The two must stay identical, or rows written through one path will differ
     * from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatContact entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPeer_id());
        stmt.bindLong(3, entity.getLast_msgid());
        String last_msg = entity.getLast_msg();
        if (last_msg != null) {
            stmt.bindString(4, last_msg);
        }
        stmt.bindLong(5, entity.getUnread_count());
        stmt.bindLong(6, entity.getUnread_gift_count());
        stmt.bindLong(7, entity.getVersion_id());
        stmt.bindLong(8, entity.getUpdate_time());
        stmt.bindLong(9, entity.getLocal_update_time());
        stmt.bindLong(10, entity.getContact_type());
        String contact_user = entity.getContact_user();
        if (contact_user != null) {
            stmt.bindString(11, contact_user);
        }
        stmt.bindLong(12, entity.getDelete_flag());
        stmt.bindLong(13, entity.getSort_key());
        stmt.bindLong(14, entity.getTop_weight());
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(15, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at the entity's offset. This lets greenDAO check its identity
        // scope for an already loaded entity before building a whole new one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatContact readEntity(Cursor cursor, int offset) {
        // Passes the columns in the constructor's parameter order, which equals the column order.
        // Only the four nullable columns go through isNull, so a NULL status becomes null rather
        // than 0.
        ChatContact entity = new ChatContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // peer_id
            cursor.getLong(offset + 2), // last_msgid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // last_msg
            cursor.getInt(offset + 4), // unread_count
            cursor.getInt(offset + 5), // unread_gift_count
            cursor.getLong(offset + 6), // version_id
            cursor.getLong(offset + 7), // update_time
            cursor.getLong(offset + 8), // local_update_time
            cursor.getInt(offset + 9), // contact_type
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // contact_user
            cursor.getInt(offset + 11), // delete_flag
            cursor.getLong(offset + 12), // sort_key
            cursor.getInt(offset + 13), // top_weight
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatContact entity, int offset) {
        // Refills an existing entity in place, as greenDAO does on refresh, with the same
        // column-to-field mapping as the constructing readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPeer_id(cursor.getInt(offset + 1));
        entity.setLast_msgid(cursor.getLong(offset + 2));
        entity.setLast_msg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUnread_count(cursor.getInt(offset + 4));
        entity.setUnread_gift_count(cursor.getInt(offset + 5));
        entity.setVersion_id(cursor.getLong(offset + 6));
        entity.setUpdate_time(cursor.getLong(offset + 7));
        entity.setLocal_update_time(cursor.getLong(offset + 8));
        entity.setContact_type(cursor.getInt(offset + 9));
        entity.setContact_user(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDelete_flag(cursor.getInt(offset + 11));
        entity.setSort_key(cursor.getLong(offset + 12));
        entity.setTop_weight(cursor.getInt(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChatContact entity, long rowId) {
        // Copies SQLite's new row id into the entity. Example: a contact inserted with id null and
        // given row 12 now reports getId() as 12 and can be cached by that key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatContact entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatContact entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
