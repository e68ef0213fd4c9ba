/*
 * Shows a static about screen: the version label gets a "V" prefix before
 * BaseConstant.versionName, the contact and registration labels get fixed text, the back icon
 * closes the screen, and tapping the registration label opens a web page.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView

import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.galvania.tecordtotext.R

class AboutActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        val tvVersion = findViewById<TextView>(R.id.version)
        tvVersion.text = "V" + BaseConstant.versionName
        val email = findViewById<TextView>(R.id.email)
        email.text = "客服邮箱:service@support.example"
        findViewById<ImageView>(R.id.barBack).setOnClickListener { finish() }
        val tvBeian=findViewById<TextView>(R.id.beian)
        tvBeian.text="鄂ICP备20004186号-14A"
        tvBeian.setOnClickListener {
            // The VIEW action is implicit, so startActivity throws ActivityNotFoundException when
            // no installed app can handle the link.
            startActivity(
                Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://beian.miit.gov.cn")
                )
            )
        }
    }
}
