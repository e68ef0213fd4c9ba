/*
 * Holds ad page settings: nullable start_page and exit_page entries, plus an Advertisement_ block
 * whose key strings each default to the matching ADConstants value.
 */
package com.elmemex.base.bean.ad

class AdPage {
    
    var start_page: TypeBean? = null
    var exit_page: TypeBean? = null
    var Advertisement: Advertisement_? = null
    
    class Advertisement_ {
        /**
         * A key that is never assigned after normal construction keeps its ADConstants default
         * instead of being null.
         */
        var kGroMoreAppKey: String = ADConstants.kGroMoreAppKey
        var kGroMoreKaiPing: String = ADConstants.kGroMoreKaiPing
        var kGroMoreBannerKey: String = ADConstants.kGroMoreBannerKey
        var kGroMoreChaPingKey: String = ADConstants.kGroMoreChaPingKey
        var kGroMoreJiLiKey: String = ADConstants.kGroMoreJiLiKey
        var kGroMoreSeniorKey: String = ADConstants.kGroMoreSeniorKey
        var kGroMoreSeniorSmallSizeKey: String = ADConstants.kGroMoreSeniorSmallSizeKey
        
    }
}
