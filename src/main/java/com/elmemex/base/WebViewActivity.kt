/*
 * Shows a web page whose address comes in the URL_KEY intent extra, loading it in an AgentWeb view
 * attached to the root view. A Back press goes through the page history before the activity
 * closes.
 */
package com.elmemex.base

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout

import com.elmemex.base.baseclass.BaseActivity
import com.just.agentweb.AgentWeb

class WebViewActivity : BaseActivity() {
    companion object {
        const val URL_KEY = "url_key"
    }

    private var agentWeb: AgentWeb? = null


    override fun getLayoutId(): Int = R.layout.act_webview

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        // Without the extra, a fixed default page is opened instead.
        val url = intent.getStringExtra(URL_KEY) ?: "http://www.baidu.com"
        // Match-parent params make the web view fill the root view.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(view, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))//传入AgentWeb 的父控件
            .useDefaultIndicator() // 使用默认进度条
            .createAgentWeb()
            .ready()
            .go(url)
    }

    override fun onBackPressed() {
        // back() returns true when the web view had history to go back through. Only a false
        // result, or a null agentWeb, lets the activity finish.
        agentWeb?.run {
            if (back()) return
        }
        super.onBackPressed()
    }
}
