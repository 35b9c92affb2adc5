/*
 * Holds the process-wide greenDAO DaoMaster and DaoSession that the DAO helpers reach through
 * getSession. init opens the named database, swaps in a new session, clears the chat caches and
 * then closes the previous database. getSession returns null until init has run.
 */
package com.ralmevia.chatdata;

import android.content.Context;

import com.ralmevia.chatdata.helper.ChatDatabaseHelper;
import com.ralmevia.chatdata.db.DaoMaster;
import com.ralmevia.chatdata.db.DaoSession;

import org.greenrobot.greendao.database.Database;

/*
 * 数据库管理入口
 *
 */
public class GreenDaoManager {
    private static volatile Context appContext;
    private static DaoSession daoSession;
    private static DaoMaster daoMaster;

    public static void setContext(Context context) {
        appContext = context;
    }

    //数据库初始化
    public static void init(Context context, String dbName) {
        setContext(context);

        // Kept so the previous database can be closed once the new session is in place.
        DaoMaster oldMaster = daoMaster;
        ChatDatabaseHelper helper = new ChatDatabaseHelper(context, dbName);
        Database db = helper.getWritableDb();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
        ChatManager.getInstance().close();
        if (oldMaster != null) {
            oldMaster.getDatabase().close();
        }
    }

    public static DaoSession getSession() {
        return daoSession;
    }
}
