/*
 * Wraps one private preferences file behind a process-wide instance that init builds from the
 * application context, so it holds no activity. Each put commits its own edit with apply and
 * returns the same instance, so writes chain as putString(a, x).putInt(b, 1). apply updates the
 * in-memory values at once, so a read straight after a put sees the new value.
 */
package com.elmemex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's single key/value store over one SharedPreferences file. AppApplication calls init
 * after BaseApplication.onCreate; a missing string reads as "", a missing number as 0 and a
 * missing boolean as false.
 */
public class SPUtil {
    private static final String FILE_NAME = "sp_util";
    private static SPUtil instance;
    private final SharedPreferences sp;

    private SPUtil(Context context) {
        sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // A second init replaces the instance but opens the same file, so stored values stay.
        instance = new SPUtil(context.getApplicationContext());
    }

    public static SPUtil getInstance() {
        // Reading before init fails here with a clear message rather than as a null pointer later.
        if (instance == null) {
            throw new IllegalStateException("SPUtil.init(context) has not been called");
        }
        return instance;
    }

    public SPUtil putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
        return this;
    }

    public SPUtil putString(String key, String value) {
        sp.edit().putString(key, value).apply();
        return this;
    }

    public SPUtil putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
        return this;
    }

    public SPUtil putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
        return this;
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        String value = sp.getString(key, def);
        // Even a caller passing null as the default gets "" back, so this getter never returns
        // null.
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        return sp.getLong(key, 0L);
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }
}
