package com.elmemex.base.util

import android.util.Log

/**
 * Thin wrapper over android.util.Log with a default tag; Java callers use LogUtils.INSTANCE.
 */
object LogUtils {
    private const val TAG = "LogUtils"

    fun e(msg: String?) = e(TAG, msg)
    fun e(tag: String?, msg: String?) {
        // A null msg is logged as "null", and a null tag falls back to TAG, instead of failing.
        Log.e(tag ?: TAG, msg.toString())
    }

    fun d(msg: String?) = d(TAG, msg)
    fun d(tag: String?, msg: String?) {
        Log.d(tag ?: TAG, msg.toString())
    }

    fun i(msg: String?) = i(TAG, msg)
    fun i(tag: String?, msg: String?) {
        Log.i(tag ?: TAG, msg.toString())
    }
}
