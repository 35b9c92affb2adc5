/*
 * Stores playlist entries in the playlist table through DbManager and builds the list of playable
 * local tracks. insert, delete and removeById write rows while holding DbManager.lock; queryAll
 * and exists read rows without taking it. removeById also drops the matching model from the
 * collected store. scanLocal merges two sources, media-store music files filtered by extension and
 * length (given source 0) and collected tracks (given source 1), then sorts the merged list newest
 * first by createTime.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.room.acco.AccoFileUtil;
import com.quavatro.cyvozo.business.room.acco.model.manager.AccoLocalStore;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.common.db.DbManager;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaylistDao {


    /**
     * 插入一条播放列表记录
     */
    public static int insert(PlaylistItem item) {
        // A null item returns 0, whereas an insert that throws leaves rowId at -1.
        if (item == null) {
            return 0;
        }
        int rowId = -1;
        try {
            synchronized (DbManager.lock) {
                ContentValues cv = new ContentValues();
                cv.put("id", item.id);
                cv.put("create_time", item.createTime);
                // add_time is stamped at insert time rather than taken from the item, and it is
                // the column queryAll orders by.
                cv.put("add_time", System.currentTimeMillis());
                cv.put("name", item.name);
                cv.put("author", item.author);
                cv.put("source", item.source);
                cv.put("duration", item.duration);
                cv.put("filepath", item.filePath);
                DbManager db = DbManager.getInstance();
                // DbManager returns a long row id, which is narrowed to int here.
                rowId = (int) db.insert("playlist", null, cv);
            }
        } catch (Exception e) {
            AppLogger.e("e=" + e.toString());
        }
        return rowId;
    }

    /**
     * Deletes every row with this id and returns DbManager's delete result. Unlike insert, it does
     * not catch exceptions.
     */
    public static int delete(String id) {
        synchronized (DbManager.lock) {
            return DbManager.getInstance().delete("playlist", "id=?", new String[]{id});
        }

    }

    /**
     * Removes the id from both stores. The last collected model whose track id string equals id is
     * removed from AccoLocalStore, and the playlist row is deleted whether or not a model was
     * found.
     */
    public static void removeById(String id) {
        AccoModel ourModel = null;
        //查找model
        List<AccoModel> all = AccoLocalStore.getInstance().getCollectedList();
        for (AccoModel acco : all) {
            if (acco == null || acco.track == null) {
                continue;
            }
            String tid = String.valueOf(acco.track.id);
            if (TextUtils.isEmpty(tid)) {
                continue;
            }
            if (tid.equals(id)) {
                ourModel = acco;
            }
        }

        if (ourModel != null) {
            AccoLocalStore.getInstance().removeAcco(ourModel);
        }
        delete(id);

    }

    /**
     * 根据add_time排序查询所有item
     */
    public static ArrayList<PlaylistItem> queryAll() {
        ArrayList<PlaylistItem> list = new ArrayList<>();
        // A null cursor yields an empty list. A read error keeps the items parsed before it, and
        // the cursor is closed in every case.
        Cursor cursor = DbManager.getInstance().rawQuery("select * from playlist order by add_time desc", new String[]{});
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                PlaylistItem item = new PlaylistItem();
                item.id = cursor.getString(cursor.getColumnIndex("id"));
                item.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
                item.addTime = cursor.getLong(cursor.getColumnIndex("add_time"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.author = cursor.getString(cursor.getColumnIndex("author"));
                item.source = cursor.getInt(cursor.getColumnIndex("source"));
                item.duration = cursor.getLong(cursor.getColumnIndex("duration"));
                item.filePath = cursor.getString(cursor.getColumnIndex("filepath"));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return list;
    }

    /**
     * 是否存在
     */
    public static boolean exists(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        // SQLite treats == the same as =.
        Cursor cursor = DbManager.getInstance().rawQuery("select * from playlist where id == ?", new String[]{id});
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * The media-store pass runs only when storage write permission is held; without it a toast is
     * shown and only collected tracks are listed. A null cursor returns null at once, which skips
     * the collected tracks too.
     */
    public static ArrayList<PlaylistItem> scanLocal() {
        ArrayList<PlaylistItem> list = new ArrayList<>();
        //扫描手机目录
        ContentResolver cr = ContextUtils.getAppContext().getContentResolver();
        if (InkePermission.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // IS_MUSIC != 0 keeps only entries the media store flags as music.
            Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                PlaylistItem item = new PlaylistItem();
                item.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                item.author = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                item.filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // The media store gives DURATION in milliseconds, so 185,500 becomes 185 seconds
                // by integer division.
                item.duration = (cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))) / 1000;
                item.source = 0;
                // DATE_ADDED is in seconds. sortByCreateTime compares it directly with the
                // collected tracks' createTime values.
                item.createTime = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
                //跳过flac文件
                if (isFlac(item.filePath)) {
                    continue;
                }
                //不满一分钟的也直接跳过
                if (item.duration < 60) {
                    continue;
                }
                // The title, not the file name, is cut at its last dot, so "Live v1.2" becomes
                // "Live v1".
                item.name = stripExtension(item.name);
                // The id joins the stripped title and DATE_ADDED, so "Song" added at 1500000000
                // gets "Song-1500000000". Two files with the same title added in the same second
                // share an id.
                item.id = item.name + "-" + item.createTime;
                list.add(item);
            }
            cursor.close();

        } else {
            ToastUtils.show("如果需要播放本地音乐，请到设置打开K遇的文件存储权限");
        }

        //扫描K遇目录
        List<AccoModel> all = AccoLocalStore.getInstance().getCollectedList();
        // Collected tracks skip the extension and length filters. A null singer gives an empty
        // author, and a null audio gives a duration of 0.
        for (int i = 0; i < all.size(); i++) {
            AccoModel acco = all.get(i);
            if (acco == null || acco.track == null) {
                continue;
            }
            PlaylistItem localItem = new PlaylistItem();
            localItem.id = String.valueOf(acco.track.id);
            localItem.name = acco.track.name;
            localItem.author = acco.track.singer != null ? acco.track.singer.name : "";
            // For source-1 items, PlaylistController.playLocal re-resolves the model by id and
            // picks the path there.
            localItem.filePath = AccoFileUtil.getAccoFilePath(acco);
            localItem.duration = acco.track.audio != null ? acco.track.audio.length : 0;
            localItem.source = 1;
            localItem.createTime = acco.createTime;
            list.add(localItem);
        }
        //按时间降序排序
        sortByCreateTime(list);
        return list;
    }


    /**
     * Compares the text after the last dot, case-sensitively: "a/b.flac" matches but "b.FLAC" does
     * not. A trailing dot or a name with no dot gives an empty extension.
     */
    private static boolean isFlac(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        int i = filePath.lastIndexOf('.');
        String extensionName = "";
        if (i > -1 && i < filePath.length() - 1) {
            extensionName = filePath.substring(i + 1);
        }
        if ("flac".equals(extensionName)) {
            return true;
        }
        return false;
    }

    /**
     * Cuts at the last dot, so "track.mp3" becomes "track". A name without a dot is returned
     * unchanged, and a null or empty name becomes "".
     */
    private static String stripExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > -1 && dotIndex < fileName.length()) {
            fileName = fileName.substring(0, dotIndex);
        }
        return fileName;
    }


    /**
     * Sorts by createTime, newest first; a failing sort is ignored and leaves
     * the list unsorted.
     */
    private static void sortByCreateTime(List<PlaylistItem> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        try {
            Collections.sort(list, new Comparator<PlaylistItem>() {
                @Override
                public int compare(PlaylistItem lhs, PlaylistItem rhs) {
                    return compareByCreateTime(lhs, rhs);
                }


                public int compareByCreateTime(PlaylistItem leftSub, PlaylistItem rightSub) {
                    if (leftSub.createTime != rightSub.createTime) {
                        // Returns 1 when the left item is older, so larger createTime values sort
                        // first: comparing 200 with 100 gives -1, which places 200 ahead.
                        return leftSub.createTime < rightSub.createTime ? 1 : -1;
                    } else {
                        return 0;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

}
