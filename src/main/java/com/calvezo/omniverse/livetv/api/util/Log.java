/*
 * Sends log text to the Android debug log and to the ACRA report buffer through ReportLog. When
 * the API's debug and device flags are both set, it also writes the text to a file through
 * FileLog.
 */
package com.calvezo.omniverse.livetv.api.util;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.android.FileLog;
import com.calvezo.omniverse.livetv.api.util.android.ReportLog;

/**
 * This class is a handler for logging infrastructure
 *
 */
public class Log {
    /**
     * Joins tag and message as "tag: message"; a null tag or message drops the entry.
     */
    public static void d(String tag, String log) {
        if(tag != null && log != null) {
            d(tag + ": " + log);
        }
    }

    /**
     * Warnings take the same debug path as d.
     */
    public static void w(String tag, String log) {
        if(tag != null && log != null) {
            d(tag + ": " + log);
        }
    }

    public static void w(String tag, String log, Throwable tr) {
        if(tag != null && log != null) {
            d(tag + ": " + log);
        }
   }

    public static void d(String log) {
        if(log != null) {
            android.util.Log.d("debug", log);

            // A failure while collecting for the crash report is swallowed so that it cannot stop
            // the logging.
            try {
                ReportLog.collect(log);
            }
            catch(Exception e) {
                // do nothing
            }

            if (API.isAndroidDebug && API.isAndroidDevice) {
                FileLog.write(log);
            }
        }
    }

    public static void printStack() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        if (stack.length > 0) {
            for (StackTraceElement item : stack) {
                d(item.toString());
            }
        }
    }

    /**
     * Writes to the file without checking the debug or device flags.
     */
    public static void fileLog(String log) {
        if(log != null) {
            android.util.Log.d("fileLog", log);
            FileLog.write(log);
        }
    }
}
