/*
 * Copies bundled Android assets into the file system. copyAssetDirectory lists the entries of an
 * asset folder and passes each one to copyAssetToFile, which streams the asset into its
 * destination file in 1 KB chunks. A destination that already exists is left as is, so repeated
 * calls copy only files that are not there yet. Failures are printed and swallowed rather than
 * thrown.
 */
package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {
    public static void copyAssetToFile(String assetFile, String destFilePath) {
        File file = new File(destFilePath);
        // An existing file is skipped without comparing its content to the asset.
        if (!file.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = ContextUtils.getApp().getResources().getAssets()
                        .open(assetFile);
                out = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, and each pass only the first len bytes of buf
                // hold data.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases whichever streams were opened even when open or
                // write fails; closing out also flushes its buffer to disk.
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
            }
        }
    }

    public static void copyAssetDirectory(String srcDir, String desDirPath) {
        try {
            String[] files = ContextUtils.getApp().getAssets().list(srcDir);

            for (String name : files) {
                // Both paths are joined with File.separator, e.g. srcDir "fonts" and name "a.ttf"
                // give "fonts/a.ttf", and the same name is used under desDirPath.
                String destfilepath = desDirPath + File.separator + name;
                String srcFilePath = srcDir + File.separator + name;
                copyAssetToFile(srcFilePath, destfilepath);
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
