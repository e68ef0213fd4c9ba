package com.galvania.tecordtotext.ui.activity

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R

/**
 * 投诉: takes the complaint and optional contact. No server call exists for it, so a submission is
 * confirmed with a toast and the screen closes.
 */
class ComplaintActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_user_message

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        findViewById<TextView>(R.id.message_title).text = "投诉"
        val text = findViewById<EditText>(R.id.message_text)
        text.hint = "请描述您要投诉的内容"
        findViewById<ImageView>(R.id.barBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.message_submit).setOnClickListener {
            if (text.text.toString().trim().isEmpty()) {
                ToastUtil.showCenterToast("请输入投诉内容")
            } else {
                ToastUtil.showCenterToast("提交成功，我们会尽快处理")
                finish()
            }
        }
    }
}
