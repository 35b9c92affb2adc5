package com.ralmevia.chatdata.helper;

import android.content.Context;

import com.ralmevia.chatdata.db.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the chat database. An upgrade keeps the stored rows and only adds tables that are missing.
 */
public class ChatDatabaseHelper extends DaoMaster.OpenHelper {

    public ChatDatabaseHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
