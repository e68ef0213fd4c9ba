package com.elmemex.ad

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.elmemex.ad.manager.gromore.GMManager

/**
 * The home screen's exit dialog: asks whether to leave and shows the exit_page ads (a native ad and
 * a banner) under the question. Confirm finishes the activity; the ads are destroyed when the dialog closes.
 */
class BackDialog(private val activity: Activity) : Dialog(activity, R.style.MyDialog) {
    private var gmManager: GMManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_back)
        window?.attributes = window?.attributes?.apply {
            // The dialog is 85% of the screen width: a 1080 px wide screen gives 918 px.
            width = (activity.resources.displayMetrics.widthPixels * 0.85f).toInt()
            gravity = Gravity.CENTER
        }
        findViewById<View>(R.id.back_cancel)?.setOnClickListener { dismiss() }
        findViewById<View>(R.id.back_confirm)?.setOnClickListener {
            // Dismiss comes first, so the dismiss listener destroys the ads before the activity
            // finishes.
            dismiss()
            activity.finish()
        }
        // Cancel and confirm both go through dismiss, so every way of closing releases the ads.
        setOnDismissListener { gmManager?.destroy() }
        gmManager = GMManager(activity, "exit_page", findViewById<FrameLayout>(R.id.back_ad_container), false, "BackDialog",
            findViewById<FrameLayout>(R.id.back_banner_container))
        gmManager!!.show()
    }
}
