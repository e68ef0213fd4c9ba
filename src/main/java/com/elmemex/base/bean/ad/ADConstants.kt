package com.elmemex.base.bean.ad

/**
 * GroMore app id and ad-unit ids; placeholders, the real ids are account data.
 */
object ADConstants {
    /**
     * Passed as the app id when SplashActivity initialises the SDK.
     */
    const val kGroMoreAppKey = "YOUR_GROMORE_APP_ID"
    const val kGroMoreKaiPing = "YOUR_GROMORE_SPLASH_ID"
    const val kGroMoreBannerKey = "YOUR_GROMORE_BANNER_ID"
    const val kGroMoreChaPingKey = "YOUR_GROMORE_INTERSTITIAL_ID"
    const val kGroMoreJiLiKey = "YOUR_GROMORE_REWARD_VIDEO_ID"
    const val kGroMoreSeniorKey = "YOUR_GROMORE_NATIVE_ID"
    const val kGroMoreSeniorSmallSizeKey = "YOUR_GROMORE_NATIVE_SMALL_ID"
}
