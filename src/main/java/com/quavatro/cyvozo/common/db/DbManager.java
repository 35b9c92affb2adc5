/*
 * Holds the app's single open handle to the per-user database, along with the static schema steps
 * that DbHelper runs on create and upgrade. getInstance builds the manager with the application
 * context. That gets the shared DbHelper and opens a writable database, and opening is what
 * triggers onCreate or onUpgrade. The read and write wrappers use the database field, which is
 * null if opening failed or after close. rawQuery and execSql retry the open in that case, while
 * insert, query and delete return 0 or null. The migration helpers rename a table, recreate it and
 * copy the rows across, so their order within an upgrade matters.
 */
package com.quavatro.cyvozo.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.main.notification.db.NotificationDbTables;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * 数据库表管理类，创建和删除表都要在这里添加
 */
public final class DbManager {
    private static DbHelper dbHelper;
    /**
     * Evaluated once when the class loads, so it keeps the uid of that moment.
     */
    public static String dbName = "cyvozo" + UserManager.getInstance().getUid();
    public static final byte[] lock = new byte[1];

    /**
     * Null until openDatabase succeeds and again after close; code that reads this public field
     * directly must check for null.
     */
    public SQLiteDatabase database;

    private static DbManager instance;
    public static synchronized DbManager getInstance() {
        if (instance == null) {
            // The constructor opens the database at once, so the first call can run the whole
            // create or upgrade path on the calling thread.
            instance = new DbManager(ContextUtils.getAppContext());
        }
        return instance;
    }

    private DbManager(Context context) {
        // Stores the static helper that every later DbManager, including one built after
        // releaseInstance, gets from DbHelper.getInstance.
        dbHelper = DbHelper.getInstance(context);
        openDatabase();
    }

    private synchronized void openDatabase() {
        try {
            // getWritableDatabase is where creation or upgrade actually runs. Any exception from
            // it, including one thrown by a migration step, is printed and leaves database null.
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the current schema in one go for a new database. A table added here also needs a
     * matching step in DbHelper.onUpgrade, or upgraded users will not get it.
     */
    public static void createTables(SQLiteDatabase db)
    {
        createMessageTable(db);
        createContactTable(db);
        createFollowingsTable(db);
        createPushInfoTable(db);
        createBrowseHistoryTable(db);
        createSearchHistoryTable(db);
        createPlaylistTable(db);
        NotificationDbTables.createTables(db);
    }

    /**
     * 创建搜索历史记录表
     */
    public static void createSearchHistoryTable(SQLiteDatabase db){
        // No "if not exists" here, so running it against a database that already has searchhistory
        // throws. SQLite gives the declared type "long" NUMERIC affinity.
        StringBuffer buffer = new StringBuffer()
                .append("create table searchhistory(")
                .append("id integer primary key autoincrement,")
                .append("uid integer,")
                .append("title text,")
                .append("millisecond long, ")
                .append("otherid integer)");
        db.execSQL(buffer.toString());
    }

    public static void createPlaylistTable(SQLiteDatabase db) {
        // id is text, so playlist rows are keyed by a string rather than an autoincrement number.
        StringBuffer buffer = new StringBuffer()
                .append("create table playlist(")
                .append("id text primary key,")
                .append("create_time long,")
                .append("add_time long,")
                .append("name text,")
                .append("author text,")
                .append("source integer,")
                .append("duration long,")
                .append("filepath text)");
        db.execSQL(buffer.toString());
    }

    /**
     * 创建关注
     */
    public static void createFollowingsTable(SQLiteDatabase db) {
        // Uses "if not exists", so the upgrade from version 1 or 2 can create followings here and
        // again after the drop at version 7 without error.
        StringBuffer buffer = new StringBuffer()
                .append("create table if not exists followings (")
                .append("id INTEGER primary key,")
                .append("nick TEXT,")
                .append("level INTEGER,")
                .append("gender INTEGER,")
                .append("description TEXT,")
                .append("portrait TEXT,")
                .append("hometown TEXT,")
                .append("location TEXT,")
                .append("birth TEXT,")
                .append("verified_reason TEXT,")
                .append("third_platform INTEGER,")
                .append("relation TEXT,")
                .append("isSelected Boolean,")
                .append("emotion TEXT,")
                .append("inke_verify INTEGER,")
                .append("verified INTEGER,")
                .append("profession TEXT,")
                .append("gmutex INTEGER,")
                .append("rank_veri INTEGER,")
                .append("good_id TEXT)");
        db.execSQL(buffer.toString());
    }

    public static void dropFollowingsTable(SQLiteDatabase db){
        // Without "if exists", this throws when followings is missing, so it relies on the table
        // being present at that point in the upgrade.
        StringBuffer buffer = new StringBuffer()
                .append("drop table followings");
        db.execSQL(buffer.toString());
    }

    /**
     * 创建 push info
     */
    public static void createPushInfoTable(SQLiteDatabase db) {
        StringBuffer buffer = new StringBuffer()
                .append("create table if not exists pushinfo (")
                .append("id INTEGER primary key,")
                .append("msgid TEXT,")
                .append("timestamp TEXT,")
                .append("sys INTEGER,")
                .append("abs TEXT,")
                .append("taskid TEXT,")
                .append("type TEXT,")
                .append("needack Boolean,")
                .append("badge TEXT)");
        db.execSQL(buffer.toString());
    }

    public static void addContactTypeColumns(SQLiteDatabase db){
        // Both old conversation tables gain the same two columns; SQLite appends added columns at
        // the end of the table.
        db.execSQL("ALTER TABLE unfollowcontact ADD COLUMN messagetype INTEGER ");
        db.execSQL("ALTER TABLE unfollowcontact ADD COLUMN contact_type TEXT ");
        db.execSQL("ALTER TABLE contact ADD COLUMN messagetype INTEGER ");
        db.execSQL("ALTER TABLE contact ADD COLUMN contact_type TEXT ");

        // There is no where clause, so every existing row is set. Because contact_type is a TEXT
        // column, the 0 is stored as the text '0'.
        ContentValues cv = new ContentValues();
        cv.put("messagetype", -1);
        cv.put("contact_type", 0);
        db.update("unfollowcontact", cv, null, null);
        db.update("contact", cv, null, null);
    }

    public static void rebuildContactTables(SQLiteDatabase db){
        //重建会话表
        StringBuffer contactTableSQL = new StringBuffer()
                .append("create table contact (")
                .append("id INTEGER primary key autoincrement,")
                .append("uid Varchar(20),")
                .append("userinfo TEXT,")
                .append("unread INTEGER,")
                .append("unread_new INTEGER,")
                .append("contact_type TEXT,")
                .append("block BOOLEAN,")
                .append("peertype INTEGER,")
                .append("relation INTEGER,")
                .append("messagetype INTEGER,")
                .append("latestmessage TEXT,")
                .append("updatetime TEXT )");

        // The table is renamed and rebuilt rather than altered, so the copied rows can take a
        // layout with unread_new placed right after unread.
        db.execSQL("alter table contact rename to _temp_contact");
        db.execSQL(contactTableSQL.toString());
        // The insert has no column list, so the select must give its 12 values in the new table's
        // column order. The literal 0 fills unread_new for every copied row.
        db.execSQL("insert into contact select id,uid,userinfo,unread,0,contact_type,block,peertype,relation,messagetype,latestmessage,updatetime from _temp_contact");
        db.execSQL("drop table _temp_contact");

        //重建陌路人表
        StringBuffer unfollowContactSQL = new StringBuffer()
                .append("create table unfollowcontact (")
                .append("id INTEGER primary key autoincrement,")
                .append("uid Varchar(20),")
                .append("userinfo TEXT,")
                .append("unread INTEGER,")
                .append("unread_new INTEGER,")
                .append("contact_type TEXT,")
                .append("block BOOLEAN,")
                .append("peertype INTEGER,")
                .append("relation INTEGER,")
                .append("messagetype INTEGER,")
                .append("latestmessage TEXT,")
                .append("updatetime TEXT )");

        // Same rename, recreate, copy and drop sequence, applied to unfollowcontact.
        db.execSQL("alter table unfollowcontact rename to _temp_unfollowcontact");
        db.execSQL(unfollowContactSQL.toString());
        db.execSQL("insert into unfollowcontact select id,uid,userinfo,unread,0,contact_type,block,peertype,relation,messagetype,latestmessage, updatetime from _temp_unfollowcontact");
        db.execSQL("drop table _temp_unfollowcontact");
    }

    public static void createBrowseHistoryTable(SQLiteDatabase db) {
        StringBuffer buffer = new StringBuffer()
                .append("create table browsehistory (")
                .append("id INTEGER primary key autoincrement,")
                .append("uid INTEGER,")
                .append("userinfo TEXT,")
                .append("updatetime TIMESTAMP not null default (date('now','localtime')))");

        // date('now','localtime') fills in only the local date in YYYY-MM-DD form, with no time of
        // day.
        db.execSQL(buffer.toString());
    }

    public static void createMessageTable(SQLiteDatabase db)
    {
        //重建消息表
        StringBuffer buffer = new StringBuffer()
                .append("create table message (")
                .append("id INTEGER primary key autoincrement,")
                .append("msg_id TEXT,message_content TEXT,")
                .append("send_state INTEGER,")
                .append("peer_id INTEGER,")
                .append("is_received_message INTEGER,")
                .append("message_type INTEGER,")
                .append("peer_type INTEGER,")
                .append("createtime TEXT,")
                .append("load_state INTEGER,")
                .append("is_read INTEGER,")
                .append("is_greet INTEGER,")
                .append("greet_reason TEXT,")
                .append("distance TEXT)");

        db.execSQL(buffer.toString());
        // SQLite index names share one namespace across the whole database, so names such as
        // createtime or peer_id cannot be reused for another table's index.
        db.execSQL("create index msg_id on message (msg_id)");
        db.execSQL("create index createtime on message (createtime)");
        db.execSQL("create index message_type on message (message_type)");
        db.execSQL("create index is_read on message (is_read)");
        db.execSQL("create index peer_id on message (peer_id)");
        db.execSQL("create index is_greet on message (is_greet)");
    }

    public static void createContactTable(SQLiteDatabase db)
    {
        //重建会话表
        StringBuffer contactTableSQL = new StringBuffer()
                .append("create table contact (")
                .append("id INTEGER primary key autoincrement,")
                .append("uid Varchar(20),")
                .append("userinfo TEXT,")
                .append("unread_count INTEGER,")
                .append("is_blocked INTEGER,")
                .append("peer_type INTEGER,")
                .append("latest_message TEXT,")
                .append("updatetime TEXT,")
                .append("is_greet_c INTEGER,")
                .append("distance TEXT,")
                .append("active_time TEXT,")
                .append("vip_level INTEGER )");


        db.execSQL(contactTableSQL.toString());
        // The unique index makes uid a key: inserting a second row with the same uid fails with a
        // constraint error.
        db.execSQL("create unique index uid on contact (uid)");
        db.execSQL("create index peer_type on contact (peer_type)");
        db.execSQL("create index is_greet_c on contact (is_greet_c)");

    }

    public static void migrateMessageTable(SQLiteDatabase db){
        db.execSQL("alter table message rename to _temp_message");
        createMessageTable(db);
        // Positional copy into the 14 new columns. mid goes to msg_id and message to
        // message_content. sendstate fills both send_state and load_state. peerid goes to peer_id,
        // issend to is_received_message, messagetype to message_type and type to peer_type. Every
        // migrated message is marked read (1) and not a greeting (0), with empty greet_reason and
        // distance.
        db.execSQL("insert into message select id,mid,message,sendstate,peerid,issend,messagetype,type,createtime,sendstate,1,0,'','' from _temp_message");
        db.execSQL("drop table _temp_message");
    }

    public static void migrateContactTable(SQLiteDatabase db){
        db.execSQL("alter table contact rename to _temp_contact");
        createContactTable(db);
        // unfollowcontact rows go in first with is_greet_c 1, then the old contact rows with 0. id
        // is not listed, so autoincrement renumbers every row. is_blocked resets to 0, and
        // distance, active_time and vip_level stay null. uids must not repeat across the two
        // sources, because the unique index rejects a repeat.
        db.execSQL("insert into contact " +
                " (uid,userinfo,unread_count,is_blocked,peer_type,latest_message,updatetime,is_greet_c) " +
                "select  uid,userinfo,unread,0,peertype,latestmessage,updatetime,1 from unfollowcontact");
        db.execSQL("insert into contact  " +
                "(uid,userinfo,unread_count,is_blocked,peer_type,latest_message,updatetime,is_greet_c) " +
                "select  uid,userinfo,unread,0,peertype,latestmessage,updatetime,0 from _temp_contact");
        db.execSQL("drop table _temp_contact");
        // After this only the merged contact table remains, matching createTables, which never
        // makes unfollowcontact.
        db.execSQL("drop table unfollowcontact");
    }

    public static void addVipLevelColumn(SQLiteDatabase db){
        // The default 0 is applied to every existing row, so old contacts read vip_level 0 rather
        // than null.
        db.execSQL("alter table contact add column vip_level integer default 0");
        // "if exists" lets this run whether or not an index named updatetime was ever made.
        db.execSQL("drop index if exists updatetime");
    }

    public synchronized void close() {
        // After close, rawQuery and execSql reopen on demand. insert, query and delete keep
        // returning 0 or null until one of those reopens it.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public synchronized void releaseInstance() {
        // Only clears the static reference. database is not closed here, and the next getInstance
        // builds a new manager over the helper still held in DbHelper.instance.
        instance = null;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // A reopen is tried only when the field is null. A handle that is non-null but closed is
        // not reopened and falls through to the warning.
        if (database == null) {
            openDatabase();
        }
        if (database != null && database.isOpen()) {
            return database.rawQuery(sql, selectionArgs);
        }
        AppLogger.warn("dbManager db=%s rawQuery=%s: ", (database == null ? "null" : "closed"), sql);
        // Callers must handle a null result as well as an empty cursor.
        return null;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns 0 when there is no handle. SQLiteDatabase.insert itself returns the new row id,
        // or -1 on failure.
        return (database != null ? database.insert(table, nullColumnHack, values) : 0);
    }

    public void execSql(String sql) throws SQLException {
        if (database == null) {
            openDatabase();
        }
        // If reopening fails the statement is skipped with no error. A SQLException raised by
        // execSQL itself still reaches the caller.
        if (database != null) {
            database.execSQL(sql);
        }
    }

    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs,
                        String groupBy, String having,
                        String orderBy, String limit) {
        // Unlike rawQuery, no reopen is tried and nothing is logged.
        return (database != null ? database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit) : null);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return (database != null ? database.delete(table, whereClause, whereArgs) : 0);
    }
}
