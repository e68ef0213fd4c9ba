package com.elmemex.base.bean.ad

/**
 * One placement's switch and timing: ad_origin lists sources joined by "_", times is in seconds
 * (or a click count for interstitials), change_times is the banner rotation in seconds.
 */
class StatusBean {
    var ad_origin: String = ""
    /**
     * This is false when the key is missing, so an absent placement stays off.
     */
    var status: Boolean = false
    var times: Long = 0
    var change_times: Int = 0
}
