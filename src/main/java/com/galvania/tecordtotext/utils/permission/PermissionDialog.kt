/*
 * Shows a confirmation dialog before a permission request, with a message and two buttons whose
 * texts can be changed through chained setters. The setters only store values, and onCreate copies
 * them into the views. Because of this, they must be called before the first show(). Each button
 * runs its callback and then dismisses the dialog.
 */
package com.galvania.tecordtotext.utils.permission

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.galvania.tecordtotext.R

/**
 * 权限提示弹窗
 */
class PermissionDialog(
    context: Context,
    private val confirmToDo: () -> Unit,
    private val cancelToDo: () -> Unit
) : Dialog(context, R.style.MyDialog) {
    private var confirmText = "去授权"
    private var cancelText = "取消"
    private var msgText = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        //让对话框的宽度铺满屏幕
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        findViewById<TextView>(R.id.cancelBtn).text = cancelText
        findViewById<TextView>(R.id.confirmBtn).text = confirmText
        findViewById<TextView>(R.id.tv_msg).text = msgText
        // The callback runs before dismiss(), so it still executes while the dialog is showing.
        findViewById<TextView>(R.id.cancelBtn).setOnClickListener {
            cancelToDo()
            dismiss()
        }
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            confirmToDo()
            dismiss()
        }
    }


    /**
     * Each setter returns this so that calls can be chained before show().
     */
    fun setCancelText(str: String):PermissionDialog{
        cancelText = str
        return this
    }
    fun setConfirmText(str: String):PermissionDialog{
        confirmText = str
        return this
    }

    fun setMsg(str: String):PermissionDialog{
        msgText = str
        return this
    }
}
