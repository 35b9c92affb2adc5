/*
 * Checks NotifyDbManager's reads, updates and deletes against rows written straight into the
 * dynamic notification table through DbManager. insert writes raw columns and leaves the row id to
 * the database; the test then reads the ids back through the manager. The table is emptied before
 * and after each test, so each run starts with only the rows it inserts. Each manager call returns
 * an Observable, which the test blocks on for its first value.
 */
package com.quavatro.cyvozo.business.main.notification;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.quavatro.cyvozo.business.main.notification.db.NotificationDbTables;
import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;
import com.quavatro.cyvozo.common.db.DbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The notification list reads the stored rows newest first, marks a row read by writing it back,
 * and deletes a row by id.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyDbManagerTest {

    /**
     * Carrying both annotations, the method empties the table before each test and again after it.
     */
    @Before
    @After
    public void clearTable() {
        // A null where clause deletes every row.
        DbManager.getInstance().delete(NotificationDbTables.TABLE_DYNAMIC_NOTIFY, null, null);
    }

    @Test
    public void readsNewestFirstMarksReadAndDeletes() {
        // The update_time values 1000 and 2000 set the order: the 2000 row, "comment", must come
        // back first.
        insert("like", "feed1", "Ann", 3, 0, 1000L);
        insert("comment", "feed2", "Bob", 5, 2, 2000L);
        NotifyDbManager manager = NotifyDbManager.getInstance();

        List<DynamicNotifyDaoModel> rows = manager.queryAll().toBlocking().first();
        assertEquals(2, rows.size());
        DynamicNotifyDaoModel newest = rows.get(0);
        assertEquals("comment", newest.getNotify_type());
        assertEquals("feed2", newest.getFeed_id());
        assertEquals("Bob", newest.getLast_user_nick());
        assertEquals(5, newest.getTotal_count());
        assertEquals(2, newest.getRead_count());
        assertEquals("like", rows.get(1).getNotify_type());

        // Read count goes from 2 to 5, matching the total of 5.
        newest.setRead_count(newest.getTotal_count());
        // The update emits the number of rows it changed, 1 for this row.
        assertEquals(Integer.valueOf(1), manager.update(newest).toBlocking().first());
        assertEquals(5, manager.queryAll().toBlocking().first().get(0).getRead_count());

        // Deletes the older "like" row by the id the database gave it; only "feed2" should remain.
        assertEquals(Integer.valueOf(1), manager.deleteById(rows.get(1).getId()).toBlocking().first());
        rows = manager.queryAll().toBlocking().first();
        assertEquals(1, rows.size());
        assertEquals("feed2", rows.get(0).getFeed_id());
    }

    /**
     * The id column is not set here, so the database assigns it; the column names must match the
     * table's.
     */
    private static void insert(String type, String feedId, String nick, int total, int read, long time) {
        ContentValues values = new ContentValues();
        values.put("notify_type", type);
        values.put("feed_id", feedId);
        values.put("last_user_nick", nick);
        values.put("total_count", total);
        values.put("read_count", read);
        values.put("update_time", time);
        DbManager.getInstance().insert(NotificationDbTables.TABLE_DYNAMIC_NOTIFY, null, values);
    }
}
