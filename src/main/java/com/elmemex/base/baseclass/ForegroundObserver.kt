package com.elmemex.base.baseclass

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.elmemex.base.ActivityEntrance
import com.elmemex.base.BaseConstant
import com.elmemex.base.util.NetworkUtils
import com.elmemex.base.util.SPUtil

/**
 * Counts started activities. When the app comes back from the background (0 -> 1) it opens the
 * warm-start splash ad (ActivityEntrance.SplashActivityAD) if ads are on, the splash config
 * allows it ("ad_splash_status", at least "ad_spread_period" seconds in the background), the
 * network is up, and neither flag below asks to skip; a flag that causes a skip is reset.
 */
class ForegroundObserver : Application.ActivityLifecycleCallbacks {
    companion object {
        /** Set before leaving the app for a picker/share/permission screen: no ad on return. */
        @JvmField
        var hideAd = false

        /** Set to false before a third-party login: no ad on return. */
        @JvmField
        var isShowAd = true
    }

    /**
     * Started activities not yet stopped; 1 means the app has just come to the foreground.
     */
    private var started = 0
    /**
     * Time in ms when the app went to the background. It stays 0 until that first happens.
     */
    private var backgroundSince = 0L
    private var changingConfig = false

    override fun onActivityStarted(activity: Activity) {
        started++
        if (started != 1) return
        BaseConstant.isForeground = true
        // A rotation stops and restarts the activity without leaving the app.
        if (changingConfig) {
            changingConfig = false
            return
        }
        // 0 at the first start of the process: a cold start, not a return from the background.
        if (backgroundSince == 0L) return
        val away = System.currentTimeMillis() - backgroundSince
        if (hideAd || !isShowAd) {
            hideAd = false
            isShowAd = true
            return
        }
        // With no warm-start splash registered, no ad is shown.
        val target = ActivityEntrance.SplashActivityAD.getCls() ?: return
        // No ad is shown over a splash screen, whether the cold-start splash or the warm one
        // itself.
        if (activity.javaClass == target || activity.javaClass == ActivityEntrance.SplashActivity.getCls()) return
        val sp = SPUtil.getInstance()
        if (BaseConstant.adSwitch && sp.getBoolean("ad_splash_status")
            && away >= sp.getLong("ad_spread_period") * 1000
            && NetworkUtils.isConnected(activity.applicationContext)
        ) {
            ActivityEntrance.SplashActivityAD.start(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        started--
        if (started > 0) return
        // Clamps the count at 0 should a stop arrive without its start.
        started = 0
        // A rotation is not a trip to the background, so isForeground and backgroundSince stay as
        // they are.
        if (activity.isChangingConfigurations) {
            changingConfig = true
            return
        }
        BaseConstant.isForeground = false
        backgroundSince = System.currentTimeMillis()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
