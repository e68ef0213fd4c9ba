package com.elmemex.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * The current time without spaces or colons, so it can go into file names (ffmpeg commands are
     * split on spaces).
     */
    public static String getStringDate() {
        // SimpleDateFormat is not thread-safe, so each call builds its own. The result is always
        // 14 digits.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * A "saved at" label such as 03-15 14:05.
     */
    public static String timeToMMddHHmm(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * The argument is in milliseconds; the result is a clock such as 00:01:23.
     */
    public static String millisToHHmmss(int ms) {
        return millisToHHmmss((long) ms);
    }

    public static String millisToHHmmss(long ms) {
        // Negative input is clamped to 0, and the remainder under one second is dropped. For
        // example, 83000 ms gives 83 s.
        long seconds = Math.max(ms, 0) / 1000;
        // Hours do not wrap at 24: 90000000 ms gives 25:00:00.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
