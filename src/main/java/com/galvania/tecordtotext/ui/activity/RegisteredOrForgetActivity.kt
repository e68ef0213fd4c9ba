/*
 * Drives the phone-number registration and password-reset screen, using one layout whose labels
 * switch on the type extra read in initView. Both flows run the same chain: codeBtn requests an
 * SMS code through getRegisterCode and starts the TimeCount countdown, and registerBtn validates
 * the form and calls checkCode. Only when the server answers msg "OK" does checkCode hand off to
 * registerByPhone or findPwd. Each request goes through HttpUtils.getData with a TreeMap of
 * parameters, and its callbacks parse the reply into DataBean, post UI updates with runOnUiThread
 * and dismiss the shared loadingDialog.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.BaseApplication
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.MD5Utlis
import com.elmemex.base.util.PackageUtils
import com.elmemex.base.util.RegularUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.elmemex.base.util.toast
import com.umeng.analytics.MobclickAgent
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.bean.DataBean
import com.galvania.tecordtotext.utils.HttpUtils
import kotlinx.android.synthetic.main.activity_registered_or_forget.*
import java.util.TreeMap

/**
 * 忘记密码、注册页面
 */
class RegisteredOrForgetActivity : BaseActivity(), TextWatcher {

    /**
     * Intent contract: callers put TYPE_REGISTERED or TYPE_FORGET under TYPE_KEY. Any other value,
     * or no value at all, gives the forget-password layout and flow.
     */
    companion object {
        val TYPE_KEY = "type"
        val TYPE_REGISTERED = "registered"
        val TYPE_FORGET = "forget"
    }

    /**
     * Mode for this screen, set once in initView and compared with TYPE_REGISTERED in every click
     * handler and callback. getStringExtra returns null when the extra is missing, and Kotlin's
     * toString on null yields the text "null", so a missing extra becomes "null" and selects the
     * forget-password branch.
     */
    var type: String = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_registered_or_forget
    }

    override fun initView() {

        mImmersionBar.statusBarColor(R.color.white).statusBarDarkFont(true).init()

        //注册、忘记密码
        type = intent.getStringExtra(TYPE_KEY).toString()
        // Only register mode enforces the smooth_check_box tick in the registerBtn handler. The
        // forget branch relabels the password field and the button for setting a new password.
        if (type == TYPE_REGISTERED) {
            title_text.text = "用户注册"
            etUserName.hint = "手机号"
            etUserCode.hint = "验证码"
            etUserPwd.hint = "密码"
            registerBtn.text = "立即注册"
            visible(ll)
        } else {
            title_text.text = "忘记密码"
            etUserName.hint = "手机号"
            etUserCode.hint = "验证码"
            etUserPwd.hint = "设置新密码"
            registerBtn.text = "设置新密码"
            gone(ll)
        }

        // One watcher instance serves all three fields, so afterTextChanged rechecks every field
        // whichever one changed.
        etUserName.addTextChangedListener(this)
        etUserCode.addTextChangedListener(this)
        etUserPwd.addTextChangedListener(this)

        barBack.setOnClickListener {
            finish()
        }

        // Register mode refuses to continue until smooth_check_box is ticked, while forget mode
        // goes straight on. Both then run checkCode, which has the server verify the SMS code
        // before any account call is made.
        registerBtn.setOnClickListener {
            if (type == TYPE_REGISTERED) {
                MobclickAgent.onEvent(this,"10701_register_register")
                if (!smooth_check_box.isChecked) {
                    toast("请先勾选下方按钮")
                    return@setOnClickListener
                }
            }else{
                MobclickAgent.onEvent(this,"10801_find_pwd_submit")
            }
            checkCode()
        }
        codeBtn.setOnClickListener {
            // The phone format is checked here before any request, and getRegisterCode applies the
            // same check again.
            if (RegularUtils.validatePhoneNumber(etUserName.text.toString()))
                getRegisterCode()
            else ToastUtil.showToast("手机号码格式有误")
        }

        // Both links open AgreementContentActivity and differ only in the agreement_flag extra
        // they pass.
        xieyi.setOnClickListener {
            val informIntent = Intent(this,AgreementContentActivity::class.java)
            informIntent.putExtra("agreement_flag", "fuwu")
            startActivity(informIntent)
        }
        yinsi.setOnClickListener {
            val informIntent = Intent(this,AgreementContentActivity::class.java)
            informIntent.putExtra("agreement_flag", "yingsi")
            startActivity(informIntent)
        }
    }

    /**
     * 获取注册验证码
     */
    private fun getRegisterCode() {
        if (!RegularUtils.validatePhoneNumber(etUserName.text.toString())) {
            ToastUtil.showToast("手机号或密码格式错误")
            return
        }
        if (type == TYPE_REGISTERED)
            MobclickAgent.onEvent(this,"10700_register_sms")
        else
            MobclickAgent.onEvent(this,"10800_find_pwd_sms")

        loadingDialog.setTitleText("正在获取验证码")
        loadingDialog.show()
        // Parameters are the entered mobile number and this app's package name. TreeMap holds the
        // keys in sorted order.
        val params = TreeMap<String, String>()
        params["mobile"] = etUserName.text.toString()
        val packageName = BaseApplication.application.packageName
        params["package"] = packageName
        HttpUtils.getData(params, "passport.regcode", object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String) {
                LogUtils.e("获取验证码---------->$response")
                var msg = ""
                try {
                    // Success depends only on DataBean.msg being "OK". Any other msg is shown to
                    // the user as is, and a reply that fails to parse lands in the catch with a
                    // generic failure message. The countdown starts only on success, and TimeCount
                    // is created inside runOnUiThread so it starts from the main thread.
                    if (GsonUtils.parseObject(response, DataBean::class.java).msg == "OK") {
                        runOnUiThread {
                            // Runs for 30000 ms in total with ticks every 990 ms; TimeCount
                            // derives the button label from these.
                            TimeCount(30000, 990).start()
                        }
                        msg = "获取验证码成功"
                    } else {
                        msg = GsonUtils.parseObject(response, DataBean::class.java).msg
                    }
                } catch (e: Exception) {
                    msg = "获取验证码失败"
                }
                if (!TextUtils.isEmpty(msg)) {
                    runOnUiThread {
                        ToastUtil.showToast(msg)
                        loadingDialog.dismiss()
                    }
                }
            }

            // On a network failure the dialog is dismissed and no countdown starts, so codeBtn
            // stays clickable.
            override fun onFailure(msg: String, e: Exception) {
                runOnUiThread {
                    ToastUtil.showToast("无法连接到服务器")
                    loadingDialog.dismiss()
                }
            }
        })
    }

    /**
     * 校验验证码
     */
    private fun checkCode() {
        val code = etUserCode.text.toString()
        // Local gate before the server call: an empty code or one shorter than five characters is
        // rejected. For example, "1234" fails here, while "12345" passes on to the format checks.
        if (TextUtils.isEmpty(code) || code.length < 5) {
            ToastUtil.showToast("验证码错误")
            return
        }
        // Phone and password formats are checked here, so a badly formatted form never reaches
        // passport.checkcode.
        if (!RegularUtils.validatePhoneNumber(etUserName.text.toString()) || !RegularUtils.isPassword(
                etUserPwd.text.toString()
            )
        ) {
            ToastUtil.showToast("手机号或密码格式错误")
            return
        }
        val params = TreeMap<String, String>()
        params["mobile"] = etUserName.text.toString()
        params["key"] = code
        loadingDialog.setTitleText("正在验证...")
        loadingDialog.show()
        HttpUtils.getData(params, "passport.checkcode", object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String) {
                LogUtils.e("校验验证码---------->", response)
                try {
                    // Only an "OK" reply moves on. The dialog is dismissed first, then type
                    // decides whether registerByPhone or findPwd runs next, in both cases on the
                    // main thread.
                    if (GsonUtils.parseObject(response, DataBean::class.java).msg == "OK") {
                        runOnUiThread {
                            loadingDialog.dismiss()
                            if (type == TYPE_REGISTERED) {
                                registerByPhone()
                            } else {
                                findPwd()
                            }
                        }
                    } else {
                        runOnUiThread {
                            ToastUtil.showToast(GsonUtils.parseObject(response,DataBean::class.java).msg)
                            loadingDialog.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        ToastUtil.showToast("校验验证码失败")
                        loadingDialog.dismiss()
                    }
                }
            }

            override fun onFailure(msg: String, e: Exception) {
                runOnUiThread {
                    ToastUtil.showToast("无法连接到服务器")
                    loadingDialog.dismiss()
                }
            }
        })
    }

    /**
     * 手机注册
     */
    private fun registerByPhone() {
        if (!RegularUtils.validatePhoneNumber(etUserName.text.toString()) || !RegularUtils.isPassword(
                etUserPwd.text.toString()
            )
        ) {
            ToastUtil.showToast("手机号或密码格式错误")
            return
        }
        // Registration sends the code already accepted by passport.checkcode, the package name,
        // the password as typed, and the CHANNEL meta-data value from PackageUtils.getAppMetaData
        // as platform.
        val params = TreeMap<String, String>()
        params["mobile"] = etUserName.text.toString()
        params["code"] = etUserCode.text.toString()
        params["package"]=BaseApplication.application.packageName
        params["password"] = etUserPwd.text.toString()
        params["platform"] = PackageUtils.getAppMetaData(BaseApplication.application,"CHANNEL")
        loadingDialog.setTitleText("注册账号中...")
        loadingDialog.show()
        HttpUtils.getData(params, "passport.registerByMobile", object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String) {
                Log.e("注册账号----------->", response)
                try {
                    // On "OK" the main-thread block reports the event, shows a toast, dismisses
                    // the dialog and finishes the screen. The chained SPUtil calls store the
                    // username, the password and both remember flags.
                    if (GsonUtils.parseObject(response, DataBean::class.java).msg == "OK") {
                        runOnUiThread {
                            MobclickAgent.onEvent(this@RegisteredOrForgetActivity,"10702_register_success")
                            ToastUtil.showCenterToast("注册成功")
                            loadingDialog.dismiss()
                            finish()
                        }
                        SPUtil.getInstance().putBoolean("isrememberpwd", true)
                            .putString("username", etUserName.text.toString())
                            .putString("userpwd", etUserPwd.text.toString())
                            .putBoolean("isrememberuser", true)
                    } else {
                        // Both a server rejection and an unparsable reply record the same failure
                        // event. A rejection shows the server's msg, while a parse failure shows a
                        // generic message.
                        runOnUiThread {
                            MobclickAgent.onEvent(this@RegisteredOrForgetActivity,"10703_register_faild")
                            ToastUtil.showToast(GsonUtils.parseObject(response,DataBean::class.java).msg)
                            loadingDialog.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        MobclickAgent.onEvent(this@RegisteredOrForgetActivity,"10703_register_faild")
                        ToastUtil.showToast("注册失败")
                        loadingDialog.dismiss()
                    }
                }
            }

            override fun onFailure(msg: String, e: Exception) {
                runOnUiThread {
                    ToastUtil.showToast("无法连接到服务器")
                    loadingDialog.dismiss()
                }
            }
        })
    }

    /**
     * 找回密码
     */
    private fun findPwd() {
        // This guard returns early only when the phone and the password are both invalid.
        if (!RegularUtils.validatePhoneNumber(etUserName.text.toString()) && !RegularUtils.isPassword(
                etUserPwd.text.toString()
            )
        ) {
            ToastUtil.showToast("手机号或密码格式错误")
            return
        }
        val params = TreeMap<String, String>()
        params["mobile"] = etUserName.text.toString()
        params["code"] = etUserCode.text.toString()
        // Unlike registerByPhone, this sends the password after passing it through MD5Utlis.md5.
        // The text as typed is still what gets saved under userpwd on success.
        val pwd = MD5Utlis.md5(etUserPwd.text.toString())
        params["password"] = pwd
        loadingDialog.setTitleText("修改密码中...")
        loadingDialog.show()
        // Every outcome of onSuccess falls through to the dismissLoading call at its end, so the
        // loading state is cleared whether the reply was OK, rejected or unparsable.
        HttpUtils.getData(params, "passport.setPassByFind", object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String) {
                try {
                    val str = GsonUtils.parseObject(response, DataBean::class.java).msg
                    Log.e("重置密码", "$response          str=$str")
                    // On "OK" the new credentials are saved under the same keys registerByPhone
                    // writes, and then the screen closes.
                    if (str == "OK") {
                        SPUtil.getInstance()
                            .putString("username", etUserName.text.toString())
                        SPUtil.getInstance()
                            .putString("userpwd", etUserPwd.text.toString())
                        SPUtil.getInstance().putBoolean("isrememberuser", true)
                        runOnUiThread {
                            MobclickAgent.onEvent(this@RegisteredOrForgetActivity,"10802_find_pwd_success")
                            ToastUtil.showToast("修改成功")
                            loadingDialog.dismiss()
                            finish()
                        }
                    } else {
                        MobclickAgent.onEvent(this@RegisteredOrForgetActivity,"10803_find_pwd_faild")
                        ToastUtil.showToast(GsonUtils.parseObject(response, DataBean::class.java).msg)
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        MobclickAgent.onEvent(this@RegisteredOrForgetActivity,"10803_find_pwd_faild")
                        ToastUtil.showToast("修改失败")
                    }
                }
                runOnUiThread { dismissLoading() }
            }

            override fun onFailure(msg: String, e: Exception) {
                runOnUiThread {
                    ToastUtil.showToast("无法连接到服务器")
                    loadingDialog.dismiss()
                }
            }
        })
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Only the button background changes: green when all three fields hold text, gray otherwise.
     * The click handler is never disabled, so registerBtn still reacts while gray and relies on
     * the checks in checkCode.
     */
    override fun afterTextChanged(s: Editable?) {
        if (etUserName.text.isNotEmpty() && etUserCode.text.isNotEmpty() && etUserPwd.text.isNotEmpty()) {
            registerBtn.setBackgroundResource(R.drawable.shape_btn_green)
        } else {
            registerBtn.setBackgroundResource(R.drawable.shape_btn_gray)
        }
    }

    /**
     * 倒计时工具类
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Restores codeBtn once the 30-second wait ends so another code can be requested. The null
         * check guards the synthetic view reference.
         */
        override fun onFinish() {
            if (codeBtn != null) {
                codeBtn.text = "重新获取"
                codeBtn.isClickable = true
                codeBtn.setBackgroundResource(R.drawable.shape_btn_green)
            }
        }

        /**
         * The label shows whole seconds left by integer division. For example, millisUntilFinished
         * of 29010 gives 29010 / 1000 = 29, shown as "29s". codeBtn is made unclickable on every
         * tick, so no new code can be requested until onFinish runs.
         */
        override fun onTick(millisUntilFinished: Long) {
            if (codeBtn != null) {
                codeBtn.isClickable = false
                codeBtn.text = (millisUntilFinished / 1000).toString() + "s"
                codeBtn.setBackgroundResource(R.drawable.shape_registered_code_btn_n)
            }
        }
    }
}
