/*
 * Reads package details through the package manager: a manifest meta-data value as text, the app's
 * label, and whether a package is installed. Meta-data and install lookups turn a not-found
 * package into "" or false instead of throwing.
 */
package com.elmemex.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageUtils {
    /**
     * The meta-data value under key as a string, or "" when absent.
     */
    public static String getAppMetaData(Context ctx, String key) {
        try {
            ApplicationInfo info = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Checking both the bundle and the entry sends apps without meta-data and missing keys
            // to "". String.valueOf also gives text for integer or boolean values.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppName(Context ctx) {
        return String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
    }

    public static boolean isAppExist(Context ctx, String packageName) {
        try {
            // Flag 0 asks for no extra details; only whether the lookup throws matters.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
