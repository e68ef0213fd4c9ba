package com.elmemex.base.bean

/**
 * The login reply, {msg, data:{id, vip, vipexpiretime}}, stored verbatim under SP "userbean".
 * data is an object here, so a reply whose data is a string fails to parse (callers rely on that).
 */
class UserBean {
    var msg: String = ""
    /**
     * Defaults to an empty Data, so data is not null when the reply omits it.
     */
    var data: Data = Data()

    class Data {
        var id: Int = 0
        // > 0 is VIP, 13 is lifetime
        var vip: Int = 0
        // "yyyy-MM-dd HH:mm:ss"
        var vipexpiretime: String = ""
    }
}
