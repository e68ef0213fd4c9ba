/*
 * Converts dp to pixels with the system display density.
 */
package com.elmemex.base.util;

import android.content.res.Resources;

public class DensityUtil {
    public static float dipTopx(float dp) {
        // The 0.5 rounds the cast result: 10dp at density 2.75 gives 28.
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

    public static int dipTopxAsInt(float dp) {
        return (int) dipTopx(dp);
    }
}
