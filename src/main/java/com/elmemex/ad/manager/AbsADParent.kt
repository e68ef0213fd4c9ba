package com.elmemex.ad.manager

import android.app.Activity
import android.widget.FrameLayout
import com.elmemex.base.bean.ad.AD

/**
 * One ad SDK's way of showing ads. GMManager fills in the host activity, the containers, the page
 * and whether the app came back from the background, then asks for a placement type.
 */
abstract class AbsADParent {
    var activity: Activity? = null
    var container: FrameLayout? = null
    var bannerContainer: FrameLayout? = null
    var page: String? = null
    /**
     * True when the ad is shown on return from the background rather than at a cold start.
     */
    var loading: Boolean = false

    abstract fun showAdView(type: AD.AdType)

    abstract fun destroy(type: AD.AdType)
}
