package com.cyvozo.gift.common;

import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.json.SafeJsonUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    /**
     * 向文件写入Json对象
     */
    @Deprecated
    public static synchronized boolean writeJson(String path, Object obj) {

        // Returns false without touching the file when serialization yields an empty string.
        String json = SafeJsonUtils.toJson(obj);

        if (GiftTextUtil.isEmpty(json)) {
            return false;
        }

        FileWriter writer = null;
        try {
            // Parent directories come first, because FileWriter cannot create a file in a missing
            // directory.
            mkdirsForFile(path); // 创建文件夹
            // append=false truncates any existing content.
            writer = new FileWriter(path, false);
            writer.write(json);

            return true;

        } catch (IOException e) {
            // IO failures surface as RuntimeException rather than false. The writer is still
            // closed in finally.
            throw new RuntimeException("IOException occurred.", e);

        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /**
     * 重命名指定目录下的文件，目标文件已存在时不重命名，overWrite = true 则删除源文件
     *
     * @return 重命名成功返回目标文件，否则返回null
     */
    @Deprecated
    public static File renameFile(String dir, String formName, String toName,
                                  boolean overWrite) {
        // Renaming to the same name returns null.
        if (formName.equals(toName)) {
            return null;
        }
        File formFile = new File(dir + "/" + formName);
        File toFile = new File(dir + "/" + toName);
        if (!formFile.exists()) {
            return null;
        }

        // An existing target is never replaced. With overWrite the source is deleted instead, and
        // null is still returned.
        if (toFile.exists()) {
            if (overWrite) {
                formFile.delete();
            }
            return null;

        }

        boolean rSt = formFile.renameTo(toFile); // 重命名

        if (rSt) {
            return toFile;
        } else {
            return null;
        }
    }

    /**
     * 查找到移动特效文件
     */
    public static String findSvgaFile(String dirPath) {
        // Three outcomes. The absolute path of the first name ending in "svga" in listFiles order.
        // An empty string if the directory is missing, empty or unreadable. Null if there are
        // files but none match.
        File file = new File(dirPath);
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File tempFile : files) {
                if (tempFile.getName().endsWith("svga")) {
                    return tempFile.getAbsolutePath();
                }
            }
        } else {
            return "";
        }
        return null;
    }

    /**
     * Checks if the given string is the name of an existing directory Returns
     * true if <code>path</code> is not null,not blank and denotes an existing
     * directory
     */
    @Deprecated
    public static boolean isExistingDir(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        File dir = new File(path);
        return dir.exists() && dir.isDirectory();
    }

    /**
     * 判断path下文件是否为空
     */
    public static boolean hasFiles(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        File dir = new File(path);
        // listFiles returns null for missing, unreadable or non-directory paths, which yields
        // false here.
        return (dir.exists() && dir.isDirectory() && dir.listFiles() != null && dir
                .listFiles().length != 0);
    }

    /**
     * Read text file
     */
    @Deprecated
    public static String readFile(String path) {
        // Any failure, including a missing file, returns an empty string. Callers cannot tell a
        // missing file from an empty one.
        try {
            return com.quavatro.cyvozo.base.utils.io.FileUtils.readString(new File(path));
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Deletes all files and subdirectories recursively.
     */
    @Deprecated
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }

        if (!file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return file.delete();
        }

        if (!file.isDirectory()) {
            return false;
        }

        File[] children = file.listFiles();
        for (File child : children) {
            if (child.isFile()) {
                child.delete();
            } else if (child.isDirectory()) {
                // Subdirectories recurse through deleteFile, which turns exceptions into false.
                deleteFile(child.getAbsolutePath());
            }
        }

        // Child results are ignored. This delete fails if anything is left inside, so the result
        // covers the whole tree.
        return file.delete();

    }

    /**
     * Delete the specified path.
     * <p/>
     * This is same as {@link #deleteRecursively(File)} but returns false if
     * <code>path</code> is empty.
     */
    @Deprecated
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        try {
            return deleteRecursively(new File(path));
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Creates all directories leading up to the specified file. Creates the
     * necessary directories relative to the specified <code>filePath</code>.
     *
     * @param filePath Target save file path.
     * @return Return true if <code>filePath</code> is create successully, or exit already.<br>
     * Return false if <code>filePath</code> is null,or can not create directory.
     */
    @Deprecated
    public static boolean mkdirsForFile(String filePath) {
        // For example, "a/b/c.txt" gives parent "a/b". A bare "c.txt" gives "", which returns
        // false.
        String parentPath = getParentDir(filePath);

        if (isBlankPath(parentPath)) {
            return false;
        }

        File parent = new File(parentPath);

        // An existing directory counts as success. A plain file at that path fails, because mkdirs
        // returns false.
        return (parent.exists() && parent.isDirectory()) || parent.mkdirs();
    }

    private static String getParentDir(String filePath) {
        if (isBlankPath(filePath)) {
            return filePath;
        }

        // Splits on the platform separator only.
        int index = filePath.lastIndexOf(File.separator);

        return index == -1 ? "" : filePath.substring(0, index);

    }

    private static boolean isBlankPath(String filepath) {
        // Also treats the literal text "null", in any case, as blank.
        return filepath == null || filepath.length() == 0
                || "".equals(filepath.trim()) || "null".equalsIgnoreCase(filepath);
    }
}
