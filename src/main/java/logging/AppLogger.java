package logging;

import android.util.Log;

/**
 * SDK log output over android.util.Log. Debug lines are written only while debugEnabled is set;
 * the short names delegate to the long ones.
 */
public final class AppLogger {
    public static volatile boolean debugEnabled = false;

    private AppLogger() {
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        error(tag, message, throwable);
    }
}
