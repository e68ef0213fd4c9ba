package com.elmemex.base

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.elmemex.base.baseclass.ForegroundObserver

/**
 * Application base of the library: publishes the application and a main-looper handler, and
 * watches foreground/background changes. It does not touch SPUtil, which the subclass
 * initialises after super.onCreate().
 */
open class BaseApplication : Application() {
    companion object {
        lateinit var mApplication: Application
        lateinit var application: Application
        /**
         * The handler is created on first use and is bound to the main looper, whichever thread
         * asks first.
         */
        val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    }

    override fun onCreate() {
        super.onCreate()
        mApplication = this
        application = this
        // Registered once per process, so the observer's counter covers every activity of the app.
        registerActivityLifecycleCallbacks(ForegroundObserver())
    }
}
