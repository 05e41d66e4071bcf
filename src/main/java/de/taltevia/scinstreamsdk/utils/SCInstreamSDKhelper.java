package de.taltevia.scinstreamsdk.utils;

/**
 * Array and time code helpers.
 */
public final class SCInstreamSDKhelper {

    private SCInstreamSDKhelper() {
    }

    /** New array holding a then b; null counts as empty. */
    public static String[] mergeArrays(String[] a, String[] b) {
        if (a == null) a = new String[0];
        if (b == null) b = new String[0];
        // Elements of a come first, then those of b; duplicates are kept.
        String[] merged = new String[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }

    /** "HH:MM:SS", "MM:SS" or "SS" (a ".mmm" fraction is ignored) to seconds; 0 if malformed. */
    public static int HHMMSStoSec(String timeCode) {
        if (timeCode == null) return 0;
        String t = timeCode.trim();
        int dot = t.indexOf('.');
        if (dot >= 0) t = t.substring(0, dot);
        // Only the first part may exceed two digits. Later parts are not limited to 59: "1:75"
        // gives 135.
        if (!t.matches("\\d{1,6}(:\\d{1,2}){0,2}")) return 0;
        int seconds = 0;
        for (String part : t.split(":")) {
            // Each part shifts the total one base-60 place: "01:02:03" gives (1*60 + 2)*60 + 3 =
            // 3723.
            seconds = seconds * 60 + Integer.parseInt(part);
        }
        return seconds;
    }
}
