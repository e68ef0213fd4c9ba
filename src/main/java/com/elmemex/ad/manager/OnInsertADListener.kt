package com.elmemex.ad.manager

/**
 * Pages that show an interstitial every N taps report each tap here.
 */
interface OnInsertADListener {
    /**
     * This is called on every tap, not only on taps that show an ad.
     */
    fun clickNextPage(showNative: Boolean)
}
