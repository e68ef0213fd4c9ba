/*
 * Shows a bottom-styled dialog with two target rows. Tapping a row passes its code to the callback
 * and closes the dialog. Cancel closes it without a call. OtherUtils.isVip() is checked once, when
 * the view is built, and for VIP users two icons are hidden.
 */
package com.galvania.tecordtotext.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.utils.OtherUtils

class TranslationDialog(var callback: TranslationCallback) : DialogFragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_translation, container, false)
        if (OtherUtils.isVip()){
            // GONE removes the icons from the layout so they take no space, unlike INVISIBLE.
            view.findViewById<ImageView>(R.id.iv_1).visibility=View.GONE
            view.findViewById<ImageView>(R.id.iv_2).visibility=View.GONE
        }
        view.findViewById<RelativeLayout>(R.id.to_ch).setOnClickListener {
            // The to_ch row reports 0 and the to_en row reports 1. Dismiss follows the callback in
            // both cases.
            callback.translation(0)
            dismiss()
        }
        view.findViewById<RelativeLayout>(R.id.to_en).setOnClickListener {
            callback.translation(1)
            dismiss()
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        return view
    }

    interface TranslationCallback {
        fun translation(type: Int)
    }
}
