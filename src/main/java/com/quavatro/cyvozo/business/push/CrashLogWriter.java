/*
 * Appends a crash report to a per-day text file. writeCrashLog takes the caller's crash code and
 * error texts and puts them after a snapshot of device, network, user and storage details from
 * collectDeviceInfo. It then writes each entry as one "[key] value" line. The size helpers turn
 * byte counts from ActivityManager and StatFs into "available/total" strings through formatSize.
 * The target folder comes from CrashLogFiles.getCrashLogDir, which is the same folder its upload
 * path list includes.
 */
package com.quavatro.cyvozo.business.push;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.AppUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.imchat.util.ChatMessageFormatter;
import com.quavatro.cyvozo.mechanism.config.NetworkConfig;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class CrashLogWriter {

    /**
     * One labelled line of the report; entries keep insertion order, which is the order they
     * appear in the file.
     */
    private static class LogEntry {
        public String key;
        public String value;

        LogEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * crashType is a code from 0 to 6 that crashTypeName maps to a label, and any other code gives
     * an empty label. The four crash entries follow the sixteen device entries.
     */
    public static void writeCrashLog(int crashType, String errorType, String errorMessage, String errorStack) {
        ArrayList<LogEntry> entries = collectDeviceInfo();
        entries.add(new LogEntry("crashType", crashTypeName(crashType)));
        entries.add(new LogEntry("errorType", errorType));
        entries.add(new LogEntry("errorMessage", errorMessage));
        entries.add(new LogEntry("errorStack", errorStack));
        StringBuilder builder = new StringBuilder();
        Iterator<LogEntry> iterator = entries.iterator();

        while (iterator.hasNext()) {
            LogEntry entry = iterator.next();
            builder.append("[").append(entry.key).append("] ").append(entry.value).append("\n");
        }

        // One file per calendar day, named from the date as eight digits, so every crash on the
        // same day lands in the same file.
        String fileName = "/inke_sdk" + (new SimpleDateFormat("yyyyMMdd", Locale.CHINA)).format(new Date()) + ".log";
        // Nothing is written unless external storage reports mounted; otherwise the report is
        // dropped without notice.
        if (Environment.getExternalStorageState().equals("mounted")) {
            File dir = CrashLogFiles.getCrashLogDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            BufferedOutputStream stream = null;

            try {
                // Opened in append mode, so each report is added after earlier ones of the same
                // day instead of replacing them.
                FileOutputStream fileStream = new FileOutputStream(dir.getAbsolutePath() + fileName, true);
                stream = new BufferedOutputStream(fileStream);
                // getBytes uses the platform default charset, which decides how the non-ASCII
                // labels are encoded.
                stream.write(builder.toString().getBytes());
            } catch (Exception e) {
                // Write errors are only printed, so the caller gets no signal; the finally block
                // still closes the stream.
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(stream);
            }
        }

    }

    /**
     * Builds sixteen entries in fixed order. The thread name is that of the thread calling
     * writeCrashLog, and the runtime environment label is a constant.
     */
    private static ArrayList<LogEntry> collectDeviceInfo() {
        Context context = ContextUtils.getContext();
        ArrayList<LogEntry> entries = new ArrayList<>();
        entries.add(new LogEntry("上报时间", currentTimeString()));
        entries.add(new LogEntry("系统版本", "Android_" + Build.VERSION.RELEASE));
        entries.add(new LogEntry("设备机型", Build.BRAND + "_" + Build.MODEL));
        entries.add(new LogEntry("机器ID", NetworkConfig.deviceId));
        entries.add(new LogEntry("运营商", NetworkConfig.operator));
        entries.add(new LogEntry("当前联网类型", Network.getNetworkType(NetworkConfig.networkType)));
        entries.add(new LogEntry("是否是虚拟机", "" + NetworkConfig.isEmulator));
        entries.add(new LogEntry("前后台状态", ChatMessageFormatter.isAppInBackground() ? "后台" : "前台"));
        entries.add(new LogEntry("运行环境", "正式环境"));
        entries.add(new LogEntry("用户ID", "" + UserManager.getInstance().getUserId()));
        entries.add(new LogEntry("应用版本", AppUtils.getAppVersion(context)));
        entries.add(new LogEntry("应用包名", ContextUtils.getPackageName()));
        entries.add(new LogEntry("RAM 可用和总容量", ramInfo()));
        entries.add(new LogEntry("ROM 可用和总容量", romInfo()));
        entries.add(new LogEntry("SD 可用和总容量", sdInfo()));
        entries.add(new LogEntry("异常进程#线程", ChatMessageFormatter.getProcessName(context, android.os.Process.myPid()) + "#" + Thread.currentThread().getName()));
        return entries;
    }

    private static String currentTimeString() {
        // A fresh SimpleDateFormat is made per call, since that class keeps mutable state and is
        // not safe to share across threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date());
    }

    /**
     * Reports the system's available and total memory, each scaled by formatSize, with available
     * first and total second.
     */
    private static String ramInfo() {
        ActivityManager activityManager = (ActivityManager) ContextUtils.getContext().getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        assert activityManager != null;

        activityManager.getMemoryInfo(memoryInfo);
        String[] available = formatSize(memoryInfo.availMem);
        String[] total = formatSize(memoryInfo.totalMem);
        return available[0] + available[1] + "/" + total[0] + total[1];
    }

    private static String romInfo() {
        if (!InkePermission.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return "SD CARD 没有权限";
        } else {
            // Measures the data partition, where each size is a block count times the block size.
            // With 4,096-byte blocks and 1,000,000 available blocks, 4,096,000,000 bytes become
            // 4,096 MB.
            File dataDir = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDir.getPath());
            long blockSize = statFs.getBlockSizeLong();
            long blockCount = statFs.getBlockCountLong();
            long availableBlocks = statFs.getAvailableBlocksLong();
            String[] total = formatSize(blockCount * blockSize);
            String[] available = formatSize(availableBlocks * blockSize);
            return available[0] + available[1] + "/" + total[0] + total[1];
        }
    }

    private static String sdInfo() {
        // Returns a fixed label instead of figures when storage is not mounted or the
        // write-storage permission is missing.
        if (Environment.getExternalStorageState().equals("mounted")) {
            if (!InkePermission.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                return "SD CARD 没有权限";
            } else {
                File storageDir = Environment.getExternalStorageDirectory();
                StatFs statFs = new StatFs(storageDir.getPath());
                long blockSize = statFs.getBlockSizeLong();
                long blockCount = statFs.getBlockCountLong();
                long availableBlocks = statFs.getAvailableBlocksLong();
                String[] total = formatSize(blockCount * blockSize);
                String[] available = formatSize(availableBlocks * blockSize);
                return available[0] + available[1] + "/" + total[0] + total[1];
            }
        } else {
            return "SD CARD 已删除";
        }
    }

    // Scales a byte count to KB or MB (base 1000); returns the number and its unit.
    private static String[] formatSize(long size) {
        // Integer division truncates and there is no unit above MB: 1,999 bytes give 1 KB,
        // 5,000,000,000 bytes give 5,000 MB, and below 1,000 the unit is empty.
        String unit = "";
        if (size >= 1000L) {
            unit = "KB";
            size /= 1000L;
            if (size >= 1000L) {
                unit = "MB";
                size /= 1000L;
            }
        }

        // The DecimalFormat follows the default locale, so the thousands separator does too, for
        // example 5,000 in an English locale.
        DecimalFormat format = new DecimalFormat();
        format.setGroupingSize(3);
        String[] result = new String[]{format.format(size), unit};
        return result;
    }

    /**
     * Case 6 has no break, but it is the last case, so the switch still ends there.
     */
    private static String crashTypeName(int crashType) {
        String name = "";
        switch (crashType) {
            case 0:
                name = "Java crash";
                break;
            case 1:
                name = "Java caught exception";
                break;
            case 2:
                name = "Native crash";
                break;
            case 3:
                name = "Unity crash";
                break;
            case 4:
                name = "ANR";
                break;
            case 5:
                name = "Cocos JS error";
                break;
            case 6:
                name = "Cocos Lua error";
        }

        return name;
    }
}
