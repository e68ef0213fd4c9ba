/*
 * Shows a bottom-styled dialog with two option rows and reports the chosen one to the caller only
 * when confirm is pressed. Each tap on a row restyles both rows together and stores that row's
 * value in language_type. Cancel dismisses without calling back. The callback is a constructor
 * property, not stored in the fragment arguments.
 */
package com.galvania.tecordtotext.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.galvania.tecordtotext.R

class TransferSelectDialog(var callback: TransferSelectCallback) : DialogFragment() {
    private var textView1: TextView? = null
    private var textView2: TextView? = null
    private var imageView1: ImageView? = null
    private var imageView2: ImageView? = null
    /**
     * Starts at 1, so confirming without tapping any row reports 1, the same value the first row
     * sets.
     */
    private var language_type = 1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Called in onAttach, before the dialog is built, so the no-title flag and the bottom
        // style are applied to it.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_transfer_select, container, false)
        textView1 = view.findViewById(R.id.tv_1)
        textView2 = view.findViewById(R.id.tv_2)
        imageView1 = view.findViewById(R.id.iv_1)
        imageView2 = view.findViewById(R.id.iv_2)
        view.findViewById<RelativeLayout>(R.id.language1).setOnClickListener {
            // Selecting the first row dims the second row (grey, 13sp, marker INVISIBLE so it
            // keeps its space) and highlights the first row (15sp, marker shown). The second row's
            // listener does the mirror image.
            textView2?.setTextColor(Color.parseColor("#ff9b9b9b"))
            textView2?.textSize = 13f
            imageView2?.visibility = View.INVISIBLE
            textView1?.setTextColor(Color.parseColor("#fff56491"))
            textView1?.textSize = 15f
            imageView1?.visibility = View.VISIBLE
            language_type=1
        }
        view.findViewById<RelativeLayout>(R.id.language2).setOnClickListener {
            textView2?.setTextColor(Color.parseColor("#fff56491"))
            textView2?.textSize = 15f
            imageView2?.visibility = View.VISIBLE
            textView1?.setTextColor(Color.parseColor("#ff9b9b9b"))
            textView1?.textSize = 13f
            imageView1?.visibility = View.INVISIBLE
            language_type=2
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            // The callback runs before dismiss and receives whichever value the last tapped row
            // stored.
            callback.click(language_type)
            dismiss()
        }
        return view
    }

    interface TransferSelectCallback {
        fun click(type: Int)
    }
}
