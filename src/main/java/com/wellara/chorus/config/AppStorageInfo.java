/*
 * Serializable record of one directory or file size, with an optional map from file path to raw
 * size. toString writes one tab-separated line per file, giving the size converted to the chosen
 * unit and a readable description.
 */
package com.wellara.chorus.config;

import com.wellara.chorus.utils.FileSizeUtils;

import java.io.Serializable;
import java.util.HashMap;

public class AppStorageInfo implements Serializable {
    public String dirOrFileName;
    /**
     * The same unit code is applied to each entry of fileList in toString.
     */
    public int sizeType; // 1=B, 2=KB, 3=MB, 4=GB
    public double dirOrFileSize;
    public HashMap<String, Long> fileList;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (null != fileList) {
            // HashMap iteration order is unspecified, so the lines can appear in any order.
            for (String filePath : fileList.keySet()) {
                // If a path maps to null, unboxing it into a long throws NullPointerException.
                final long fileSizeRaw = fileList.get(filePath);
                final double fileSize = FileSizeUtils.convertSize(fileSizeRaw, sizeType);
                final String fileSizeDesc = FileSizeUtils.formatSize(fileSizeRaw);
                sb.append("\t").append(filePath).append("\t").append(fileSize).append("\t")
                        .append(fileSizeDesc).append("\n");
            }
        }
        return sb.toString();
    }
}
