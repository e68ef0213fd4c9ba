/*
 * Builds the account screen: initView wires a click handler to each row, and onResume refreshes
 * the name, the tip text and the visibility of the VIP and logout rows from the "islogin" flag and
 * the "userbean" JSON kept in SPUtil. Logging out and unregistering both start from a confirmation
 * dialog. On success both call cleanData to reset the stored login keys and then set the labels
 * back to the logged-out text. Unregistering also sends the stored user id in a
 * "passport.unregister" request and clears data only when the reply's msg is "OK". Every view
 * change made inside the network callbacks is wrapped in runOnUiThread.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.BaseConstant
import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.bean.UserBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.bean.DataBean
import com.galvania.tecordtotext.ui.dialog.DialogDeleteUser
import com.galvania.tecordtotext.ui.dialog.DialogExitLogin
import com.galvania.tecordtotext.utils.HttpUtils
import com.galvania.tecordtotext.utils.OtherUtils
import kotlinx.android.synthetic.main.activity_my.*
import java.util.TreeMap

class MyActivity : BaseActivity() {
    /**
     * Channels whose name is in this list get the online-service label and web page, and all other
     * channels get the e-mail copy. Both the label in initView and the email click compare
     * BaseConstant.channel against this list.
     */
    private val list = listOf("_vivo")
    override fun getLayoutId(): Int = R.layout.activity_my

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        if (list.contains(BaseConstant.channel)) {
            tv_email.text = "在线客服"
        }
        // When logged out this opens LoginActivity. When logged in it opens the same logout
        // confirmation as the loginOut row.
        userInfo.setOnClickListener {
            if (!SPUtil.getInstance().getBoolean("islogin", false)) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                exitLogin()
            }
        }
        vipRootView.setOnClickListener {
            startActivity(Intent(this, VipActivity::class.java))
        }
        delete_user.setOnClickListener {
            // Unregistering needs the "islogin" flag; without it only a toast is shown and no
            // dialog opens.
            if (SPUtil.getInstance().getBoolean("islogin")) deleteUser() else ToastUtil.showCenterToast("未登录")
        }
        email.setOnClickListener {
            if (list.contains(BaseConstant.channel)) {
                // On listed channels the web service page opens only for logged-in users, and
                // anyone else just gets a toast.
                if (SPUtil.getInstance().getBoolean("islogin")) {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra(
                            "url_key",
                            "https://YOUR_TENANT_ID.kefu.easemob.com/webim/im.html?configId=YOUR_CONFIG_ID"
                    )
                    startActivity(intent)
                } else {
                    ToastUtil.showToast("请先登录")
                }
            } else {
                // Other channels: copy the support e-mail address to the clipboard
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("text", "support@mail.example")
                cmb.setPrimaryClip(clipData)
                if (cmb.hasPrimaryClip()) {
                    cmb.primaryClip?.getItemAt(0)?.text
                }
                ToastUtil.showCenterToast("复制邮箱成功")
            }
        }
        feedback.setOnClickListener {
            val intent = Intent(this, FeedBackActivity::class.java)
            startActivity(intent)
        }
        complaint.setOnClickListener {
            startActivity(Intent(this, ComplaintActivity::class.java))
        }
        about.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
        yhxy.setOnClickListener {
            val intent = Intent(this, AgreementContentActivity::class.java)
            intent.putExtra("agreement_flag", "fuwu")
            startActivity(intent)
        }
        yszc.setOnClickListener {
            val intent = Intent(this, AgreementContentActivity::class.java)
            intent.putExtra("agreement_flag", "yingsi")
            startActivity(intent)
        }
        loginOut.setOnClickListener {
            exitLogin()
        }
    }

    override fun onResume() {
        super.onResume()
        // There are three branches. A stored login with a null "userbean", for example "islogin"
        // true but nothing stored, falls to the last branch and shows the same logged-out prompt
        // as the first.
        if (!SPUtil.getInstance().getBoolean("islogin", false)) {
            tv_user_name.text = "立即登录"
            tv_me_tip.text = "登录后享受更多服务"
            visible(vipRootView)
            gone(loginOut)
        } else if (SPUtil.getInstance().getString("userbean") != null) {
            // After cleanData "userbean" is an empty string, not null, so this parse runs on "" if
            // "islogin" is true again without a new user being stored.
            val userbean = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean::class.java)
            // The label is "用户" followed by the id of the parsed user's data object.
            tv_user_name.text = "用户${userbean.data.id}"
            visible(loginOut)
            // A VIP sees their expiry time and no purchase row, while a logged-in non-VIP sees the
            // purchase row again.
            if (OtherUtils.isVip()) {
                tv_me_tip.text = "VIP到期时间：${OtherUtils.vipTime()}"
                gone(vipRootView)
            } else {
                tv_me_tip.text = "开通VIP后享受更多服务"
                visible(vipRootView)
            }
        } else {
            tv_user_name.text = "立即登录"
            tv_me_tip.text = "登录后享受更多服务"
            visible(vipRootView)
            gone(loginOut)
        }
    }

    private fun exitLogin() {
        val exitDialog = DialogExitLogin()
        exitDialog.show(supportFragmentManager, null)
        exitDialog.setLoginListener(object : DialogExitLogin.DialogExitLoginListener {
            override fun yes() {
                cleanData()
                exitDialog.dismiss()
                ToastUtil.showCenterToast("退出成功")
                tv_user_name.text = "立即登录"
                tv_me_tip.text = "登录后享受更多服务"
                visible(vipRootView)
            }

            override fun no() {
                exitDialog.dismiss()
            }
        })
    }

    private fun deleteUser() {
        val dialog = DialogDeleteUser()
        dialog.show(supportFragmentManager, "注销")
        dialog.setZhuXiaoListener(object : DialogDeleteUser.DialogDeleteUserListener {
            override fun yes() {
                // If "userbean" cannot be read or parsed, userId becomes "". The unregister
                // request is still sent with that empty id.
                val userId = try {
                    "${GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean::class.java).data.id}"
                } catch (e: Exception) {
                    ""
                }
                val map = TreeMap<String, String>()
                map["id"] = userId
                // The loading dialog is shown before the request, and each of the three outcomes
                // (OK, rejected or unparsable reply, connection failure) dismisses it.
                loadingDialog.setTitleText("注销中...")
                loadingDialog.show()
                HttpUtils.getData(map, "passport.unregister", object : HttpUtils.RequestCallback {
                    override fun onSuccess(response: String) {
                        try {
                            val dataBean = GsonUtils.parseObject(response, DataBean::class.java)
                            // Any msg other than "OK", like a parse exception, shows the failure
                            // message.
                            if (dataBean.msg == "OK") {
                                // Preferences are cleared inside the callback before switching
                                // threads, and only the label and toast updates run on the UI
                                // thread.
                                cleanData()
                                runOnUiThread {
                                    loadingDialog.dismiss()
                                    tv_user_name.text = "立即登录"
                                    tv_me_tip.text = "登录后享受更多服务"
                                    visible(vipRootView)
                                    ToastUtil.showCenterToast("注销成功")
                                }
                            } else {
                                // A reply that parses but carries any msg other than "OK" leaves
                                // all stored login data untouched.
                                runOnUiThread {
                                    loadingDialog.dismiss()
                                    ToastUtil.showCenterToast("注销失败")
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            runOnUiThread {
                                loadingDialog.dismiss()
                                ToastUtil.showCenterToast("注销失败")
                            }
                        }
                    }

                    // A connection failure shows a different toast from a server-side rejection,
                    // and the stored login data stays as it was.
                    override fun onFailure(msg: String?, e: Exception?) {
                        runOnUiThread {
                            loadingDialog.dismiss()
                            ToastUtil.showCenterToast("连接服务器出错")
                        }
                    }
                })
                // The confirmation dialog closes as soon as the request is sent, before any reply
                // arrives. From then on the loading dialog is the only progress indicator.
                dialog.dismiss()
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    /**
     * Resets six boolean keys to false and six string keys to "". These are the login flag, the
     * remember and third-party login flags, the VIP flag, and the stored credentials and user
     * JSON. The chained calls rely on each put returning the SPUtil instance.
     */
    private fun cleanData() {
        SPUtil.getInstance()
                .putBoolean("islogin", false)
                .putBoolean("iscode", false)
                .putBoolean("isrememberpwd", false)
                .putBoolean("isrememberuser", false)
                .putBoolean("isloginbythird", false)
                .putBoolean("isvip", false)
                .putString("openid", "")
                .putString("logintype", "")
                .putString("userbean", "")
                .putString("username", "")
                .putString("userpwd", "")
                .putString("othername", "")
    }
}
