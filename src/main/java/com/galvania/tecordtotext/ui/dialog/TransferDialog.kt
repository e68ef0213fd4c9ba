/*
 * Shows a bottom-style dialog with a title, the fileName given at construction and a cancel
 * button. setTitle works before or after the view exists: it stores the text, and onCreateView
 * applies the stored value.
 */
package com.galvania.tecordtotext.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R

class TransferDialog(val fileName : String) : DialogFragment(){

    private var titleView : TextView? = null
    private var title : String = ""
    var warnOnDestroy : Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_transfer, container,false)
        titleView = view.findViewById(R.id.title_text)
        // This applies any title set through setTitle before the view was created.
        titleView?.text = title
        view.findViewById<TextView>(R.id.fileName).text = fileName

        view.findViewById<TextView>(R.id.cancel).setOnClickListener{
            // Closing here goes on to onDestroy, so the warning toast still shows unless
            // warnOnDestroy was set to false.
            dismiss()
        }
        return view
    }

    fun setTitle(title : String){
        this.title = title
        // titleView is null until onCreateView runs, so until then only the stored field changes.
        titleView?.text = title
    }

    /**
     * While warnOnDestroy stays true, destroying the dialog warns the user that transcription goes on in
     * the background. Set it to false to close quietly.
     */
    override fun onDestroy() {
        if(warnOnDestroy)
            ToastUtil.showCenterToast("后台转写中，请勿退出APP")
        super.onDestroy()
    }
}
