/*
 * Reads display metrics from the given context's resources: an unrounded dp-to-pixel value and the
 * screen width in pixels.
 */
package com.elmemex.base.util;

import android.content.Context;

public class DeviceUtils {
    public static float dp2pxF(Context ctx, float dp) {
        return dp * ctx.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }
}
