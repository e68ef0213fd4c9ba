package com.elmemex.base.bean.ad

/**
 * Reply of AdService.getADConfig: {code, msg, data: AdPage}.
 */
class AdsConfig {
    var code: Int = 0
    var msg: String? = null
    /**
     * This is null when the reply has no data. saveConfig then keeps the stored configs.
     */
    var data: AdPage? = null
}
