/*
 * Runs a login screen that offers phone-and-password login plus QQ and WeChat login, each gated on
 * the agreement checkbox. Phone login checks the inputs, sends the mobile number and an MD5 digest
 * of the password through HttpUtils under "passport.loginMobile", and on a reply msg of "OK"
 * stores the login flags, credentials and raw response in SPUtil before finishing. Third-party
 * login sets otherLoginFlag and hands off to the SDK. On a later onResume a timer waits 3 seconds,
 * then reads the "isloginbythird" preference, which this class only reads, and finishes if it is
 * true. onResume also refills remembered credentials and can log in again by itself.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.bean.UserBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.MD5Utlis
import com.elmemex.base.util.PackageUtils
import com.elmemex.base.util.RegularUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.elmemex.base.util.ToastUtils
import com.tencent.connect.common.Constants
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import com.galvania.tecordtotext.BaseUiListener
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.bean.DataBean
import com.galvania.tecordtotext.utils.HttpUtils
import kotlinx.android.synthetic.main.activity_login.*
import java.util.Timer
import java.util.TimerTask
import java.util.TreeMap

/**
 * Acts as the TextWatcher for both input fields, so one afterTextChanged handler keeps the login
 * button colour in step with them.
 */
class LoginActivity : BaseActivity(), TextWatcher {
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }
    /**
     * Both third-party buttons set this to true and nothing here resets it, so every onResume
     * after such a click schedules the check timer.
     */
    private var otherLoginFlag = false  //标记是否为第三方登录
    private var mIUiListener: BaseUiListener? = null
    private var mTencent: Tencent? = null
    private var api: IWXAPI? = null
    /**
     * Each qualifying onResume replaces this with a new Timer.
     */
    private var timer: Timer? = null  //第三方登录返回后的检查，onPause时取消
    override fun initView() {
        mImmersionBar.statusBarColor("#FFFFFF").statusBarDarkFont(true).init();
        //注册微信
        regToWx()
        //初始化qq登录
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext)
        etUserName.addTextChangedListener(this)
        etUserPwd.addTextChangedListener(this)
        barBack.setOnClickListener { finish() }
        loginBtn.setOnClickListener{
            // An unticked agreement box blocks phone login and shows a prompt instead.
            if (smooth_check_box.isChecked) {
                //手机登录
                login()
            } else {
                ToastUtils.getInstance(this@LoginActivity).showShortToast("请先勾选下方选框")

            }
        }
        registeredBtn.setOnClickListener {
            MobclickAgent.onEvent(this, "10603_login_register_click")
            val intent = Intent(this@LoginActivity, RegisteredOrForgetActivity::class.java)
            intent.putExtra(RegisteredOrForgetActivity.TYPE_KEY,RegisteredOrForgetActivity.TYPE_REGISTERED)
            startActivity(intent)
        }
        forgetBtn.setOnClickListener {
            MobclickAgent.onEvent(this, "10604_login_gorget_pwd_click")
            val intent = Intent(this@LoginActivity, RegisteredOrForgetActivity::class.java)
            intent.putExtra(RegisteredOrForgetActivity.TYPE_KEY,RegisteredOrForgetActivity.TYPE_FORGET)
            startActivity(intent)
        }

        qqLoginBtn.setOnClickListener {
            if (smooth_check_box.isChecked) {
                MobclickAgent.onEvent(this, "10605_login_qq")
                otherLoginFlag = true
                // QQ installation is checked here, while WeChat installation is checked inside
                // loginByWX through the registered api.
                if (PackageUtils.isAppExist(
                        mContext,
                        "com.tencent.mobileqq"
                    )
                ) {
                    // Set to false before handing off to the other app; nothing in this class sets
                    // it back.
                    ForegroundObserver.isShowAd = false
                    loginByQQ()
                } else {
                    ToastUtils.getInstance(this@LoginActivity).showShortToast( "你的设备未安装QQ客户端")
                }
            } else {
                ToastUtils.getInstance(this@LoginActivity).showShortToast( "请先勾选下方选框")

            }
        }
        weChatLoginBtn.setOnClickListener {
            if (smooth_check_box.isChecked) {
                MobclickAgent.onEvent(this, "10608_login_wechat_login")
                otherLoginFlag = true
                ForegroundObserver.isShowAd = false
                loginByWX()
            } else {
                ToastUtils.getInstance(this@LoginActivity)
                    .showShortToast("请先勾选下方选框")

            }
        }

        xieyi.setOnClickListener {
            val intent = Intent(this, AgreementContentActivity::class.java)
            // The "agreement_flag" extra picks the document to show: "fuwu" for this button and
            // "yingsi" for yinsi.
            intent.putExtra(
                "agreement_flag",
                "fuwu"
            )
            startActivity(intent)
        }
        yinsi.setOnClickListener {
            val intent = Intent(this, AgreementContentActivity::class.java)
            intent.putExtra(
                "agreement_flag",
                "yingsi"
            )
            startActivity(intent)
        }


    }

    private fun login() {
        // Empty fields are caught first, so they get their own toast rather than the format-error
        // toast at the end.
        if (etUserName.text.toString() == "" || etUserPwd.text.toString() == "") {
            ToastUtil.showCenterToast("账号或密码为空")
            return
        }
        // Both the phone number and the password must pass their checks, otherwise only the
        // format-error toast is shown.
        if (RegularUtils.validatePhoneNumber(etUserName.text.toString()) && RegularUtils.isPassword(
                etUserPwd.text.toString()
            )
        ) {
            MobclickAgent.onEvent(this, "10600_login_login")
            // The TreeMap keeps the parameters ordered by key, here mobile then password.
            val map = TreeMap<String, String>()
            map["mobile"] = etUserName.text.toString()
            val pwdmd5 = MD5Utlis.md5(etUserPwd.text.toString())
            map["password"] = pwdmd5
            loadingDialog.setTitleText("请稍后...")
            loadingDialog.show()
            HttpUtils.getData(map, "passport.loginMobile", object : HttpUtils.RequestCallback {
                override fun onSuccess(response: String) {
                    LogUtils.e("手机登录------------>$response")
                    // If UserBean parsing throws, msg stays "" and the else branch runs. There a
                    // second parse failure falls through to the outer catch, which shows the
                    // generic failure toast.
                    var msg = ""
                    try {
                        msg = GsonUtils.parseObject(response, UserBean::class.java).msg
                    } catch (e: Exception) {
                    }
                    try {

                        if (msg == "OK") {
                            MobclickAgent.onEvent(this@LoginActivity, "10601_login_success")
                            //记住用户名和密码
                            SPUtil.getInstance()
                                .putBoolean("islogin", true)
                                .putBoolean("isrememberuser", true)
                                .putBoolean("isrememberpwd", true)
                                .putString("username", etUserName.text.toString())
                                .putString("userpwd", etUserPwd.text.toString())
                                .putString("userbean", response)
                            // Dismissing the dialog and finishing are posted to the UI thread.
                            runOnUiThread {
                                loadingDialog.dismiss()
                                finish()
                            }
                        } else {
                            val failMsg = GsonUtils.parseObject(response, DataBean::class.java).msg
                            MobclickAgent.onEvent(this@LoginActivity, "10602_login_faild")
                            runOnUiThread {
                                ToastUtil.showCenterToast(failMsg)
                                loadingDialog.dismiss()
                            }
                            //取消“记住我”
                            SPUtil.getInstance()
                                .putBoolean("islogin", false)
                                .putBoolean("isrememberuser", false)
                                .putBoolean("isrememberpwd", false)
                                .putString("username", "")
                                .putString("userpwd", "")
                        }
                    } catch (e: Exception) {
                        runOnUiThread {
                            MobclickAgent.onEvent(this@LoginActivity, "10602_login_faild")

                            ToastUtil.showCenterToast("登录失败")
                            loadingDialog.dismiss()
                        }
                    }
                }

                // Network failures only show a toast and close the dialog. Stored login state is
                // left as it was.
                override fun onFailure(error_msg: String?, exception: Exception?) {
                    runOnUiThread {
                        ToastUtil.showCenterToast("无法连接到服务器")
                        loadingDialog.dismiss()
                    }
                }
            })
        } else {
            ToastUtil.showCenterToast("账号或密码格式错误")
        }
    }
    private fun loginByWX() {
        // api is assigned by regToWx in initView; the !! throws if that has not run.
        if (!api!!.isWXAppInstalled) {
            Toast.makeText(this, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show()
        } else {
            // The auth request only goes out through api. This class never reads a reply; the
            // result is picked up later by the resume timer through SPUtil.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api?.sendReq(req)
            loadingDialog.show()
        }
    }

    /**
     * The listener is kept in a field so onActivityResult can pass the QQ result to the same
     * instance.
     */
    private fun loginByQQ() {
        mIUiListener = BaseUiListener(applicationContext)
        // all表示获取所有权限
        mTencent!!.login(this, "all", mIUiListener);
        loadingDialog.show()
    }
    /**
     * Example: with isrememberuser and isrememberpwd both true, both fields are filled and login()
     * runs, and it may finish the activity. With only isrememberuser true, just the username is
     * filled.
     */
    override fun onResume() {
        super.onResume()
        //手机登录上次登录的账号
        if (SPUtil.getInstance().getBoolean("isrememberuser", false)) {
            etUserName.setText(SPUtil.getInstance().getString("username"))
            if (SPUtil.getInstance().getBoolean("isrememberpwd", false)) {
                etUserPwd.setText(SPUtil.getInstance().getString("userpwd"))
                login()
            }

        }
        if(otherLoginFlag){
            // The task runs once after 3000 ms on the Timer's own thread, so it posts every UI
            // change through runOnUiThread.
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    LogUtils.e("第三方登录返回时情况------------->"+SPUtil.getInstance().getBoolean("isloginbythird", false))
                    runOnUiThread {
                        loadingDialog.dismiss()
                    }
                    // Success marks islogin true and blanks the stored username. Otherwise only
                    // the loading dialog is dismissed.
                    if (SPUtil.getInstance().getBoolean("isloginbythird", false) == true) {
                        SPUtil.getInstance().putBoolean("islogin", true)
                        SPUtil.getInstance().putString("username", "")

                        runOnUiThread {
                            ToastUtil.showCenterToast("登录成功")
                            finish()
                        }
                        LogUtils.e("------------------------------------------------------------第三方登录成功--------------------------------------------------------")
                    }
                }
            }, 3000)
        }


    }
    override fun onPause() {
        super.onPause()
        // Leaving within the 3 seconds drops the pending check. The next onResume schedules a
        // fresh one while otherLoginFlag is still true.
        timer?.cancel()
    }
    private  fun regToWx(){
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",false)
        api?.registerApp("YOUR_WECHAT_APP_ID")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only results carrying the QQ login request code are passed to the Tencent SDK. Every
        // result still reaches the base class.
        if(requestCode==Constants.REQUEST_LOGIN){
            Tencent.onActivityResultData(requestCode,resultCode,data,mIUiListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Called for edits in either field. The button turns green only when both fields hold at least
     * one character, otherwise gray.
     */
    override fun afterTextChanged(s: Editable?) {
        if(etUserName.text.length > 0 && etUserPwd.text.length > 0){
            loginBtn.setBackgroundResource(R.drawable.shape_btn_green)
        }else{
            loginBtn.setBackgroundResource(R.drawable.shape_btn_gray)
        }
    }


}
