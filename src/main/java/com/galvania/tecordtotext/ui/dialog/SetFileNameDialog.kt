/*
 * Asks for a recording's file name, pre-filled with TimeUtils.getStringDate(), and passes it to
 * SetNameCallback only when it is non-blank and no stored FileBean already has that name plus
 * ".wav". The two-argument constructor has to be used, because it sets both the context used to
 * inflate the layout and the callback. A re-created instance lacks both and dismisses itself in
 * onCreate. The dialog also watches its own text field, so the clear button is shown only while
 * there is text.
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

import com.elmemex.base.util.TimeUtils
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.gen.FileBeanDao

/**
 * The dialog registers itself as the field's TextWatcher, and only afterTextChanged does any work.
 */
class SetFileNameDialog() : DialogFragment(),TextWatcher{
    lateinit var mContext : Context
    lateinit var callback : SetNameCallback

    constructor(mContext : Context, callback : SetNameCallback) : this() {
        this.mContext = mContext
        this.callback = callback
    }

    private var noBtn : TextView? = null
    private var yesBtn : TextView? = null
    private var edText : EditText? = null
    private var closeBtn : ImageView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // setStyle is called in onAttach, before the dialog window is built, so the no-title
        // FullDialog style takes effect.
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
        // The layout is inflated with mContext rather than the inflater argument, so this needs
        // the constructor that sets mContext.
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_rename, container,false)
        view.findViewById<TextView>(R.id.title_text).text = "设置文件名称"
        noBtn = view.findViewById(R.id.no)
        yesBtn = view.findViewById(R.id.yes)
        edText = view.findViewById(R.id.etFolderName)
        closeBtn = view.findViewById(R.id.close)
        edText?.hint = "请输入文件名称"
        edText?.setText(TimeUtils.getStringDate())
        noBtn?.setOnClickListener {
            dismiss()
        }
        yesBtn?.setOnClickListener {
            // Trimming makes an all-space name count as empty, and the trimmed text is what is
            // checked and passed on: "  memo " becomes "memo".
            val name = edText?.text?.toString()!!.trim()
            if(name.isNotEmpty()){
                // The query matches the stored File_name against the name with ".wav" added, so
                // "memo" is checked as "memo.wav"; any count above zero blocks it.
                val size = DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(FileBeanDao.Properties.File_name.eq("$name.wav")).size
                if (size > 0) {
                    ToastUtil.showToast("该文件已存在")
                } else {
                    // The callback gets the name without the extension and runs before dismiss. If
                    // the name is empty or taken, the dialog stays open.
                    callback.fileName(name)
                    dismiss()
                }
            }else{
                ToastUtil.showToast("名称不可为空")
            }
        }

        closeBtn?.setOnClickListener{
            // Clearing the text fires afterTextChanged, which hides this button.
            edText?.setText("")
            edText?.requestFocus()
        }
        // The listener is added after the pre-fill, so the date text does not fire
        // afterTextChanged, and the button keeps its layout visibility until the first edit.
        edText?.addTextChangedListener(this)
        return view
    }

    override fun afterTextChanged(s: Editable?) {
        // INVISIBLE, not GONE, keeps the button's space, so the field does not shift as text comes
        // and goes.
        if(s == null || s.isEmpty()){
            closeBtn?.visibility = View.INVISIBLE
        }else{
            closeBtn?.visibility = View.VISIBLE
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    interface SetNameCallback{
        fun fileName(name : String)
    }

}
