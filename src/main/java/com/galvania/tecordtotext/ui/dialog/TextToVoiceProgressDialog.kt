package com.galvania.tecordtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager

import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.view.ScanProgressBar

/**
 * Full-width progress sheet shown at the bottom while text is turned into speech.
 */
class TextToVoiceProgressDialog(context: Context) : Dialog(context,R.style.MyDialog){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_text_to_voice_progress)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT//设置宽度
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM
    }

    /**
     * Shows i on the bar; call it only after the dialog has been shown, since the view lookup
     * needs the content set.
     */
    fun setProgress(i : Int){
        findViewById<ScanProgressBar>(R.id.scanProgressBar).progress = i
    }
}
