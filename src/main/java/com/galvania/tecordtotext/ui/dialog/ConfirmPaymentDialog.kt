package com.galvania.tecordtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.elmemex.base.AgreementContentActivity
import com.galvania.tecordtotext.R

class ConfirmPaymentDialog(val mContext: Context, val toDo: () -> Unit) :
    Dialog(mContext) {
    private lateinit var dialogContent: TextView //协议内容
    private lateinit var cancelBtn: TextView //取消按钮
    private lateinit var confirmBtn: TextView //确定按钮

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm_payment)
        // These attributes are changed on the object the window returns, and the null-safe calls
        // skip the sizing when there is no window.
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT


        dialogContent = findViewById(R.id.dialog_content)
        cancelBtn = findViewById(R.id.cancel_btn)
        confirmBtn = findViewById(R.id.confirm_btn)

        // A ClickableSpan only gets taps when the TextView has a link movement method, so without
        // this line the agreement title would not open anything.
        dialogContent.movementMethod = LinkMovementMethod()
        dialogContent.text = getPrivateText {
            val intent = Intent(mContext, AgreementContentActivity::class.java)
            intent.putExtra("agreement_flag", "fuwu")
            mContext.startActivity(intent)
        }
        cancelBtn.setOnClickListener {
            dismiss()
        }

        confirmBtn.setOnClickListener {
            toDo()
            dismiss()
        }
    }

    /**
     * Both spans cover 0 to hui.length, which is the whole title. EXCLUSIVE_EXCLUSIVE keeps text
     * typed at either edge from taking on the link or the colour. Appending clickHui after the
     * plain prefix carries its spans into the builder, shifted by the prefix length.
     */
    fun getPrivateText(click: ()-> Unit):SpannableStringBuilder{
        val builder = SpannableStringBuilder()
        val hui = "《会员协议》"
        val clickHui = SpannableString(hui)
        clickHui.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                click()
            }
        }, 0, hui.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        //参数
        //what:指定具体哪个类的一个实例该Span所对应
        //start:起始点（包含）
        //end:结束点（不包含）
        //flags:SPAN_EXCLUSIVE_EXCLUSIVE//前后都不包括
        //flags:SPAN_INCLUSIVE_INCLUSIVE//前后都包括
        //flags:SPAN_INCLUSIVE_EXCLUSIVE//前面包括，后面不包括
        //flags:SPAN_EXCLUSIVE_INCLUSIVE//前面不包括，后面包括
        clickHui.setSpan(
            ForegroundColorSpan(Color.parseColor("#F56491")),
            0, hui.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//设置颜色
        builder.append("请确保您已阅读并同意").append(clickHui)
        return builder
    }
}
