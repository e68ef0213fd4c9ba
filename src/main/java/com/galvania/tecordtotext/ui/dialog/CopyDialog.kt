/*
 * Offers three copy choices in a bottom-styled DialogFragment. The choices report 0, 1 or 2 to
 * CopyCallback, and every button then closes the sheet.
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

class CopyDialog : DialogFragment{
    /**
     * The callback is nullable rather than lateinit, so a copy built by the no-argument
     * constructor just closes on a tap and reports nothing.
     */
    private var copyCallback: CopyCallback?  = null
    interface CopyCallback{
        fun copyItem(position: Int)
    }
    constructor(copyCallback: CopyCallback):this(){
        this.copyCallback = copyCallback
    }
    constructor():super()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_copy, container,false)
        view.findViewById<TextView>(R.id.copy1).setOnClickListener {
            // The codes are copy1 to 0, copy2 to 1 and copyAll to 2.
            copyCallback?.copyItem(0)
            dismiss()
        }
        view.findViewById<TextView>(R.id.copy2).setOnClickListener {
            copyCallback?.copyItem(1)
            dismiss()
        }
        view.findViewById<TextView>(R.id.copyAll).setOnClickListener {
            copyCallback?.copyItem(2)
            dismiss()
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        return view
    }
}
