/*
 * Reports whether a path exists, returning false and printing the trace if the check throws, as it
 * does for a null path.
 */
package com.quavatro.cyvozo.business.imchat.ui.utils;

import java.io.File;

public class FileUtil {

    public static boolean fileExists(String path) {
        try {
            File temp = new File(path);
            return temp.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
