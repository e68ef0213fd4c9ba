/*
 * Shows a full-screen overlay that cannot be cancelled, in which a scan-line image slides downward
 * and loops from onCreate until the dialog is dismissed.
 */
package com.galvania.tecordtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import com.galvania.tecordtotext.R

/**
 * 扫描动画弹窗
 */
class ScanAnimDialog(context: Context) : Dialog(context,R.style.MyDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_scan_anim)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Back presses do not close it, so whoever shows it must call dismiss.
        setCancelable(false)
        // 扫描线从顶部向下移动到父布局 90% 处，循环播放
        val animation = TranslateAnimation(
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f,
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0.9f
        )
        // Each downward pass takes 3500 ms before it restarts at the top.
        animation.duration = 3500
        // INFINITE repeats forever, and RESTART jumps the line back to the top on each pass instead of
        // reversing.
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.RESTART
        // With the linear interpolator the line moves at a constant speed: on a 1000 px tall
        // parent it travels 900 px in 3500 ms, about 0.26 px per ms.
        animation.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.iv_anim).startAnimation(animation)
    }
}
