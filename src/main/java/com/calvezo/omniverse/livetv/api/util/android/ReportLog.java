/*
 * Appends each log line, prefixed with the local time of day, to one custom-data entry of the ACRA
 * error reporter, so crash reports carry the recent log. Entries are separated by CRLF. Nothing is
 * stored when the text is null or empty or when no reporter is returned.
 */
package com.calvezo.omniverse.livetv.api.util.android;

import java.util.Calendar;

import org.acra.ACRA;
import org.acra.ErrorReporter;

/**
 * This class is the writer of bug report
 *
 */
public class ReportLog {
    private static final String REPORT_KEY = "Log";

    /**
     * Collect log to report if ACRA available
     *
     * @param text The text to log
     */
    public static void collect(String text) {
        if(text != null && text.length() > 0) {
            StringBuffer strTimeBuf = new StringBuffer();
            strTimeBuf.append(getCurrentTime());
            strTimeBuf.append(": ");
            strTimeBuf.append(text);
            String s = strTimeBuf.toString();
            ErrorReporter reporter = ACRA.getErrorReporter();
            if(reporter != null) {
                // With "10:00:00.000: a" already stored, logging "b" stores the old entry, then a
                // CRLF, then the new timestamped "b" entry.
                String data = reporter.getCustomData(REPORT_KEY);

                if(data != null && data.length() > 0) {
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append(data);
                    strBuf.append("\r\n");
                    strBuf.append(s);
                    s = strBuf.toString();
                }

                reporter.putCustomData(REPORT_KEY, s);
            }
        }
    }

    private static String getCurrentTime() {
        Calendar c = Calendar.getInstance();

        int Hours = c.get(Calendar.HOUR_OF_DAY);
        int Minutes = c.get(Calendar.MINUTE);
        int Seconds = c.get(Calendar.SECOND);
        int Milliseconds = c.get(Calendar.MILLISECOND);

        // Zero-padded 24-hour time of day with no date; 9 h 5 min 3 s 42 ms gives "09:05:03.042".
        return String.format("%02d:%02d:%02d.%03d", Hours, Minutes, Seconds, Milliseconds);
    }
}
