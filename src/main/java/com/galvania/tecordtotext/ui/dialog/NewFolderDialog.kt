/*
 * Asks for a new folder name in a DialogFragment and hands a non-empty name to
 * NewFolderCallback.folderName. The callback is set through the secondary constructor. The empty
 * constructor exists for the fragment framework, and onCreate closes a copy that lacks the
 * callback. The dialog is itself the TextWatcher for the name field, and afterTextChanged shows
 * the clear button only while there is text.
 */
package com.galvania.tecordtotext.ui.dialog

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R

class NewFolderDialog() : DialogFragment(),TextWatcher {
        lateinit var callback: NewFolderCallback

        constructor(callback: NewFolderCallback) : this() {
            this.callback = callback
        }

        private var noBtn: TextView? = null
        private var yesBtn: TextView? = null
        private var edText: EditText? = null
        private var closeBtn: ImageView? = null

        override fun onAttach(context: Context) {
            super.onAttach(context)
            // setStyle has to be called before the dialog is built, and onAttach runs ahead of
            // onCreate and onCreateDialog.
            setStyle(STYLE_NO_TITLE, R.style.FullDialog)
        }

        /**
         * A copy the system re-creates after a rotation or process death has no callback, so it
         * closes.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (!::callback.isInitialized) dismiss()
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_new_folder, container, false)
            noBtn = view.findViewById(R.id.no)
            yesBtn = view.findViewById(R.id.yes)
            edText = view.findViewById(R.id.etFolderName)
            closeBtn = view.findViewById(R.id.close)

            noBtn?.setOnClickListener {
                dismiss()
            }
            yesBtn?.setOnClickListener {
                val folderName = edText?.text?.toString()!!
                // Only the empty string is rejected, so a name made only of spaces, such as "  ",
                // passes and is handed on unchanged.
                if(folderName.isNotEmpty()) {
                    callback.folderName(folderName)
                    dismiss()
                }else{
                    ToastUtil.showToast("文件夹名称不可为空")
                }
            }
            closeBtn?.setOnClickListener {
                // Clearing the field fires afterTextChanged with empty text, which hides this
                // clear button again.
                edText?.setText("")
                edText?.requestFocus()
            }
            edText?.addTextChangedListener(this)
            return view
        }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // Until the first edit, the clear button keeps whatever visibility the layout gives it.
        if (s == null || s.isEmpty()) {
            closeBtn?.visibility = View.INVISIBLE
        }else{
            closeBtn?.visibility = View.VISIBLE
        }
    }
    interface NewFolderCallback{
        fun folderName(name:String)
    }
}
