package com.galvania.tecordtotext.utils

import com.elmemex.base.bean.UserBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.MD5Utlis
import com.elmemex.base.util.SPUtil
import java.util.TreeMap

/**
 * Silent re-login at start-up: the same requests VipActivity sends after a payment, without UI.
 * A reply with msg "OK" replaces the stored "userbean" (and so the VIP state); anything else
 * leaves it as it was. Does nothing when no user is logged in.
 */
object LoginUtils {

    fun otherLogin() {
        val openid: String = SPUtil.getInstance().getString("openid", "")
        // Runs only when "islogin" is set and an openid is stored.
        if (!SPUtil.getInstance().getBoolean("islogin") || openid.isEmpty()) return
        val map: MutableMap<String, String> = TreeMap()
        map["openId"] = openid
        map["type"] = SPUtil.getInstance().getString("logintype", "")
        HttpUtils.getData(map, "passport.loginThird", storeUser(true))
    }

    fun loginByMobile() {
        val mobile: String = SPUtil.getInstance().getString("username", "")
        val pwd: String = SPUtil.getInstance().getString("userpwd", "")
        if (!SPUtil.getInstance().getBoolean("islogin") || mobile.isEmpty() || pwd.isEmpty()) return
        val map: MutableMap<String, String> = TreeMap()
        map["mobile"] = mobile
        // The server gets MD5Utlis.md5 of the stored "userpwd", not the stored value itself.
        map["password"] = MD5Utlis.md5(pwd)
        HttpUtils.getData(map, "passport.loginMobile", storeUser(false))
    }

    private fun storeUser(byThird: Boolean) = object : HttpUtils.RequestCallback {
        override fun onSuccess(response: String) {
            // A reply that cannot be parsed counts as msg "" and so leaves the stored user
            // untouched.
            val msg = try {
                GsonUtils.parseObject(response, UserBean::class.java).msg
            } catch (e: Exception) {
                ""
            }
            if (msg == "OK") {
                SPUtil.getInstance().putString("userbean", response)
                // Only ever set to true here; this code never clears it.
                if (byThird) SPUtil.getInstance().putBoolean("isloginbythird", true)
            }
        }

        // Failures are ignored and the stored user stays as it was.
        override fun onFailure(msg: String?, e: Exception?) {
        }
    }
}
