/*
 * Keeps followings in a local SQLite table named followings through the shared DbManager.
 * insertAll writes one row per new user inside a single transaction, while query rebuilds
 * UserFollowingOrFanModel objects from matching rows for paged search. count, exists and
 * deleteById each run one statement keyed on the id column, and insert goes through insertAll so
 * that single and bulk inserts follow the same rules.
 */
package com.quavatro.cyvozo.business.user.follow.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.common.db.DbManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class FollowingDatabase implements FollowingRepository {

    /**
     * Set to followings in the constructor; clear writes the same name directly into its SQL.
     */
    private final String tableName;

    public FollowingDatabase() {
        tableName = "followings";
    }

    @Override
    public boolean insertAll(List<UserFollowingOrFanModel> list) {
        // Null or empty input returns false without touching the database.
        if(list == null||list.size()<1) return false;
        // Holding DbManager.lock keeps the null check, the transaction and the inserts together
        // against other code that takes the same lock.
        synchronized (DbManager.lock) {
            if(DbManager.getInstance().database == null) return false;
            try {
                // All inserts share one transaction, so a failure part way through leaves none of
                // this call's rows behind.
                DbManager.getInstance().database.beginTransaction();
                for (UserFollowingOrFanModel model : list) {
                    // Null entries, or entries without a user, are skipped silently and do not
                    // make the call fail.
                    if(model==null || model.user==null)continue;
                                // A user id already in the table is left as stored and not
                                // updated; only new ids get a row.
                                if(!exists(model.user.id)) {
                        ContentValues values = new ContentValues();
                        values.put("id", model.user.id);
                        values.put("nick", model.user.nick);
                        values.put("level", model.user.level);
                        values.put("gender", model.user.gender);
                        values.put("description", model.user.description);
                        values.put("portrait", model.user.getPortrait());
                        values.put("hometown", model.user.hometown);
                        values.put("location", model.user.location);
                        values.put("birth", model.user.birth);
                        values.put("verified_reason", model.user.verified_reason);
                        values.put("third_platform", model.user.third_platform);
                        // relation is always stored as following, whatever the model's own
                        // relation field holds.
                        values.put("relation", "following");
                        // The boolean is stored as 1 or 0, and query reads it back with getInt.
                        values.put("isSelected", model.isSelected);
                        values.put("emotion", model.user.emotion);
                        values.put("inke_verify", model.user.inke_verify);
                        values.put("verified", model.user.verified);
                        values.put("profession", model.user.profession);
                        values.put("gmutex", model.user.gmutex);
                        values.put("rank_veri", model.user.rank_veri);
                        values.put("good_id", model.user.good_id);
                        DbManager.getInstance().database.insert(tableName, null, values);
                    }
                }
                // Marks the transaction for commit; without this call, endTransaction would roll
                // every insert back.
                DbManager.getInstance().database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception returns false; the finally block still ends the transaction, which
                // then rolls back.
                return false;
            } finally {
                try {
                    // inTransaction prevents ending a transaction that was never begun, and errors
                    // while ending it are ignored.
                    if (DbManager.getInstance().database != null && DbManager.getInstance().database.inTransaction()) {
                        DbManager.getInstance().database.endTransaction();
                    }
                } catch (Exception e) {

                }
            }
        }

        // True also covers the case where every entry was skipped; for example, insert(null) wraps
        // a single null in a list and still returns true.
        return true;
    }

    @Override
    public int count() {
        // Counts rows by id under the alias userNum, which the cursor then reads by column name; a
        // null cursor yields 0.
        String countSQL = "SELECT COUNT(id) AS userNum FROM " + this.tableName;
        Cursor cursor = DbManager.getInstance().rawQuery(countSQL, null);
        int userNum = 0;
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                userNum = cursor.getInt(cursor.getColumnIndex("userNum"));
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return userNum;
    }

    @Override
    public void clear() {
        try {
            // Deletes all rows; any failure is swallowed, so callers get no signal.
            DbManager.getInstance().execSql("delete from followings");
        } catch (Exception e) {
        }
    }

    @Override
    public boolean insert(UserFollowingOrFanModel model) {
        // Wrapping the model in a one-item list reuses insertAll's transaction, null skip and
        // existing-id check.
        List<UserFollowingOrFanModel> list = new ArrayList<>();
        list.add(model);
        return insertAll(list);
    }

    @Override
    public boolean deleteById(int uid) {
        int ret = DbManager.getInstance().delete(tableName, "id = ? ", new String[]{uid + ""});
        // True only when exactly one row was removed, so an id that is not in the table returns
        // false.
        return ret == 1;
    }

    @Override
    public boolean exists(int uid) {
        Cursor cursor = null;
        try {
            // uid is an int, so the built SQL holds only a number; any returned row means the id
            // exists, and a query error counts as not existing.
            cursor = DbManager.getInstance().rawQuery("select " + "id" + " from " + tableName + " where " + "id" + " = " + uid, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e) {

        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return false;
    }

    @Override
    public List<UserFollowingOrFanModel> query(String searchTxt, int offset, int max) {
        List<UserFollowingOrFanModel> list = new ArrayList<>();
        String[] columns = null;// 要查询的列，所有用*
        // id, nick and good_id are each matched as substrings, so searchTxt abc matches nick
        // xabcy; id is compared as text.
        String selection = "id like ? or nick like ? or good_id like ?"; //查询条件
        String[] selectionArgs = new String[]{"%"+searchTxt+"%","%"+searchTxt+"%","%"+searchTxt+"%"};     //查询条件中占位符表示的内容
        String groupBy = null;
        String having = null;
        String orderBy = "id desc";
        // SQLite reads offset,max as skip offset rows, then return at most max; for example, 20,20
        // gives rows 21 to 40 in descending id order.
        String limit = offset + "," +max;

        Cursor cursor = DbManager.getInstance().query(tableName, columns,selection, selectionArgs, groupBy, having, orderBy,limit);
        try {
            // No cursor or no rows returns an empty list, never null.
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                do {
                    UserFollowingOrFanModel relationShip = new UserFollowingOrFanModel();
                    relationShip.isSelected = cursor.getInt(cursor.getColumnIndex("isSelected")) == 1;
                    relationShip.relation = cursor.getString(cursor.getColumnIndex("relation"));
                    UserModel model = new UserModel();
                    model.id = cursor.getInt(cursor.getColumnIndex("id"));
                    model.nick = cursor.getString(cursor.getColumnIndex("nick"));
                    model.level = cursor.getInt(cursor.getColumnIndex("level"));
                    model.gender = cursor.getInt(cursor.getColumnIndex("gender"));
                    model.description = cursor.getString(cursor.getColumnIndex("description"));
                    // portrait is stored from getPortrait() and read back directly into the
                    // portrait field.
                    model.portrait = cursor.getString(cursor.getColumnIndex("portrait"));
                    model.hometown = cursor.getString(cursor.getColumnIndex("hometown"));
                    model.location = cursor.getString(cursor.getColumnIndex("location"));
                    model.birth = cursor.getString(cursor.getColumnIndex("birth"));
                    model.verified_reason = cursor.getString(cursor.getColumnIndex("verified_reason"));
                    model.third_platform = cursor.getString(cursor.getColumnIndex("third_platform"));
                    model.emotion = cursor.getString(cursor.getColumnIndex("emotion"));
                    model.inke_verify = cursor.getInt(cursor.getColumnIndex("inke_verify"));
                    model.profession = cursor.getString(cursor.getColumnIndex("profession"));
                    model.gmutex = cursor.getString(cursor.getColumnIndex("gmutex"));
                    model.rank_veri = cursor.getInt(cursor.getColumnIndex("rank_veri"));
                    model.good_id = cursor.getString(cursor.getColumnIndex("good_id"));
                    relationShip.user = model;
                    list.add(relationShip);
                } while (cursor.moveToNext());
            }
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return list;
    }
}
