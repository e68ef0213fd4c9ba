/*
 * Dialog shown while speech is being recorded; it starts the speakAnimation view's frame animation
 * when shown and stops it before dismissing, if that background is an AnimationDrawable.
 */
package com.galvania.tecordtotext.ui.activity

import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.view.View

import com.galvania.tecordtotext.R

class SpeakDialog(activity: VoiceTranslationActivity) : Dialog(activity) {
    override fun show() {
        super.show()
        (findViewById<View>(R.id.speakAnimation)?.background as? AnimationDrawable)?.start()
    }

    override fun dismiss() {
        (findViewById<View>(R.id.speakAnimation)?.background as? AnimationDrawable)?.stop()
        super.dismiss()
    }
}
