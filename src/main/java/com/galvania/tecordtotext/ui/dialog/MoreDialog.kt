/*
 * Shows a bottom-anchored action menu for one FileBean and turns each tapped row into one
 * MoreCallback call. Every action row passes the same bean to its callback method and then
 * dismisses the dialog, so the caller does the real work after the menu is gone. Cancel closes the
 * menu without any callback. Which rows and badges show is decided once in onCreate, from
 * bean.is_folder and OtherUtils.isVip().
 */
package com.galvania.tecordtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elmemex.base.util.DeviceUtils
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.utils.OtherUtils

class MoreDialog(val mContext: Context, var bean: FileBean,var callback: MoreCallback) : Dialog(mContext,R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_more)
        setCanceledOnTouchOutside(true)
        val params = window?.attributes
        // Width is 90% of the screen width, for example 972 px on a 1080 px screen, and height
        // wraps the content.
        params?.width = (DeviceUtils.getScreenWidth(mContext)*0.9f).toInt()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM
        // Folders lose the ll1 group and the move row, so move can only be reached for non-folder
        // beans.
        if(bean.is_folder) {
            findViewById<LinearLayout>(R.id.ll1).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.move).visibility = View.GONE
        }
        if(OtherUtils.isVip()) {
            findViewById<ImageView>(R.id.textVipTip).visibility = View.GONE
            findViewById<ImageView>(R.id.yunVipTip).visibility = View.GONE
        }
        // Each handler calls the callback before dismiss, so the callback runs while the dialog is
        // still showing.
        findViewById<ConstraintLayout>(R.id.toText).setOnClickListener {
            callback.toText(bean)
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.toYun).setOnClickListener {
            callback.toYun(bean)
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.tailor).setOnClickListener {
            callback.tailor(bean)
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.move).setOnClickListener {
            callback.move(bean)
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.rename).setOnClickListener {
            callback.rename(bean)
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.delete).setOnClickListener {
            callback.delete(bean)
            dismiss()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
    }
    interface MoreCallback{
        fun toText(bean: FileBean)
        fun toYun(bean: FileBean)
        fun tailor(bean: FileBean)
        fun move(bean: FileBean)
        fun rename(bean: FileBean)
        fun delete(bean: FileBean)
    }
}
