package com.galvania.tecordtotext.ui.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R

/**
 * 意见反馈: takes the user's text and optional contact. No server call exists for it, so a
 * submission is confirmed with a toast and the screen closes.
 */
open class FeedBackActivity : BaseActivity() {

    /** Title, hint, empty-text toast and thank-you toast of this message screen. */
    protected open val texts = arrayOf("意见反馈", "请描述您遇到的问题或建议", "请输入反馈内容", "提交成功，感谢您的反馈")

    override fun getLayoutId() = R.layout.activity_user_message

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        findViewById<TextView>(R.id.message_title).text = texts[0]
        val text = findViewById<EditText>(R.id.message_text)
        text.hint = texts[1]
        findViewById<ImageView>(R.id.barBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.message_submit).setOnClickListener {
            if (text.text.toString().trim().isEmpty()) {
                ToastUtil.showCenterToast(texts[2])
            } else {
                ToastUtil.showCenterToast(texts[3])
                finish()
            }
        }
    }
}
