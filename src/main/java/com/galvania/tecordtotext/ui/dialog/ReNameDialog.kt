/*
 * Renames a FileBean while keeping its extension. The editor shows the name without its last dot
 * suffix. On confirm, the suffix is added back, the full name is checked against the database for
 * an exact duplicate, and the result is written into bean.file_name. The changed bean then goes to
 * ReNameCallback.fileName, and this dialog only queries the database and stores nothing itself.
 * bean and callback are set only by the secondary constructor.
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
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.gen.FileBeanDao

class ReNameDialog() : DialogFragment(),TextWatcher {
        lateinit var bean: FileBean
        lateinit var callback: ReNameCallback

        constructor(bean: FileBean, callback: ReNameCallback) : this() {
            this.bean = bean
            this.callback = callback
        }

        private var noBtn: TextView? = null
        private var yesBtn: TextView? = null
        private var edText: EditText? = null
        private var closeBtn: ImageView? = null

        override fun onAttach(context: Context) {
            super.onAttach(context)
            setStyle(STYLE_NO_TITLE, R.style.FullDialog)
        }

        /**
         * A copy the system re-creates after a rotation or process death has no bean or callback,
         * so it closes.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (!::callback.isInitialized) dismiss()
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_rename, container, false)
            // type holds the suffix including its dot, or stays empty when the name has no dot.
            var type = ""
            noBtn = view.findViewById(R.id.no)
            yesBtn = view.findViewById(R.id.yes)
            edText = view.findViewById(R.id.etFolderName)
            closeBtn = view.findViewById(R.id.close)
            val fileName = bean.file_name
            // The split uses the last dot: "a.b.wav" gives type ".wav" and the field "a.b",
            // "notes" gives an empty type and the whole name, and ".wav" alone gives an empty
            // field.
            if(fileName.lastIndexOf(".") != -1){
                type = fileName.substring(fileName.lastIndexOf("."))
                edText?.setText(fileName.substring(0, fileName.lastIndexOf(".")))
            }else{
                edText?.setText(bean.file_name)
            }
            noBtn?.setOnClickListener {
                dismiss()
            }
            yesBtn?.setOnClickListener {
                val newName = edText?.text?.toString()!!
                if(newName.isNotEmpty()) {
                    // The duplicate check compares the full new name with its suffix, so "a.b"
                    // plus ".wav" is looked up as "a.b.wav", and any matching row blocks the
                    // rename.
                    val sameName = DaoUtilsStore.getInstance().getFileDaoUtils()
                        .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq(newName+type))
                    if (sameName.size > 0){
                        ToastUtil.showCenterToast("该文件已存在")
                    }else {
                        // The bean is changed in place before the callback, so the caller receives
                        // the same object with the new name already set.
                        bean.file_name = newName + type
                        callback.fileName(bean)
                        dismiss()
                    }
                }else{
                    ToastUtil.showToast("名称不可为空")
                }
            }
            closeBtn?.setOnClickListener {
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
        if (s == null || s.isEmpty()) {
            closeBtn?.visibility = View.INVISIBLE
        }else{
            closeBtn?.visibility = View.VISIBLE
        }
    }
    interface ReNameCallback{
        fun fileName(bean: FileBean)
    }
}
