/*
 * Shows one agreement page: initView picks both the title and the body text from the single flag
 * it reads, and the back view just finishes the activity.
 */
package com.elmemex.base

import android.view.View
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity

/**
 * Shows the agreement chosen by the "agreement_flag" extra: "yingsi" the privacy policy,
 * anything else ("fuwu") the user/service agreement.
 */
class AgreementContentActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_agreement_content

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        // A missing extra gives null, which is not "yingsi", so the service agreement is shown.
        val privacy = intent.getStringExtra("agreement_flag") == "yingsi"
        findViewById<TextView>(R.id.agreement_content_title)!!
            .setText(if (privacy) R.string.base_agreement_privacy_title else R.string.base_agreement_service_title)
        findViewById<TextView>(R.id.agreement_content_text)!!
            .setText(if (privacy) R.string.base_agreement_privacy_text else R.string.base_agreement_service_text)
        findViewById<View>(R.id.agreement_content_back)!!.setOnClickListener { finish() }
    }
}
