/*
 * Round-trips one PlaylistItem through the static PlaylistDao and the "playlist" table behind
 * DbManager. It checks insert, exists, queryAll and delete by id.
 */
package com.quavatro.cyvozo.business.audio.playlist.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.common.db.DbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The room playlist keeps its songs in the playlist table: a saved song reads back with its
 * fields, exists() finds it by id, and delete() removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDaoTest {

    @Before
    @After
    public void clearTable() {
        DbManager.getInstance().delete("playlist", null, null);
    }

    @Test
    public void savedSongReadsBackAndIsDeletedById() {
        PlaylistItem song = new PlaylistItem();
        song.id = "acco-42";
        song.createTime = 1700000000000L;
        song.name = "Moonlight";
        song.author = "Lin";
        song.source = 1;
        song.duration = 215;
        song.filePath = "/sdcard/acco/42.mp3";

        // A positive result counts as a successful insert.
        assertTrue(PlaylistDao.insert(song) > 0);
        assertTrue(PlaylistDao.exists("acco-42"));

        List<PlaylistItem> rows = PlaylistDao.queryAll();
        assertEquals(1, rows.size());
        PlaylistItem read = rows.get(0);
        assertEquals("acco-42", read.id);
        assertEquals(1700000000000L, read.createTime);
        assertEquals("Moonlight", read.name);
        assertEquals("Lin", read.author);
        assertEquals(1, read.source);
        assertEquals(215, read.duration);
        assertEquals("/sdcard/acco/42.mp3", read.filePath);
        // The test never sets addTime, yet it reads back positive, so it is filled in on insert or
        // read.
        assertTrue(read.addTime > 0);

        // delete returns the number of rows removed: exactly one for this id.
        assertEquals(1, PlaylistDao.delete("acco-42"));
        assertFalse(PlaylistDao.exists("acco-42"));
        assertEquals(0, PlaylistDao.queryAll().size());
    }
}
