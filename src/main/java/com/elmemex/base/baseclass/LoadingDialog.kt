/*
 * Builds the whole dialog in init, so the title can be set with setTitleText before show().
 */
package com.elmemex.base.baseclass

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import com.elmemex.base.R

/**
 * A small progress dialog with a title line; setCancelable, show and dismiss are Dialog's own.
 */
class LoadingDialog(context: Context) : Dialog(context) {
    private val titleView: TextView

    init {
        // This must come before setContentView; requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.base_dialog_loading)
        titleView = findViewById<TextView>(R.id.base_loading_title)!!
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Touches outside are ignored, but back still closes the dialog unless
        // setCancelable(false) is called.
        setCanceledOnTouchOutside(false)
    }

    fun setTitleText(text: String) {
        titleView.text = text
    }
}
