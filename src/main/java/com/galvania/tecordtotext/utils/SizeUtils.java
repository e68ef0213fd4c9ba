package com.galvania.tecordtotext.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class SizeUtils {
    /**
     * A byte count as a readable size, e.g. 1536 gives "1.50KB".
     */
    public static String getDataSize(long size) {
        // Below 1024 there is no fraction: 1023 gives "1023B".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Formats d with the given limits on integer and fraction digits, without grouping, e.g.
     * numFormat(138.0, 1, 3, 1, 1) gives "138.0".
     */
    public static String numFormat(double d, int minInt, int maxInt, int minFra, int maxFra) {
        // Locale.US keeps "." as the decimal point whatever the device locale.
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setGroupingUsed(false);
        format.setMinimumIntegerDigits(minInt);
        // maxInt drops high digits instead of rounding: maxInt 2 turns 138.0 into "38.0".
        format.setMaximumIntegerDigits(maxInt);
        format.setMinimumFractionDigits(minFra);
        format.setMaximumFractionDigits(maxFra);
        return format.format(d);
    }
}
