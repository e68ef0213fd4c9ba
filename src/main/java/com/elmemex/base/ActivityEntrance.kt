package com.elmemex.base

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Lets library code start app activities it does not import; the app registers each class at
 * start-up.
 */
enum class ActivityEntrance {
    HomeActivity, SplashActivityAD, SplashActivity;

    /**
     * This is null until setCls is called. Enum entries live for the whole process, so a
     * registration holds until it ends.
     */
    private var cls: Class<*>? = null

    fun setCls(cls: Class<*>) {
        this.cls = cls
    }

    fun getCls(): Class<*>? = cls

    /**
     * Starts the registered activity; returns false when nothing is registered.
     */
    fun start(context: Context): Boolean {
        val c = cls ?: return false
        val intent = Intent(context, c)
        // A context that is not an activity has no task, and starting an activity from it requires
        // NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }
}
