/*
 * Static helpers that delete, rename, copy and size files by path, mostly reporting failure
 * through return values. Deletion recurses, with deleteRecursively and deleteByPath calling each
 * other for each subdirectory. copyFile opens the source and hands it to writeStream, which first
 * creates the target's parent folders through createDirs and getParentPath before writing.
 */
package com.quavatro.cyvozo.common.util;

import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public class FileUtils {

    @Deprecated
    public static boolean deleteRecursively(File file) {
        if (null == file) {
            return false;
        }

        if (!file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return file.delete();
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Files are deleted directly, and each subdirectory goes back through deleteByPath,
            // which empties it and then removes it; these inner results are ignored, so only the
            // final delete decides the return value.
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    deleteByPath(f.getAbsolutePath());
                }
            }
            return file.delete();//如要保留文件夹，只删除文件，请注释这行
        }

        // Reached only for a path that exists but is neither a file nor a directory.
        return false;
    }

    @Deprecated
    public static boolean deleteByPath(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        // Any exception while building or deleting the file becomes false.
        try {
            File file = new File(filePath);
            return deleteRecursively(file);
        } catch (Exception exception) {
            return false;
        }
    }

    @Deprecated
    public static File renameWithinDir(String folderPath, String oldName, String newName, boolean removeSource) {
        if (!oldName.equals(newName)) {//新的文件名和以前文件名不同时,才有必要进行重命名
            File oldfile = new File(folderPath + "/" + oldName);
            File newfile = new File(folderPath + "/" + newName);
            if (!oldfile.exists()) {
                return null;//重命名文件不存在
            }
            // When the target name is taken, nothing is renamed; with removeSource set the source
            // is still deleted, and null is returned either way.
            if (newfile.exists()) {//若在该目录下已经有一个文件和新文件名相同，则不允许重命名
                AppLogger.log("", newfile);
                if (removeSource) {
                    oldfile.delete();
                }
                return null;
            } else {
                // The new File is returned only when renameTo reports success.
                return oldfile.renameTo(newfile) ? newfile : null;
            }
        }
        return null;
    }

    @Deprecated
    public static boolean rename(String oldPath, String newPath) {
        if (!oldPath.equals(newPath)) {//新的文件名和以前文件名不同时,才有必要进行重命名
            File oldfile = new File(oldPath);
            File newfile = new File(newPath);
            if (!oldfile.exists()) {
                return false;//重命名文件不存在
            }
            if (newfile.exists()) {// 若在该目录下已经有一个文件和新文件名相同，则删除
                newfile.delete();
            }

            return oldfile.renameTo(new File(newPath));
        }

        // Equal paths count as failure.
        return false;
    }

    @Deprecated
    public static boolean copyFile(String fromPath, String toPath) {

        InputStream inStream = null;
        try {
            // A missing source is rethrown unchecked rather than returned as false.
            inStream = new FileInputStream(fromPath); // 读入原文件
        } catch (FileNotFoundException exception) {
            throw new RuntimeException("FileNotFoundException occurred. ", exception);
        }
        File file = toPath != null ? new File(toPath) : null;
        return writeStream(file, inStream, false);
    }

    /**
     * Copies the stream into the file in 1 KB chunks, overwriting or appending as asked; the
     * finally block closes both streams whether or not the copy works, so the caller gives up the
     * input stream.
     */
    private static boolean writeStream(File file, InputStream is, boolean append
    ) {
        FileOutputStream os = null;
        try {
            // Parent folders are made first because FileOutputStream does not create missing
            // directories; the result of createDirs is not checked.
            createDirs(file.getAbsolutePath());
            os = new FileOutputStream(file, append);

            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, and only the bytes filled on each pass are
            // written.
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
            os.flush();
            return true;
        } catch (FileNotFoundException exception) {
            throw new RuntimeException("FileNotFoundException occurred. ", exception);
        } catch (IOException exception) {
            throw new RuntimeException("IOException occurred. ", exception);
        } finally {
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly(is);
        }
    }

    @Deprecated
    public static long getFileSize(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            // -1 marks an empty path, a missing path or a directory, so it is told apart from a
            // real zero-length file.
            return -1;
        }
        File file = new File(filePath);
        return (file.exists() && file.isFile() ? file.length() : -1);
    }

    @Deprecated
    public static boolean createDirs(String filePath) {
        // The folder is the text before the last separator, so /data/a/b.txt gives /data/a.
        String folder = getParentPath(filePath);
        if (isEmptyString(folder)) {
            return false;
        }
        File dir = new File(folder);
        // True when the folder already exists as a directory or mkdirs creates it; a plain file at
        // that path makes mkdirs fail.
        return dir.exists() && dir.isDirectory() || dir.mkdirs();
    }

    private static String getParentPath(String path) {
        if (isEmptyString(path)) {
            return path;
        }
        int index = path.lastIndexOf(File.separator);
        // With no separator the parent comes back empty, so createDirs returns false for a bare
        // name such as b.txt.
        return index == -1 ? "" : path.substring(0, index);
    }

    private static boolean isEmptyString(String str) {
        // Treats null, blank text and the word null in any letter case as empty.
        return str == null || str.length() == 0 || "".equals(str.trim()) || "null".equalsIgnoreCase(str);
    }


}
