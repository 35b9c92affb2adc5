package com.quavatro.cyvozo.base.utils.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File copy and creation.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Copies src over dest, creating dest's directory. */
    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("cannot create " + parent);
        }
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Creates an empty file (and its directory) if it does not exist yet. */
    public static File createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("cannot create " + parent);
        }
        if (!file.exists() && !file.createNewFile() && !file.exists()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }
}
