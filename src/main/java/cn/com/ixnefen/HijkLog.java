/*
 * Static logging helpers that send a message with a numeric severity to one native method. Each
 * shortcut passes a fixed Level's number, while log takes any Level.
 */
package cn.com.ixnefen;

public class HijkLog {
    public enum Level {
        TRACE(0),
        DEBUG(1),
        INFO(2),
        WARNING(3),
        ERROR(4),
        FATAL(5),
        SILENT(6),
        PSLOG(7),
        pINFO(12),
        pERROR(14),
        pFATAL(15),
        pSILENT(16),
        ;

        /**
         * The native side receives this number, not the ordinal, so the gap between 7 and 12
         * reaches native code unchanged.
         */
        private int level;
        Level(int level) {
            this.level = level;
        }
    };

    public static void info(String msg) {
        native_hijk_log(Level.INFO.level, msg);
    }

    public static void pInfo(String msg) {
        native_hijk_log(Level.pINFO.level, msg);
    }

    public static void warning(String msg) {
        native_hijk_log(Level.WARNING.level, msg);
    }

    public static void error(String msg) {
        native_hijk_log(Level.ERROR.level, msg);
    }

    public static void log(Level level, String msg) {
        native_hijk_log(level.level, msg);
    }

    /**
     * A native library binding this method must be loaded before any call, or the JVM throws
     * UnsatisfiedLinkError.
     */
    private static native void native_hijk_log(int level, String msg);
}
