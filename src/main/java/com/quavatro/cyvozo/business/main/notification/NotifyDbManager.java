/*
 * Gives lazy, Observable-wrapped access to the dynamic_notify table through one shared instance.
 * Reads go through DbManager.rawQuery and are mapped row by row by fromCursor. update writes
 * toValues straight to DbManager's open database, and deleteById goes through DbManager.delete.
 * fromCursor and toValues hold the column mapping, so a new column must be added to both as well
 * as to NotificationDbTables.
 */
package com.quavatro.cyvozo.business.main.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.cyvozo.business.main.notification.db.NotificationDbTables;
import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;
import com.quavatro.cyvozo.common.db.DbManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Reads and writes the interaction notifications of the per-user database. Each call returns an
 * Observable that does the database work when subscribed, on the subscriber's scheduler.
 */
public class NotifyDbManager {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile NotifyDbManager instance;

    public static NotifyDbManager getInstance() {
        if (instance == null) {
            synchronized (NotifyDbManager.class) {
                // Checked again under the lock, so two threads that both pass the first check
                // still create only one instance.
                if (instance == null) {
                    instance = new NotifyDbManager();
                }
            }
        }
        return instance;
    }

    private NotifyDbManager() {
    }

    /**
     * Every stored notification, the most recently updated first; an empty list when the database
     * cannot be read.
     */
    public Observable<List<DynamicNotifyDaoModel>> queryAll() {
        return Observable.fromCallable(this::readAll);
    }

    /**
     * Writes all fields of the model over the row with its id; emits the number of rows changed.
     */
    public Observable<Integer> update(final DynamicNotifyDaoModel model) {
        // A missing or closed database, or a null model, gives 0 rather than an error.
        return Observable.fromCallable(() -> {
            SQLiteDatabase db = database();
            if (db == null || model == null) {
                return 0;
            }
            // The row is found by model.getId(). An id that matches no row changes nothing and
            // emits 0.
            return db.update(NotificationDbTables.TABLE_DYNAMIC_NOTIFY, toValues(model), "id = ?",
                    new String[]{String.valueOf(model.getId())});
        });
    }

    /**
     * Removes the row with this id; emits the number of rows removed.
     */
    public Observable<Integer> deleteById(final long id) {
        return Observable.fromCallable(() -> DbManager.getInstance().delete(NotificationDbTables.TABLE_DYNAMIC_NOTIFY,
                "id = ?", new String[]{String.valueOf(id)}));
    }

    /**
     * Ties on update_time fall back to id, so of two rows with the same time, id 7 is listed
     * before id 5.
     */
    private List<DynamicNotifyDaoModel> readAll() {
        List<DynamicNotifyDaoModel> list = new ArrayList<>();
        Cursor cursor = DbManager.getInstance().rawQuery("SELECT * FROM " + NotificationDbTables.TABLE_DYNAMIC_NOTIFY
                + " ORDER BY update_time DESC, id DESC", null);
        if (cursor == null) {
            return list;
        }
        // The finally closes the cursor even when fromCursor throws partway through the rows, for
        // example on a missing column.
        try {
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns null unless DbManager's database exists and is still open. update treats null as
     * nothing to write.
     */
    private static SQLiteDatabase database() {
        DbManager manager = DbManager.getInstance();
        if (manager.database == null || !manager.database.isOpen()) {
            return null;
        }
        return manager.database;
    }

    /**
     * getColumnIndexOrThrow throws for a column the table lacks, such as on a database not yet
     * upgraded. Inside queryAll that reaches the subscriber as onError.
     */
    private static DynamicNotifyDaoModel fromCursor(Cursor cursor) {
        DynamicNotifyDaoModel model = new DynamicNotifyDaoModel();
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        model.setNotify_type(cursor.getString(cursor.getColumnIndexOrThrow("notify_type")));
        model.setFeed_id(cursor.getString(cursor.getColumnIndexOrThrow("feed_id")));
        model.setFeed_cover(cursor.getString(cursor.getColumnIndexOrThrow("feed_cover")));
        model.setFeed_text(cursor.getString(cursor.getColumnIndexOrThrow("feed_text")));
        model.setLast_text(cursor.getString(cursor.getColumnIndexOrThrow("last_text")));
        model.setLast_user_id(cursor.getLong(cursor.getColumnIndexOrThrow("last_user_id")));
        model.setLast_user_nick(cursor.getString(cursor.getColumnIndexOrThrow("last_user_nick")));
        model.setLast_user_portrait(cursor.getString(cursor.getColumnIndexOrThrow("last_user_portrait")));
        model.setTotal_count(cursor.getInt(cursor.getColumnIndexOrThrow("total_count")));
        model.setRead_count(cursor.getInt(cursor.getColumnIndexOrThrow("read_count")));
        model.setUpdate_time(cursor.getLong(cursor.getColumnIndexOrThrow("update_time")));
        return model;
    }

    /**
     * The id is left out, so update never rewrites the primary key. Every other column is written,
     * and a null string sets its column to NULL.
     */
    private static ContentValues toValues(DynamicNotifyDaoModel model) {
        ContentValues values = new ContentValues();
        values.put("notify_type", model.getNotify_type());
        values.put("feed_id", model.getFeed_id());
        values.put("feed_cover", model.getFeed_cover());
        values.put("feed_text", model.getFeed_text());
        values.put("last_text", model.getLast_text());
        values.put("last_user_id", model.getLast_user_id());
        values.put("last_user_nick", model.getLast_user_nick());
        values.put("last_user_portrait", model.getLast_user_portrait());
        values.put("total_count", model.getTotal_count());
        values.put("read_count", model.getRead_count());
        values.put("update_time", model.getUpdate_time());
        return values;
    }
}
