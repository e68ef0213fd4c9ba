/* Stand-in for the Umeng analytics SDK (com.umeng.analytics): events and page visits are only written to Logcat. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + (context == null ? null : context.getClass().getSimpleName()));
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + (context == null ? null : context.getClass().getSimpleName()));
    }
}
