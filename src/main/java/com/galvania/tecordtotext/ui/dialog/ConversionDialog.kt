/*
 * Offers a choice of output format for one FileBean as a styled DialogFragment. Each option
 * reports the bean and a format code to ConversionCallback and then dismisses. The caller must
 * build it with the two-argument constructor. The lateinit check in onCreate closes any copy the
 * system re-creates through the no-argument constructor.
 */
package com.galvania.tecordtotext.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.db.FileBean

/**
 * The empty primary constructor lets the fragment framework re-create the class. The secondary one
 * is the only path that sets bean and callback.
 */
class ConversionDialog() : DialogFragment() {
    lateinit var bean: FileBean
    lateinit var callback: ConversionCallback

    constructor(bean: FileBean, callback: ConversionCallback) : this() {
        this.bean = bean
        this.callback = callback
    }

    interface ConversionCallback{
        fun clickDialogItem(bean: FileBean, position: Int)
    }

    /**
     * These codes arrive in clickDialogItem as position. The view with id acc sends AAC, which is
     * 2.
     */
    companion object{
        const val MP3 = 0
        const val WAV = 1
        const val AAC = 2
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // setStyle is called here so the style is in place before the dialog is built from it.
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
    }

    /**
     * A copy the system re-creates after a rotation or process death has no bean or callback, so
     * it closes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::callback.isInitialized) dismiss()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every format button reports first and then dismisses, while cancel only dismisses.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_conversion, container,false)
        view.findViewById<TextView>(R.id.mp3).setOnClickListener {
            callback.clickDialogItem(bean, MP3)
            dismiss()
        }
        view.findViewById<TextView>(R.id.wav).setOnClickListener {
            callback.clickDialogItem(bean, WAV)
            dismiss()
        }
        view.findViewById<TextView>(R.id.acc).setOnClickListener {
            callback.clickDialogItem(bean, AAC)
            dismiss()
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        return view
    }
}
