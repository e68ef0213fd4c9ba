package com.galvania.tecordtotext.ui.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.bean.DataBean
import com.galvania.tecordtotext.utils.HttpUtils
import com.galvania.tecordtotext.utils.OtherUtils
import java.util.TreeMap

/**
 * 意见反馈: takes the user's text and optional contact and sends them to the app's backend
 * ([service]); the screen closes with a thank-you only when the backend answers OK.
 */
open class FeedBackActivity : BaseActivity() {

    /** Title, hint, empty-text toast and thank-you toast of this message screen. */
    protected open val texts = arrayOf("意见反馈", "请描述您遇到的问题或建议", "请输入反馈内容", "提交成功，感谢您的反馈")

    /** The backend service the message is sent to. */
    protected open val service = "passport.feedback"

    override fun getLayoutId() = R.layout.activity_user_message

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        findViewById<TextView>(R.id.message_title).text = texts[0]
        val text = findViewById<EditText>(R.id.message_text)
        text.hint = texts[1]
        findViewById<ImageView>(R.id.barBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.message_submit).setOnClickListener {
            // Whitespace-only text is refused. The untrimmed text is what gets sent.
            if (text.text.toString().trim().isEmpty()) {
                ToastUtil.showCenterToast(texts[2])
            } else {
                send(text.text.toString(), findViewById<EditText>(R.id.message_contact).text.toString())
            }
        }
    }

    private fun send(content: String, contact: String) {
        // Keys iterate sorted: contact, content, mobile, user_id.
        val params = TreeMap<String, String>()
        params["content"] = content
        params["contact"] = contact
        // user_id and mobile are added only for a logged-in user. contact may be empty.
        if (SPUtil.getInstance().getBoolean("islogin")) {
            params["user_id"] = "${OtherUtils.getUserId()}"
            params["mobile"] = SPUtil.getInstance().getString("username")
        }
        loadingDialog.show()
        // Callbacks may arrive off the main thread, so view and dialog changes go through runOnUiThread.
        HttpUtils.getData(params, service, object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String) {
                // An answer that does not parse counts as a failed submit rather than a crash.
                val ok = try {
                    GsonUtils.parseObject(response, DataBean::class.java).msg == "OK"
                } catch (e: Exception) {
                    false
                }
                runOnUiThread {
                    loadingDialog.dismiss()
                    if (ok) {
                        ToastUtil.showCenterToast(texts[3])
                        finish()
                    } else {
                        ToastUtil.showCenterToast("提交失败")
                    }
                }
            }

            // On a network failure the screen and typed text stay, so the user can submit again.
            override fun onFailure(msg: String?, e: Exception?) {
                runOnUiThread {
                    loadingDialog.dismiss()
                    ToastUtil.showCenterToast("连接服务器出错")
                }
            }
        })
    }
}
