/*
 * Shows a bottom sheet of share targets for one FileBean. Each target reports that bean and a
 * fixed position code, 0 to 6, to ShareDialogCallback, then closes; the callback decides what
 * sharing does. Most targets log a MobclickAgent event first. The link, file and text targets log
 * a second purchase event when OtherUtils.isVip() is false, but the callback is called either way.
 * Cancel and a tap outside close the sheet without calling back.
 */
package com.galvania.tecordtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elmemex.base.util.DeviceUtils
import com.umeng.analytics.MobclickAgent
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.utils.OtherUtils

class ShareDialog(val mContext : Context, var fileBean: FileBean, var callback: ShareDialogCallback) : Dialog(mContext,R.style.MyDialog){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        setCanceledOnTouchOutside(true)
        val params = window?.attributes
        // The width is 90% of the screen width, truncated to an Int; for example, a 1080 px screen
        // gives 972 px.
        params?.width = (DeviceUtils.getScreenWidth(mContext) * 0.9f).toInt() //设置宽度
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM
        findViewById<LinearLayout>(R.id.shareWeChat).setOnClickListener{
            MobclickAgent.onEvent(context, "10500_share_weichat")
            callback.itemClick(fileBean, 0)
            dismiss()
        }
        findViewById<LinearLayout>(R.id.shareQQ).setOnClickListener{
            MobclickAgent.onEvent(context, "10501_share_qq")
            callback.itemClick(fileBean, 1)
            dismiss()
        }
        // The "more" target is the only list item that logs no analytics event.
        findViewById<LinearLayout>(R.id.shareMore).setOnClickListener{
            callback.itemClick(fileBean, 2)
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.shareLink).setOnClickListener{
            MobclickAgent.onEvent(context, "10502_share_weichat_privateurl")
            // The VIP check only adds an analytics event; non-VIP users still reach the callback
            // with position 3, as VIP users do.
            if (!OtherUtils.isVip()) {
                MobclickAgent.onEvent(context, "10503_share_weichat_privateurl_goto_purchase")
            }
            callback.itemClick(fileBean, 3)
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.shareFile).setOnClickListener{
            MobclickAgent.onEvent(context, "10504_share_weichat_txt")
            if (!OtherUtils.isVip()) {
                MobclickAgent.onEvent(context, "10505_share_weichat_txt_goto_purchase")
            }
            callback.itemClick(fileBean, 4)
            dismiss()
        }
        findViewById<ConstraintLayout>(R.id.shareText).setOnClickListener{
            MobclickAgent.onEvent(context, "10506_share_character_recognition")
            if (!OtherUtils.isVip()) {
                MobclickAgent.onEvent(context, "10507_share_character_recognition_goto_purchase")
            }
            callback.itemClick(fileBean, 5)
            dismiss()
        }
        // The video target logs one event and has no VIP check.
        findViewById<ConstraintLayout>(R.id.shareVideo).setOnClickListener{
            MobclickAgent.onEvent(context, "10508_share_video_share")
            callback.itemClick(fileBean, 6)
            dismiss()
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener{
            dismiss()
        }
    }

    /**
     * The position codes are 0 WeChat, 1 QQ, 2 more, 3 link, 4 file, 5 text and 6 video. Receivers
     * branch on these numbers, so any change here must be matched there.
     */
    interface ShareDialogCallback{
        fun itemClick(fileBean: FileBean,position: Int)
    }
}
