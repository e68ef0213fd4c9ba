package com.elmemex.base.bean.ad

class AD {
    /**
     * These are the placement kinds that AbsADParent.showAdView and destroy take.
     */
    enum class AdType { SPLASH, INSET, BANNER, NATIVE }

    /**
     * Entry names equal the source names the server sends in ad_origin.
     */
    enum class AdOrigin { gromore }
}
