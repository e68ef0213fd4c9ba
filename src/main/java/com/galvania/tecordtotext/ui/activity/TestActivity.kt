/*
 * Shows a test screen whose first button posts a four-field form to a remote endpoint with OkHttp
 * and writes the reply body or the error into the text view. The request runs asynchronously, so
 * each callback hands its view update to the main thread.
 */
package com.galvania.tecordtotext.ui.activity

import android.widget.Button
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.galvania.tecordtotext.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

class TestActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_test
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()

        // Each click builds its own client and request, so repeated clicks send separate requests,
        // and whichever finishes last sets the text.
        findViewById<Button>(R.id.btn1).setOnClickListener {
            val client = OkHttpClient()
            val builder = FormBody.Builder()
            builder.add(
                "speech_url",
                "https://audio-bucket.example/20210302_1715_%E6%99%AE%E9%80%9A%E5%A5%B3%E5%A3%B0.wav"
            )
            builder.add("format", "wav")
            builder.add("pid", "80001")
            builder.add("rate", "16000")
            val body: RequestBody = builder.build()
            val request = Request.Builder()
                .url("https://aip.baidubce.com/rpc/2.0/aasr/v1/create")
                .post(body)
                .build()
            // enqueue returns at once and runs these callbacks on a background thread, which is
            // why both paths go through runOnUiThread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    runOnUiThread {
                        findViewById<TextView>(R.id.text).text = e.toString()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        // The body is read into a string here, on the callback thread, so only the
                        // finished string reaches the main thread.
                        val text = response.body?.string()
                        runOnUiThread{
                            findViewById<TextView>(R.id.text).text = text
                        }

                    } else {
                        // A failed status leaves the text view unchanged; the unread response is
                        // closed to free its connection.
                        response.close()
                    }
                }

            })
        }
        findViewById<Button>(R.id.btn2).setOnClickListener {

        }
    }

}
