package com.elmemex.base.bean.ad

/**
 * One page's ad configuration, stored as JSON in SP under the page name.
 */
class TypeBean {
    /**
     * Each field is null when its placement is absent from the page's JSON.
     */
    var spread_screen: StatusBean? = null
    var banner_screen: StatusBean? = null
    var insert_screen: StatusBean? = null
    var native_advertising: StatusBean? = null
}
