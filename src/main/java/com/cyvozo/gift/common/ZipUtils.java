/*
 * Extracts a zip file into a directory, skipping entries whose canonical path falls outside that
 * directory. Any extracted entry ending in .zip is then expanded into a sibling folder named after
 * it. An exception during extraction is printed and turns into a false result, but an IOException
 * from closing the streams still propagates.
 */
package com.cyvozo.gift.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static boolean unzip(String sourceZip, String destDir)
            throws IOException {
        // This form keeps the source archive.
        return unzip(sourceZip, destDir, false);
    }

    public static boolean unzip(String sourceZip, String destDir,
                                boolean deleteOriginal) throws IOException {

        boolean success = false;
        FileInputStream is = null;
        ZipInputStream zis = null;
        FileOutputStream out = null;
        try {
            is = new FileInputStream(sourceZip);
            zis = new ZipInputStream(is);
            ZipEntry entry;
            byte[] buffer = new byte[2048];
            while ((entry = zis.getNextEntry()) != null) {
                // java.io.File collapses the doubled separator, so this is destDir/entryName.
                File file = new File(destDir + "//" + entry.getName());
                // skip entries whose path would leave destDir
                if (!file.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }
                File parent = new File(file.getParentFile().getPath());

                if (entry.isDirectory()) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    zis.closeEntry();
                    continue;
                }

                if (!parent.exists()) {
                    parent.mkdirs();
                }

                // If copying throws, the finally block closes this stream; after a normal close,
                // the second close there does nothing.
                out = new FileOutputStream(file);
                String filePath = file.getAbsolutePath();
                int len = 0;
                while ((len = zis.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                zis.closeEntry();
                out.flush();
                out.close();

                // 解压zip中包含的zip文件
                if (filePath.endsWith(".zip")) {
                    // The nested archive is extracted next to it, for example dest/sub.zip into
                    // dest/sub, and the inner zip file is kept. Its boolean result is not checked,
                    // so a failure inside it does not stop the outer extraction.
                    unzip(filePath,
                            filePath.substring(0, filePath.lastIndexOf(".zip")));
                }

            }
            // The source is deleted only after every entry has been processed without an
            // exception.
            if (deleteOriginal) {
                File origFile = new File(sourceZip);
                origFile.delete();
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }

            if (zis != null) {
                zis.close();
            }

            if (is != null) {
                is.close();
            }
        }

        return success;
    }
}
