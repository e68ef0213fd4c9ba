package com.galvania.tecordtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.galvania.tecordtotext.R

class CouponDialog(context: Context, val toDo:()->Unit) : Dialog(context, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_coupon)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        setCanceledOnTouchOutside(true)

        val confirm = findViewById<TextView>(R.id.confirm)
        confirm.setOnClickListener {
            // The action runs before the dialog closes.
            toDo()
            dismiss()
        }

    }
}
