/*
 * Offers six playback-speed choices in a full-style DialogFragment. Each choice sends
 * DoubleCallback a float multiplier and a matching label string, then dismisses. The callback is
 * set only by the one-argument constructor, and onCreate closes any copy that lacks it.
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

class DoubleDialog(): DialogFragment() {
    /**
     * lateinit means calling it before it is set throws. That is why onCreate checks
     * isInitialized.
     */
    lateinit var callback: DoubleCallback

    constructor(callback: DoubleCallback) : this() {
        this.callback = callback
    }

    interface DoubleCallback{
        /**
         * speed is the numeric factor and speedText is the same value as text without the X. For
         * example, the tv_1_25X view sends 1.25f and "1.25".
         */
        fun doubleCallback(speed: Float, speedText: String)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
    }

    /**
     * A copy the system re-creates after a rotation or process death has no callback, so it closes.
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
        // The view ids map to the factors 0.5, 0.75, 1, 1.25, 1.5 and 2. Each one reports and then
        // dismisses, and cancel reports nothing.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_double, container,false)
        view.findViewById<TextView>(R.id.tv_0_5X).setOnClickListener {
            callback.doubleCallback(0.5f, "0.5")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_0_75X).setOnClickListener {
            callback.doubleCallback(0.75f, "0.75")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_1X).setOnClickListener {
            callback.doubleCallback(1f, "1")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_1_25X).setOnClickListener {
            callback.doubleCallback(1.25f, "1.25")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_1_5X).setOnClickListener {
            callback.doubleCallback(1.5f, "1.5")
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_2X).setOnClickListener {
            callback.doubleCallback(2f, "2")
            dismiss()
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        return view
    }
}
