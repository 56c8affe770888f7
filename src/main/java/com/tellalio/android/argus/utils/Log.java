package com.tellalio.android.argus.utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's logger: every message goes to android.util.Log and to each registered {@link Logger}
 * (file, Crashlytics, ...), when its level is at or above the current minimum level.
 * Levels are the android.util.Log priorities: 2 verbose, 3 debug, 4 info, 5 warn, 6 error, 7 assert.
 */
public final class Log {

    public static final byte VERBOSE = 2;
    public static final byte DEBUG = 3;
    public static final byte INFO = 4;
    public static final byte WARN = 5;
    public static final byte ERROR = 6;
    public static final byte ASSERT = 7;

    private static final String DEFAULT_TAG = "Argus";

    /** A sink for log lines. */
    public interface Logger {
        void log(byte level, String tag, String message, Throwable cause);
    }

    private static final CopyOnWriteArrayList<Logger> sLoggers = new CopyOnWriteArrayList<>();
    private static final byte sMinLevel = VERBOSE;
    private static final byte sMinStackTraceLevel = WARN;

    private Log() {
    }

    /** Registers a sink (e.g. the file or Crashlytics logger) for every following line. */
    public static void addLogger(Logger logger) {
        if (logger != null && !sLoggers.contains(logger)) {
            sLoggers.add(logger);
        }
    }

    /** True when messages of this level are written. */
    public static boolean isLevelLoggable(byte level) {
        return level >= sMinLevel;
    }

    /** True when the exceptions of messages of this level are recorded with their stack traces. */
    public static boolean isStackTraceLoggable(byte level) {
        return level >= sMinStackTraceLevel;
    }

    private static void write(byte level, String tag, String message, Throwable cause) {
        if (!isLevelLoggable(level)) {
            return;
        }
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        if (message == null) {
            message = cause != null ? String.valueOf(cause.getMessage()) : "";
        }
        try {
            String text = cause != null ? message + '\n' + android.util.Log.getStackTraceString(cause) : message;
            android.util.Log.println(level, tag, text);
        } catch (RuntimeException ignored) {
            // android.util.Log is not available (plain JVM): the registered loggers still get it
        }
        for (Logger logger : sLoggers) {
            try {
                logger.log(level, tag, message, cause);
            } catch (RuntimeException ignored) {
                // a failing sink must not break the caller
            }
        }
    }

    // verbose
    public static void v(String message) { write(VERBOSE, null, message, null); }
    public static void v(Throwable cause) { write(VERBOSE, null, null, cause); }
    public static void v(String tag, String message) { write(VERBOSE, tag, message, null); }
    public static void v(String tag, Throwable cause) { write(VERBOSE, tag, null, cause); }
    public static void v(String tag, String message, Throwable cause) { write(VERBOSE, tag, message, cause); }

    // debug
    public static void d(String message) { write(DEBUG, null, message, null); }
    public static void d(Throwable cause) { write(DEBUG, null, null, cause); }
    public static void d(String tag, String message) { write(DEBUG, tag, message, null); }
    public static void d(String tag, Throwable cause) { write(DEBUG, tag, null, cause); }
    public static void d(String tag, String message, Throwable cause) { write(DEBUG, tag, message, cause); }

    // info
    public static void i(String message) { write(INFO, null, message, null); }
    public static void i(Throwable cause) { write(INFO, null, null, cause); }
    public static void i(String tag, String message) { write(INFO, tag, message, null); }
    public static void i(String tag, Throwable cause) { write(INFO, tag, null, cause); }
    public static void i(String tag, String message, Throwable cause) { write(INFO, tag, message, cause); }

    // warn
    public static void w(String message) { write(WARN, null, message, null); }
    public static void w(Throwable cause) { write(WARN, null, null, cause); }
    public static void w(String tag, String message) { write(WARN, tag, message, null); }
    public static void w(String tag, Throwable cause) { write(WARN, tag, null, cause); }
    public static void w(String tag, String message, Throwable cause) { write(WARN, tag, message, cause); }

    // error
    public static void e(String message) { write(ERROR, null, message, null); }
    public static void e(Throwable cause) { write(ERROR, null, null, cause); }
    public static void e(String tag, String message) { write(ERROR, tag, message, null); }
    public static void e(String tag, Throwable cause) { write(ERROR, tag, null, cause); }
    public static void e(String tag, String message, Throwable cause) { write(ERROR, tag, message, cause); }

    // what a terrible failure
    public static void wtf(String message) { write(ASSERT, null, message, null); }
    public static void wtf(Throwable cause) { write(ASSERT, null, null, cause); }
    public static void wtf(String tag, String message) { write(ASSERT, tag, message, null); }
    public static void wtf(String tag, Throwable cause) { write(ASSERT, tag, null, cause); }
    public static void wtf(String tag, String message, Throwable cause) { write(ASSERT, tag, message, cause); }
}
