/*
 * Shows a message-only dialog that is full width and pinned to the top of the screen, and that
 * closes on back or an outside tap. The text is read only in onCreate, so setMsg must be called
 * before show().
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
class PermissionPopDialog(context: Context) : Dialog(context, R.style.MyDialog) {
    private var msgText = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission_pop)
        //让对话框的宽度铺满屏幕
        val dialogWindow = window
        val lp = dialogWindow?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Top gravity keeps the message clear of a dialog centered on the screen.
        lp?.gravity = Gravity.TOP
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        findViewById<TextView>(R.id.tv_msg).text = msgText
    }

    fun setMsg(str: String): PermissionPopDialog{
        msgText = str
        return this
    }
}
