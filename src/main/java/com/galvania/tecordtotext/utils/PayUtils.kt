package com.galvania.tecordtotext.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elmemex.base.api.ApiClient
import com.galvania.tecordtotext.bean.VipItemBean

/**
 * Opens the backend's H5 order page for the chosen plan in the given (hidden) WebView. The page
 * hands over to the wallet app through an alipays:// or weixin:// link; VIP state is only ever
 * read back from the server by the re-login that VipActivity runs afterwards.
 */
object PayUtils {

    @SuppressLint("SetJavaScriptEnabled")
    fun payByWXOrALI(activity: Activity, webView: WebView, bean: VipItemBean, payType: String): WebView {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // http and https pages stay in the WebView; any other scheme is handed to the
                // system.
                if (url.startsWith("http")) return false
                // A wallet link: open the wallet app when it is installed
                try {
                    // With no app for the link, startActivity throws, the exception is swallowed
                    // and the page stays as it is.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                }
                // true keeps the WebView from trying to load the wallet scheme itself.
                return true
            }
        }
        // appendQueryParameter encodes each value, so prices and ids need no escaping here.
        val url = Uri.parse(ApiClient.host(HttpUtils.API_HOST) + "/pay/order").buildUpon()
            .appendQueryParameter("pay_type", payType)
            .appendQueryParameter("vip_type", bean.vipType)
            .appendQueryParameter("price", bean.new_price.toString())
            .appendQueryParameter("user_id", OtherUtils.getUserId().toString())
            .build().toString()
        webView.loadUrl(url)
        return webView
    }
}
