/*
 * Opens a per-user SQLite database at schema version 13. On first creation it builds the full
 * schema through DbManager.createTables. On upgrade a fall-through switch runs every step from the
 * old version's case down to the newest. One shared instance is kept in a static field.
 */
package com.quavatro.cyvozo.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavatro.cyvozo.business.main.notification.db.NotificationDbTables;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * 基于SQLiteOpenHelper，致力于解决数据库的创建和版本更新
 */
public class DbHelper extends SQLiteOpenHelper {

    public static DbHelper instance;

    public DbHelper(Context context) {
        // The uid is read when the helper is built, so each user gets a separate database file
        // named by the fixed prefix plus the uid. Version 13 is compared with the stored version
        // to choose between onCreate and onUpgrade.
        super(context, "Cyvozo" + UserManager.getInstance().getUid(), null, 13);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建数据库表
        DbManager.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // newVersion is never read; the path depends only on oldVersion. For example, oldVersion 4
        // runs browse history, the message and contact migration, the followings rebuild, search
        // history and playlist, then breaks out to the notification tables. Cases 11 and 12 only
        // run notification upgrades and return. Any other value below 13 does nothing.
        if (oldVersion < 13) {
            switch (oldVersion) {
                case 1:
                case 2:
                    DbManager.createFollowingsTable(db);
                    DbManager.createPushInfoTable(db);
                    DbManager.addContactTypeColumns(db);
                    // no break
                case 3:
                    DbManager.rebuildContactTables(db);
                    // no break
                case 4:
                    DbManager.createBrowseHistoryTable(db);
                case 5:
                case 6:
                    //在version 6实现对 会话表和消息表的重新设计与表迁移
                    DbManager.migrateMessageTable(db);
                    DbManager.migrateContactTable(db);
                case 7:
                    //版本7重建followings表
                    DbManager.dropFollowingsTable(db);
                    DbManager.createFollowingsTable(db);
                case 8:
                    // migrateContactTable above already made the contact table with vip_level.
                    if (oldVersion >= 7) {
                        DbManager.addVipLevelColumn(db);
                    }
                    DbManager.createSearchHistoryTable(db);
                case 9:
                    DbManager.createPlaylistTable(db);
                    break;
                case 10:
                    break;
                case 11:
                    NotificationDbTables.upgradeToVersion12(db);
                case 12:
                    NotificationDbTables.upgradeToVersion13(db);
                    return;
                default:
                    return;
            }
            // 版本 10 及以下需新建通知相关的表
            NotificationDbTables.createTables(db);
        }
    }

    public static synchronized DbHelper getInstance(Context context) {
        // Only the first caller's context is used; later calls get the same helper whatever
        // context they pass.
        if (instance == null) {
            instance = new DbHelper(context);
        }
        return instance;
    }
}
