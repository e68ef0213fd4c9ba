/*
 * Sends one translation request and hands the caller two parallel lists of source segments and
 * their translations, one index per pair. The request is signed with an MD5 over app id, query,
 * salt and secret, and the salt is the current time in milliseconds. A network error, a body that
 * is not JSON, or a reply without trans_result all end in failure, so nothing throws to the
 * caller.
 */
package com.galvania.tecordtotext.https

import android.os.Handler
import android.os.Looper
import com.elmemex.base.api.ApiClient
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.MD5Utlis
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Baidu general text translation (trans_result[{src, dst}]). Both callbacks run on the main thread.
 */
object BaiduApi {

    private const val TRANSLATE_HOST = "https://fanyi-api.baidu.com"
    private const val APP_ID = "YOUR_TRANSLATE_APP_ID"
    private const val SECRET = "YOUR_TRANSLATE_SECRET"

    /**
     * A handler on the main looper, because OkHttp runs its callbacks on its own threads and the
     * caller's callbacks may touch views.
     */
    private val main = Handler(Looper.getMainLooper())

    fun translation(
        q: String,
        from: String,
        to: String,
        success: (from: List<String>, to: List<String>) -> Unit,
        failure: () -> Unit
    ) {
        // The same salt string goes into the form and into the signed text, so the sign matches
        // the fields sent.
        val salt = System.currentTimeMillis().toString()
        val body = FormBody.Builder()
            .add("q", q)
            .add("from", from)
            .add("to", to)
            .add("appid", APP_ID)
            .add("salt", salt)
            .add("sign", MD5Utlis.md5(APP_ID + q + salt + SECRET))
            .build()
        val request = Request.Builder()
            .url(ApiClient.host(TRANSLATE_HOST) + "/api/trans/vip/translate").post(body).build()
        ApiClient.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { failure() }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // use closes the response. A missing body or a reply without trans_result
                    // throws here and is caught below as a failure.
                    val results = response.use { JsonParser.parseString(it.body!!.string()).asJsonObject }
                        .getAsJsonArray("trans_result").map { it.asJsonObject }
                    // Each result's src and dst go to the same position in the two lists.
                    val src = results.map { it.get("src").asString }
                    val dst = results.map { it.get("dst").asString }
                    main.post { success(src, dst) }
                } catch (e: Exception) {
                    LogUtils.e("翻译", e.toString())
                    main.post { failure() }
                }
            }
        })
    }
}
