/*
 * Appends one timestamped line per call to a log file at the root of external storage, opening and
 * closing the file each time.
 */
package com.calvezo.omniverse.livetv.api.util.android;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileLog {
    private static final String FILE_NAME = "calvezo-livetv.log";

    /**
     * Synchronized so that lines from different threads do not interleave; any failure, such as
     * unavailable storage, is swallowed.
     */
    public static synchronized void write(String log) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), FILE_NAME);
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + log + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // logging must never break the caller
        }
    }
}
