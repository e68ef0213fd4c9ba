/*
 * Lets the user pick one of four list sort orders, stored as an Int under VoiceConstants.SORT_TYPE
 * through SPUtil. On opening, it marks the order saved now. On a choice, it saves the new code,
 * passes the same code to SortCallback and closes. The codes are 0 new, 1 old, 2 big and 3 small,
 * and the receiver and the preference both rely on that mapping.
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

import com.elmemex.base.util.SPUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants

class SortDialog() : DialogFragment() {
    lateinit var callback : SortCallback

    constructor(callback : SortCallback) : this() {
        this.callback = callback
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The fragment's context is used here, and it is set because view creation follows
        // onAttach.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_sort, container,false)

        // Only the icon for the saved code is made visible; a value outside 0 to 3 matches no
        // branch, so no icon is made visible here.
        when(SPUtil.getInstance().getInt(VoiceConstants.SORT_TYPE)){
            0 -> view.findViewById<ImageView>(R.id.new_file_icon).visibility = View.VISIBLE
            1 -> view.findViewById<ImageView>(R.id.old_file_icon).visibility = View.VISIBLE
            2 -> view.findViewById<ImageView>(R.id.big_file_icon).visibility = View.VISIBLE
            3 -> view.findViewById<ImageView>(R.id.small_file_icon).visibility = View.VISIBLE
        }
        view.findViewById<RelativeLayout>(R.id.newFile).setOnClickListener{
            // Because the value is saved before the callback, the preference already holds the new
            // order when sortcallback runs.
            SPUtil.getInstance().putInt(VoiceConstants.SORT_TYPE,0)
            callback.sortcallback(0)
            dismiss()
        }
        view.findViewById<RelativeLayout>(R.id.oldFile).setOnClickListener{
            SPUtil.getInstance().putInt(VoiceConstants.SORT_TYPE,1)
            callback.sortcallback(1)
            dismiss()
        }
        view.findViewById<RelativeLayout>(R.id.bigFile).setOnClickListener{
            SPUtil.getInstance().putInt(VoiceConstants.SORT_TYPE,2)
            callback.sortcallback(2)
            dismiss()
        }
        view.findViewById<RelativeLayout>(R.id.smallFile).setOnClickListener{
            SPUtil.getInstance().putInt(VoiceConstants.SORT_TYPE,3)
            callback.sortcallback(3)
            dismiss()
        }
        // Cancel leaves the saved order alone and calls nothing back.
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        return view
    }

    interface SortCallback{
        fun sortcallback(type : Int)
    }
}
