package com.elmemex.base.bean.ad

/**
 * One ad source of a placement and its weight (0-100).
 */
class OriginBean {
    var origin: AD.AdOrigin = AD.AdOrigin.gromore
    /**
     * The name is kept as spelled because Gson matches it to the JSON key.
     */
    var precent: Int = 0
}
