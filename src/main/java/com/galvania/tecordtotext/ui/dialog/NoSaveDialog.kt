/*
 * Asks the user to confirm leaving without saving a recording. Confirm calls
 * NoSaveCallback.notSave and then dismisses, while cancel only dismisses. The prompt comes from
 * titleText, which is read once in onCreateView.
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

class NoSaveDialog(var callback: NoSaveCallback) : DialogFragment(){

    var titleText: String = "录音未保存，您确定要退出吗？"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setStyle(STYLE_NO_TITLE, R.style.FullDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_no_save, container, false)
        view.findViewById<TextView>(R.id.title_text).text = titleText
        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            callback.notSave()
            dismiss()
        }
        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        return view
    }

    /**
     * Must be called before the view is created, because a later call changes the field but not
     * the text already shown.
     */
    fun setTitle(titleText:String){
        this.titleText = titleText
    }

    interface NoSaveCallback{
        fun notSave()
    }
}
