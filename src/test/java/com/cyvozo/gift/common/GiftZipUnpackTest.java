package com.cyvozo.gift.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A downloaded gift resource zip is unpacked into its cache folder, and the effect file is then
 * looked up there (as the enter-room and full-screen gift code do).
 */
public class GiftZipUnpackTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] zip(String[] names, byte[][] contents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void unpacksTheResourceAndFindsItsSvga() throws IOException {
        byte[] inner = zip(new String[]{"head.png"}, new byte[][]{{1, 2, 3}});
        byte[] outer = zip(new String[]{"config.json", "effect.svga", "parts.zip", "../escape.txt"},
                new byte[][]{"{}".getBytes(StandardCharsets.UTF_8), {9, 9}, inner, {0}});
        File zipFile = tmp.newFile("res.zip");
        try (FileOutputStream out = new FileOutputStream(zipFile)) {
            out.write(outer);
        }
        File cache = new File(tmp.getRoot(), "cache");
        String dir = new File(cache, "encodedUrl").getAbsolutePath();

        assertTrue(ZipUtils.unzip(zipFile.getAbsolutePath(), dir));

        assertTrue(FileUtils.hasFiles(dir));
        assertEquals(new File(dir, "effect.svga").getAbsolutePath(), FileUtils.findSvgaFile(dir));
        // a zip inside the zip is unpacked next to it, named without ".zip"
        assertTrue(new File(dir, "parts/head.png").isFile());
        // an entry that would leave the folder is skipped
        assertFalse(new File(cache, "escape.txt").exists());
        // a folder without an svga gives null; a missing one gives ""
        assertEquals(null, FileUtils.findSvgaFile(new File(dir, "parts").getAbsolutePath()));
        assertEquals("", FileUtils.findSvgaFile(new File(cache, "none").getAbsolutePath()));
    }
}
