/*
 * Keeps each user's recent search terms in the searchhistory table of the DbManager database and
 * reads them back newest first. saveHistory rebuilds a user's rows in one transaction: it deletes
 * rows with the same term, loads the newest 19 others through queryHistory, wipes the user's rows
 * through deleteHistory, and reinserts them with the new entry. A save therefore leaves at most 20
 * rows for that uid. Each method first checks the database handle and returns false, null or
 * nothing when it is null.
 */
package com.quavatro.cyvozo.business.user.search.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.business.user.search.entity.SearchHistoryModel;
import com.quavatro.cyvozo.common.db.DbManager;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDaoImpl implements SearchHistoryDao {
    private final String tableName = "searchhistory";

    @Override
    public boolean saveHistory(SearchHistoryModel historyModel) {
        // Rejects a null model, a blank title, uid 0 or otherId 0 without touching the database.
        if (historyModel == null || TextUtils.isEmpty(historyModel.title)
                || historyModel.uid == 0
                || historyModel.otherId == 0
                ) {
            return false;
        }
        if (DbManager.getInstance().database == null) {
            return false;
        }

        try {
            // The delete, read, wipe and reinsert share this transaction, so a failure partway
            // leaves the old rows in place.
            DbManager.getInstance().database.beginTransaction();
            //先删除该用户相同的搜索词，再把其余记录和新记录一起重新写入
            DbManager.getInstance().database.delete(tableName,
                    "title = ? and uid = ? ", new String[]{String.valueOf(historyModel.title), String.valueOf(historyModel.uid)});
            // Keeping 19 leaves 20 once the new entry is added; e.g. with 20 stored rows and no
            // duplicate term, the 19 newest survive and the oldest is dropped.
            int limit = 19;
            List<SearchHistoryModel> result = queryHistory(historyModel.uid, limit);
            if (result == null) {
                result = new ArrayList<>();
            }
            // The kept rows are already held in memory, so wiping all of the user's rows before
            // reinserting loses nothing.
            deleteHistory(historyModel.uid);
            result.add(historyModel);
            for (SearchHistoryModel model : result) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("uid", model.uid);
                contentValues.put("title", model.title);
                contentValues.put("millisecond", model.millisecond);
                contentValues.put("otherid", model.otherId);
                DbManager.getInstance().database.insert(tableName, null, contentValues);
            }

            DbManager.getInstance().database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The handle and inTransaction are checked again so that endTransaction runs only for
            // a transaction that actually began; without setTransactionSuccessful it rolls back.
            if (DbManager.getInstance().database != null && DbManager.getInstance().database.inTransaction()) {
                DbManager.getInstance().database.endTransaction();
            }
        }
        return true;
    }

    @Override
    public List<SearchHistoryModel> queryHistory(int uid, final int limit) {
        // Returns null rather than an empty list when no database is open; saveHistory turns that
        // null into an empty list.
        if (DbManager.getInstance().database == null) {
            return null;
        }
        List<SearchHistoryModel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The limit becomes the SQL LIMIT clause, and rows are ordered newest first by
            // millisecond.
            cursor = DbManager.getInstance().database.query(tableName, null,
                    "uid = ? ", new String[]{String.valueOf(uid)}, null, null, "millisecond desc", String.valueOf(limit));
            if (cursor == null) {
                return result;
            }
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    SearchHistoryModel historyModel = new SearchHistoryModel();
                    historyModel.uid = cursor.getInt(cursor.getColumnIndex("uid"));
                    historyModel.title = cursor.getString(cursor.getColumnIndex("title"));
                    historyModel.millisecond = cursor.getLong(cursor.getColumnIndex("millisecond"));
                    historyModel.otherId = cursor.getLong(cursor.getColumnIndex("otherid"));
                    result.add(historyModel);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closes the cursor even when reading a column throws.
            IoUtils.closeQuietly(cursor);
        }
        return result;
    }

    @Override
    public void deleteHistory(int uid) {
        // Does nothing when no database is open.
        if (DbManager.getInstance().database != null) {
            DbManager.getInstance().database.delete(tableName,
                    "uid = ? ", new String[]{String.valueOf(uid)});
        }
    }

}
