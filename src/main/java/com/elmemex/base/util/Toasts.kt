package com.elmemex.base.util

import android.content.Context
import android.widget.Toast
import com.elmemex.base.BaseApplication

/**
 * Short toast on the given context.
 */
fun toast(context: Context, msg: String) {
    // Unlike ToastUtil, this does not switch threads. It must be called on a thread with a looper,
    // normally the main thread.
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Short toast on the application context (usable from activities and fragments alike).
 */
fun toast(msg: String) {
    toast(BaseApplication.application, msg)
}
