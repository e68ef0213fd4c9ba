package com.galvania.tecordtotext.bean

/**
 * A server reply whose data is a plain value, e.g. {"ret":200,"msg":"OK","data":"1"}.
 */
class DataBean {
    var ret: Int = 0
    var msg: String = ""
    /**
     * Stays null when the reply carries no data.
     */
    var data: String? = null
}
