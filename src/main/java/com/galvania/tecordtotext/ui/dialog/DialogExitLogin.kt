/*
 * Puts the logout question in the shared confirm layout and passes both button clicks to the
 * listener. Without a listener, cancel only dismisses and confirm does nothing.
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

/**
 * Asks whether to log out. The listener may be set after show(); it is read at click time.
 */
class DialogExitLogin : DialogFragment() {
    private var listener: DialogExitLoginListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set on attach, before the dialog exists, so the no-title style and R.style.FullDialog
        // apply to it.
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_user_confirm, container, false)
        view.findViewById<TextView>(R.id.user_confirm_title).text = "确定退出登录？"
        view.findViewById<TextView>(R.id.user_confirm_yes).setOnClickListener { listener?.yes() }
        view.findViewById<TextView>(R.id.user_confirm_no).setOnClickListener {
            // With a listener set, no() returns Unit, not null, so dismiss is skipped and closing
            // is up to the listener.
            listener?.no() ?: dismiss()
        }
        return view
    }

    fun setLoginListener(listener: DialogExitLoginListener) {
        this.listener = listener
    }

    interface DialogExitLoginListener {
        fun yes()
        fun no()
    }
}
