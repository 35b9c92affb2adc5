/*
 * Deletes a directory's contents, reads last-modified times, and reads or writes whole files as
 * UTF-8 text, creating missing parent directories before a write.
 */
package com.quavatro.cyvozo.base.utils.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers (UTF-8 text).
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes everything inside dir (the directory itself stays); a plain file is deleted. */
    public static void deleteRecursively(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles gives null for a plain file, a missing path or a read failure; only the plain
        // file is then deleted.
        File[] children = dir.listFiles();
        if (children == null) {
            if (dir.isFile()) {
                dir.delete();
            }
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // A subdirectory is emptied first because delete() cannot remove a non-empty
                // directory; failed deletes go unreported.
                deleteRecursively(child);
            }
            child.delete();
        }
    }

    /** When the file was last written, in ms. */
    public static long cacheTimeOf(File file) {
        return file == null ? 0L : file.lastModified();
    }

    public static String readString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void writeString(String text, File file) throws IOException {
        File parent = file.getParentFile();
        // mkdirs() also fails when another thread made the directory meanwhile, so existence is
        // checked once more before giving up.
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("cannot create " + parent);
        }
        Files.write(file.toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }
}
