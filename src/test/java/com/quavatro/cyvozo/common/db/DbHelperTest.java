package com.quavatro.cyvozo.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * The per-user database: a version-12 database opened by the app (version 13) keeps its
 * notification rows and gains the columns the notification list reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void upgradeFrom12KeepsNotificationRowsAndAddsColumns() {
        Context context = RuntimeEnvironment.getApplication();
        String name = "Cyvozo" + UserManager.getInstance().getUid();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
        // Only the version-12 columns are created, so each of the six columns checked after the
        // upgrade can only come from the upgrade itself.
        old.execSQL("create table dynamic_notify (id INTEGER PRIMARY KEY AUTOINCREMENT, notify_type INTEGER, feed_id TEXT, total_count INTEGER, read_count INTEGER)");
        old.execSQL("insert into dynamic_notify (notify_type, feed_id, total_count, read_count) values (?, ?, ?, ?)",
                new Object[]{2, "feed7", 3, 1});
        // Sets SQLite's user_version to 12. When DbHelper opens the file at version 13,
        // SQLiteOpenHelper calls onUpgrade(12, 13) instead of onCreate.
        old.setVersion(12);
        // Closed so that DbHelper opens the file on its own connection.
        old.close();

        // getWritableDatabase is the call that runs the upgrade.
        SQLiteDatabase db = new DbHelper(context).getWritableDatabase();
        assertEquals(13, db.getVersion());
        Set<String> columns = new HashSet<>();
        Cursor info = db.rawQuery("PRAGMA table_info(dynamic_notify)", null);
        while (info.moveToNext()) {
            columns.add(info.getString(info.getColumnIndex("name")));
        }
        info.close();
        assertTrue(columns.toString(), columns.containsAll(java.util.Arrays.asList(
                "feed_cover", "feed_text", "last_text", "last_user_nick", "last_user_portrait", "update_time")));
        Cursor rows = db.rawQuery("select feed_id, total_count, read_count from dynamic_notify", null);
        assertTrue(rows.moveToFirst());
        assertEquals("feed7", rows.getString(0));
        assertEquals(3, rows.getInt(1));
        assertEquals(1, rows.getInt(2));
        // A count of 1 shows that the upgrade neither dropped the old row nor duplicated it.
        assertEquals(1, rows.getCount());
        rows.close();
        db.close();
    }
}
