/*
 * Serializable snapshot of app and device storage. toString formats the three raw byte counts with
 * Android's Formatter, using the application from ResourceUtils. It then prints the four double
 * sizes in the unit that sizeType names, each next to its prepared description.
 */
package com.wellara.chorus.config;

import android.app.Application;
import android.text.format.Formatter;

import com.quavatro.cyvozo.base.utils.ResourceUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PhoneStorageInfo implements Serializable {
    /**
     * These are raw byte counts, which Formatter turns into readable units itself.
     */
    public long appCacheSize;
    public long appDataSize;
    public long appCodeSize;

    /**
     * Only codes 1 to 4 name a unit; any other value leaves the header as "Unit()".
     */
    public int sizeType; // 1=B, 2=KB, 3=MB, 4=GB
    public double totalSize;
    public double availableSize;
    public double cacheSize;
    public double filesSize;

    public String totalSizeDesc;
    public String availableSizeDesc;
    public String cacheSizeDesc;
    public String filesSizeDesc;

    @Override
    public String toString() {
        // ResourceUtils must already hold the application, which BaseApplication sets in
        // attachBaseContext.
        Application app = ResourceUtils.getApplication();
        StringBuilder sb = new StringBuilder();
        sb.append("StorageInfo:\n");
        sb.append("\tCacheSize:\t")
                .append(Formatter.formatFileSize(app, appCacheSize))
                .append("\n");
        sb.append("\tDataSize:\t")
                .append(Formatter.formatFileSize(app, appDataSize))
                .append("\n");
        sb.append("\tCodeSize:\t")
                .append(Formatter.formatFileSize(app, appCodeSize))
                .append("\n");

        String unitDesc = "";
        switch (sizeType) {
            case 1:
                unitDesc = "B";
                break;
            case 2:
                unitDesc = "KB";
                break;
            case 3:
                unitDesc = "MB";
                break;
            case 4:
                unitDesc = "GB";
                break;
        }

        sb.append("\tItem\tDesc\tUnit(").append(unitDesc).append(")")
                .append("\n");

        try {
            // "#0.00" keeps at least one integer digit and exactly two decimals, so 3.14159 prints
            // as 3.14 and 0.5 as 0.50.
            DecimalFormat df = new DecimalFormat("#0.00");
            // new BigDecimal(double) throws NumberFormatException for NaN or infinity; the catch
            // below then skips all four size rows.
            BigDecimal totalSizeB = new BigDecimal(totalSize);
            BigDecimal availableSizeB = new BigDecimal(availableSize);
            BigDecimal cacheSizeB = new BigDecimal(cacheSize);
            BigDecimal filesSizeB = new BigDecimal(filesSize);

            // A null description is appended as the text "null".
            sb.append("\tTotal Size:\t")
                    .append(totalSizeDesc).append("\t")
                    .append(df.format(totalSizeB)).append("\n");
            sb.append("\tAvail Size:\t")
                    .append(availableSizeDesc).append("\t")
                    .append(df.format(availableSizeB)).append("\n");
            sb.append("\tCache Size:\t")
                    .append(cacheSizeDesc).append("\t")
                    .append(df.format(cacheSizeB)).append("\n");
            sb.append("\tFiles Size:\t")
                    .append(filesSizeDesc).append("\t")
                    .append(df.format(filesSizeB)).append("\n");
        } catch (Exception e) {
            // The exception is only printed, and the method still returns the lines built so far.
            e.printStackTrace();
        }

        return sb.toString();
    }
}
