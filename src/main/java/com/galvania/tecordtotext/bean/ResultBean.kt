/*
 * Carries an operation outcome whose fields can be set only inside this module; isPasswordError
 * holds exactly when errorCode is 10.
 */
package com.galvania.tecordtotext.bean

class ResultBean {
    var isSuccess: Boolean = false // 是否成功
        internal set
    /**
     * The default -1 matches none of the constants below.
     */
    var errorCode: Int = -1 // 错误码 密码错误error=10
        internal set
    var msg: String = ""
        internal set
    var isComplete: Boolean = false // 是否处理完成
        internal set

    val isPasswordError: Boolean
        get() = errorCode == PASSWORD_ERROR

    companion object {
        const val SUCCESS: Int = 0
        const val PASSWORD_ERROR: Int = 10
        const val UNKNOWN_ERROR: Int = 90
    }
}
