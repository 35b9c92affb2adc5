package com.quavatro.cyvozo.business.main.notification.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * The notification table of the per-user database (DbHelper): one row per feed and notify type
 * (like, comment, reply...), with the last user who acted, how many notifications came in and how
 * many of them were read. The notification list (NotificationListFragment) shows these rows.
 */
public class NotificationDbTables {

    public static final String TABLE_DYNAMIC_NOTIFY = "dynamic_notify";

    /** Column name and type of the current version, in table order. */
    private static final String[][] COLUMNS = {
            {"notify_type", "INTEGER"},
            {"feed_id", "TEXT"},
            {"feed_cover", "TEXT"},
            {"feed_text", "TEXT"},
            {"last_text", "TEXT"},
            {"last_user_id", "INTEGER"},
            {"last_user_nick", "TEXT"},
            {"last_user_portrait", "TEXT"},
            {"total_count", "INTEGER DEFAULT 0"},
            {"read_count", "INTEGER DEFAULT 0"},
            {"update_time", "INTEGER DEFAULT 0"},
    };

    /**
     * Creates the notification tables of the current version (databases of version 10 and below had
     * none).
     */
    public static void createTables(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TABLE_DYNAMIC_NOTIFY)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String[] column : COLUMNS) {
            sql.append(", ").append(column[0]).append(' ').append(column[1]);
        }
        db.execSQL(sql.append(')').toString());
    }

    /**
     * From version 11 to 12: the table is made if missing, and columns it lacks are added; rows that
     * exist stay.
     */
    public static void upgradeToVersion12(SQLiteDatabase db) {
        createTables(db);
        addMissingColumns(db);
    }

    /**
     * From version 12 to 13: as upgradeToVersion12.
     */
    public static void upgradeToVersion13(SQLiteDatabase db) {
        createTables(db);
        addMissingColumns(db);
    }

    private static void addMissingColumns(SQLiteDatabase db) {
        Set<String> present = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + TABLE_DYNAMIC_NOTIFY + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                present.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        for (String[] column : COLUMNS) {
            if (!present.contains(column[0])) {
                db.execSQL("ALTER TABLE " + TABLE_DYNAMIC_NOTIFY + " ADD COLUMN " + column[0] + ' ' + column[1]);
            }
        }
    }
}
