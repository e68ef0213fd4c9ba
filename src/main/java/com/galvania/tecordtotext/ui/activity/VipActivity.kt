/*
 * Runs a VIP purchase screen with four fixed membership tiers in a horizontal list, a choice of
 * payment channel, testimonials, a banner and a clickable agreement link. A tap on the pay button
 * passes login, VIP and agreement checks, then reaches buyVip, which starts payment through
 * PayUtils with the selected tier and channel. After a delay, buyVip asks the user whether the
 * payment finished. Either answer logs in again through the phone or third-party endpoint, saves
 * the returned user JSON, and closes the screen if OtherUtils.isVip() then holds. paySelectType is
 * shared by the channel listeners and buyVip, and its setter repaints the payment widgets.
 */
package com.galvania.tecordtotext.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation

import androidx.core.os.HandlerCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.elmemex.base.AgreementContentActivity
import com.elmemex.base.BaseApplication
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.bean.UserBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.MD5Utlis
import com.elmemex.base.util.PackageUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.elmemex.base.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.youth.banner.indicator.CircleIndicator
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.adapter.BannerImageAdapter
import com.galvania.tecordtotext.adapter.CommentAdapter
import com.galvania.tecordtotext.adapter.VipAdapter
import com.galvania.tecordtotext.bean.CommentBean
import com.galvania.tecordtotext.bean.DataBean
import com.galvania.tecordtotext.bean.VipItemBean
import com.galvania.tecordtotext.ui.dialog.ConfirmPaymentDialog
import com.galvania.tecordtotext.utils.HttpUtils
import com.galvania.tecordtotext.utils.OtherUtils
import com.galvania.tecordtotext.utils.PayUtils
import com.galvania.tecordtotext.utils.SizeUtils

import kotlinx.android.synthetic.main.activity_vip.*

import java.util.TreeMap

/**
 * Implements VipAdapter.ItemCallback so the tier list can report taps back through itemClick.
 */
class VipActivity : BaseActivity(), VipAdapter.ItemCallback {
    /**
     * Filled once in initView. buyVip matches tier names by fixed index 0 to 3, so the order of
     * the adds below matters.
     */
    private val vipList = ArrayList<VipItemBean>()
    private val commentList = ArrayList<CommentBean>()
    private var adapter: VipAdapter? = null
    private val commentAdapter by lazy { CommentAdapter() }
    /**
     * Values for paySelectType. They are declared above paySelectType because property
     * initialisers run in declaration order, so these are set before that property's initialiser
     * reads ALI_PAY.
     */
    private val ALI_PAY = 0
    private val WX_PAY = 1
    /**
     * Drawable ids for the banner, filled in initView before the adapter is built.
     */
    private val imgList = ArrayList<Int>()
    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }

    /**
     * Builds all static content (tiers, comments, banner images), wires the lists and listeners,
     * then starts the pay-button pulse and sets the agreement text.
     */
    override fun initView() {
        mImmersionBar
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()
        MobclickAgent.onEvent(this, "10400_purchase_show");
        vipList.add(
            VipItemBean(
                "永久卡", 158.0, 138.0, true, "VIP13",
                "${PackageUtils.getAppName(this)}永久VIP",
                "${PackageUtils.getAppName(this)}永久VIP"
            )
        )
        vipList.add(
            VipItemBean(
                "年卡", 148.0, 128.0, false, "VIP12",
                "${PackageUtils.getAppName(this)}一年VIP",
                "${PackageUtils.getAppName(this)}一年VIP"
            )
        )
        vipList.add(
            VipItemBean(
                "季卡", 68.0, 58.0, false, "VIP3",
                "${PackageUtils.getAppName(this)}三个月VIP",
                "${PackageUtils.getAppName(this)}三个月VIP"
            )
        )
        vipList.add(
            VipItemBean(
                "月卡", 58.0, 48.0, false, "VIP1",
                "${PackageUtils.getAppName(this)}一个月VIP",
                "${PackageUtils.getAppName(this)}一个月VIP"
            )
        )
        // Testimonials are hard-coded with ids 0 to 10, each paired with a matching avatar
        // resource.
        commentList.add(CommentBean(0, R.mipmap.ic_vip_avatar_0, "职业导游一枚", "效果很好.识别录音转换出文字简直不要太好用.对我的帮助很大。"))
        commentList.add(
            CommentBean(
                1,
                R.mipmap.ic_vip_avatar_1,
                "初入职场的小白秘书",
                "让我印象最深的就是“录音实时转写”这个功能，能实时将录音转化成文字，超好用。"
            )
        )
        commentList.add(
            CommentBean(
                2,
                R.mipmap.ic_vip_avatar_2,
                "文件整理的文字录入员",
                "语音翻译功能操作很是简单.非常轻松，就将中文翻译成英文了，简单方便。"
            )
        )
        commentList.add(
            CommentBean(
                3,
                R.mipmap.ic_vip_avatar_3,
                "电视台记者",
                "最近一直在询问手机上怎么语音转文字，同事让我试试这个工具，没想到真的可以，真心赞一个。"
            )
        )
        commentList.add(CommentBean(4, R.mipmap.ic_vip_avatar_4, "导师", "试用了一段时间了.确实很不错.识别也很准确.真的很实用。"))
        commentList.add(CommentBean(5, R.mipmap.ic_vip_avatar_5, "大二学生", "必须推荐.真心觉的不错.很久咩遇到这么好用的录音转文字软件了。"))
        commentList.add(CommentBean(6, R.mipmap.ic_vip_avatar_6, "自媒体小白", "抱着试试玩的态度下载的.没想到还挺好用的.最近都用这个记录备忘录和资料.挺省事的。"))
        commentList.add(CommentBean(7, R.mipmap.ic_vip_avatar_7, "小运营一枚", "确实是挺好用的.很强大的一款APP.操作虽然简单.但实用性却一点都不差。"))
        commentList.add(CommentBean(8, R.mipmap.ic_vip_avatar_8, "会议记录员", "好用.绝了设计简洁.使用方便.挺好用的一个录音识别工具。没有那么多花里胡哨的。"))
        commentList.add(CommentBean(9, R.mipmap.ic_vip_avatar_9, "打酱油小白", "放我们轻松的记录所想到的一些事情.这个软件非常强大.非常值得推荐.普通话的识别度非常非常的高。"))
        commentList.add(CommentBean(10, R.mipmap.ic_vip_avatar_10, "英语学生", "有了语音翻译功能.我再也不用担心自己听不懂英语.简直就是翻译神器。"))

        // Shows the price of whichever tier has select set to true. If several did, the last one
        // would win. If none did, the text keeps its layout value.
        for (bean in vipList) {
            if (bean.select == true) {
                pay_price_text.text = "${SizeUtils.numFormat(bean.new_price, 1, 3, 1, 1)}元"
            }
        }
        // The activity is passed both as context and as the ItemCallback, so tier taps come back
        // to itemClick.
        adapter = VipAdapter(this, vipList, this)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        commentAdapter?.setData(commentList)
        commentRecycler.layoutManager = LinearLayoutManager(this)
        commentRecycler.adapter = commentAdapter

        // The property initialiser does not run the custom setter, and the views do not exist yet
        // at construction. This explicit assignment is what first paints the Alipay widgets as
        // selected.
        paySelectType = ALI_PAY
        wx_pay.setOnClickListener {
            paySelectType = WX_PAY
        }
        ali_pay.setOnClickListener {
            paySelectType = ALI_PAY
        }
        // Checks run in order: the stored "islogin" flag, then VIP status, then the agreement
        // checkbox. A user who is not logged in is sent to LoginActivity and nothing is bought.
        payBtn.setOnClickListener {
            if (SPUtil.getInstance().getBoolean("islogin", false)) {
                if (!OtherUtils.isVip()) {
                    MobclickAgent.onEvent(this, "10407_purchase_pay");
                    if (smooth_check_box.isChecked) {
                        buyVip()
                    } else {
                        // Confirming in the dialog ticks the checkbox before buying, so the next
                        // tap goes straight to buyVip.
                        ConfirmPaymentDialog(this) {
                            smooth_check_box.isChecked = true
                            buyVip()
                        }.show()
                    }
                } else {
                    ToastUtil.showCenterToast("您已是VIP")
                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        imgList.add(R.mipmap.banner_1)
        imgList.add(R.mipmap.banner_2)
        imgList.add(R.mipmap.banner_3)
        imgList.add(R.mipmap.banner_4)
        imgList.add(R.mipmap.banner_5)

        banner.addBannerLifecycleObserver(this)//生命周期管理
            .setIndicator(CircleIndicator(this))
            .setBannerRound(20f)
            .setAdapter(BannerImageAdapter(imgList))
            .setIndicatorSelectedColor(Color.parseColor("#0c0c0c"))
            .setIndicatorNormalColor(Color.parseColor("#cccccc"))


        // Scales both axes from 100% to 90% around the button's centre. With 1000 ms per pass,
        // REVERSE mode and a repeat count of -1 (infinite), the button pulses 100→90→100% every 2
        // s until the view stops it.
        var scaleAnimation = ScaleAnimation(
            1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        );
        scaleAnimation.interpolator = LinearInterpolator()
        scaleAnimation.duration = 1000
        scaleAnimation.repeatCount = -1
        scaleAnimation.repeatMode = Animation.REVERSE
        payBtn.startAnimation(scaleAnimation)

        // ClickableSpan only receives taps when the TextView has a LinkMovementMethod.
        agree_text.movementMethod = LinkMovementMethod()
        agree_text.setText(getAgreeText())

    }

    /**
     * Builds "我已阅读并同意《会员协议》。". Only the bracketed title is coloured and clickable, because both
     * spans cover 0 to ss.length of that piece alone. A tap opens AgreementContentActivity with
     * the "agreement_flag" extra.
     */
    private fun getAgreeText(): SpannableStringBuilder {
        val msgSpanText = SpannableStringBuilder()
        var ss = SpannableString("《会员协议》")

        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@VipActivity, AgreementContentActivity::class.java)
                intent.putExtra("agreement_flag", "fuwu")
                startActivity(intent)
            }
        }, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(
            ForegroundColorSpan(Color.parseColor("#F56491")),
            0,
            ss.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        msgSpanText.append("我已阅读并同意")
            .append(ss)
            .append("。")
        return msgSpanText
    }

    /**
     * Called by VipAdapter with the tapped index. It only updates the shown price from
     * vipList[position]. buyVip still pays for the tier whose select flag is true.
     */
    override fun itemClick(position: Int) {
        pay_price_text.text =
            "${SizeUtils.numFormat(vipList.get(position).new_price, 1, 3, 1, 1)}元"
    }

    /**
     * Every assignment repaints three places: the two channel rows (active colour vs #CFCFCF) and
     * the pay button's icon and label. Any value other than ALI_PAY is treated as WeChat.
     */
    var paySelectType = ALI_PAY
        set(value) {
            field = value
            if (field == ALI_PAY) {
                ali_pay_icon.setImageResource(R.drawable.ic_pay_ali_y)
                ali_pay_text.setTextColor(Color.parseColor("#4D82FF"))
                wx_pay_icon.setImageResource(R.drawable.ic_pay_wechat_n)
                wx_pay_text.setTextColor(Color.parseColor("#CFCFCF"))
                payIcon.setImageResource(R.drawable.ic_pay_ali_y)
                payText.text = "支付宝支付"
            } else {
                ali_pay_icon.setImageResource(R.drawable.ic_pay_ali_n)
                ali_pay_text.setTextColor(Color.parseColor("#CFCFCF"))
                wx_pay_icon.setImageResource(R.drawable.ic_pay_wechat_y)
                wx_pay_text.setTextColor(Color.parseColor("#0DD456"))
                payIcon.setImageResource(R.drawable.ic_pay_wechat_y)
                payText.text = "微信支付"
            }
        }
    public var isPaying = false
    var showDialog = 0
    /**
     * Picks the tier, logs analytics, checks that the chosen payment app is installed, then starts
     * payment and schedules the completion prompt. It needs the views and loadingDialog from
     * initView.
     */
    fun buyVip() {
        isPaying = true
        showDialog = 0
        // If no tier has select == true, this default-constructed bean is what gets passed to
        // PayUtils.
        var payVipBean = VipItemBean()
        for (i in vipList.indices) {
            if (vipList[i].select == true) {
                payVipBean = vipList[i]
                break
            }
        }
        // Compared against names at indices 0 to 3 of vipList. A tier name matching none of them
        // logs no tier event, and the purchase still goes ahead.
        when (payVipBean.name) {
            vipList[0].name -> {
                MobclickAgent.onEvent(this, "10401_purchase_permanent");
            }
            vipList[1].name -> {
                MobclickAgent.onEvent(this, "10402_purchase_year");
            }
            vipList[2].name -> {
                MobclickAgent.onEvent(this, "10403_purchase_quarter");
            }
            vipList[3].name -> {
                MobclickAgent.onEvent(this, "10404_purchase_month");
            }
        }
        var pay_type = "ALI"
        if (paySelectType == ALI_PAY) {
            MobclickAgent.onEvent(this, "10405_purchase_ailpay");
            pay_type = "ALI"
            // Checked before the loading dialog is shown. On a missing app it returns with only a
            // toast, so no payment is started and nothing is posted.
            if (!PackageUtils.isAppExist(this, "com.eg.android.AlipayGphone")) {
                ToastUtils.getInstance(this).showShortToast("支付宝未安装")
                return
            }
        } else {
            MobclickAgent.onEvent(this, "10406_purchase_wechatpay");
            pay_type = "WX"
            if (!PackageUtils.isAppExist(this, "com.tencent.mm")) {
                ToastUtils.getInstance(this).showShortToast("微信未安装")
                return
            }
        }
        loadingDialog.show()
        // The returned object is kept so that whichever button the user picks in the delayed
        // prompt can destroy it.
        val web = PayUtils.payByWXOrALI(this, web, payVipBean, pay_type)
        // After 8 s, ask the user whether the payment went through and re-check VIP status
        HandlerCompat.postDelayed(BaseApplication.handler, Runnable {
            loadingDialog.dismiss()
            // Not cancelable, so the user must pick a button. Both buttons do the same thing:
            // destroy the payment object and re-check VIP status from the server.
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("是否完成支付")
                .setNegativeButton("否") { _, _ ->
                    web.destroy()
                    checkVip()
                }
                .setPositiveButton("是") { _, _ ->
                    web.destroy()
                    checkVip()
                }.show()
        }, this, 8000)
    }

    /**
     * Re-login picks its endpoint from the stored "isloginbythird" flag. Both paths dismiss the
     * loading dialog shown here on every outcome.
     */
    private fun checkVip() {
        loadingDialog.show()
        if (SPUtil.getInstance().getBoolean("isloginbythird")) {
            otherLogin()
        } else {
            login()
        }
    }

    /**
     * Closes the screen whenever a stored "isvip" flag is true on resume, for example when
     * returning from the payment app or from LoginActivity.
     */
    override fun onResume() {
        super.onResume()
        if (SPUtil.getInstance().getBoolean("isvip")) {
            finish()
        }
    }

    override fun onDestroy() {
        // The pay check is posted on the app-wide handler: drop it with this screen
        BaseApplication.handler.removeCallbacksAndMessages(this)
        super.onDestroy()
    }

    /**
     * Refreshes the user through "passport.loginThird" with the stored openid and login type,
     * which default to empty strings when missing. It then reports payment success or failure from
     * the refreshed VIP state.
     */
    private fun otherLogin() {
        // TreeMap keeps the parameters in key order, so whatever HttpUtils does with them sees
        // "openId" before "type".
        val map: MutableMap<String, String> = TreeMap()
        val openid: String = SPUtil.getInstance().getString("openid", "")
        map["openId"] = openid
        val type: String = SPUtil.getInstance().getString("logintype", "")
        map["type"] = type
        HttpUtils.getData(
            map,
            "passport.loginThird",
            object : HttpUtils.RequestCallback {
                // The response is parsed first as UserBean and then, if that throws, as DataBean.
                // Only msg is read from either, so a reply of either shape can signal "OK".
                override fun onSuccess(response: String) {
                    LogUtils.e("支付后--------->$response")
                    var code: String? = null
                    try {
                        val userBean = GsonUtils
                            .parseObject<UserBean>(response, UserBean::class.java)
                        code = userBean.msg
                    } catch (e: Exception) {
                        try {
                            val dataBean = GsonUtils
                                .parseObject<DataBean>(response, DataBean::class.java)
                            code = dataBean.msg
                        } catch (e1: Exception) {
                            // Both parses failed, so the payment is counted as cancelled. The UI
                            // work goes through runOnUiThread whichever thread HttpUtils calls
                            // back on.
                            runOnUiThread(Runnable {
                                loadingDialog.dismiss()
                                MobclickAgent.onEvent(this@VipActivity, "10409_purchase_pay_cancel")
                                ToastUtil.showCenterToast("请求失败，请稍后重试")
                            })
                            return
                        }
                    }
                    try {
                        // The raw response is saved as "userbean" before isVip() runs on the UI
                        // thread. Success finishes the activity. A non-VIP result counts as a
                        // failed payment, and the screen stays open.
                        if (code == "OK") {
                            SPUtil.getInstance().putString("userbean", response)
                            // Keeps checkVip on the third-party path for any later re-check.
                            SPUtil.getInstance().putBoolean("isloginbythird", true)
                            runOnUiThread(Runnable {
                                if (OtherUtils.isVip()) {
                                    MobclickAgent.onEvent(this@VipActivity, "10408_purchase_pay_sucess")
                                    loadingDialog.dismiss()
                                    ToastUtil.showCenterToast("支付成功")
                                    finish()
                                } else {
                                    MobclickAgent.onEvent(this@VipActivity, "10409_purchase_pay_cancel")
                                    loadingDialog.dismiss()
                                    ToastUtil.showCenterToast("支付失败")
                                }
                            })
                        } else {
                            runOnUiThread(Runnable {
                                loadingDialog.dismiss()
                                ToastUtil.showCenterToast("请求失败，请稍后重试")
                            })
                        }
                    } catch (e: Exception) {
                        runOnUiThread(Runnable {
                            MobclickAgent.onEvent(this@VipActivity, "10409_purchase_pay_cancel")
                            loadingDialog.dismiss()
                            ToastUtil.showCenterToast("请求失败，请稍后重试")
                        })
                    }
                }

                // A network or request failure only dismisses the loader and shows a toast, with
                // no analytics event.
                override fun onFailure(msg: String, e: Exception) {
                    runOnUiThread(Runnable {
                        loadingDialog.dismiss()
                        ToastUtil.showCenterToast("请求失败，请稍后重试")
                    })
                }
            })
    }

    /**
     * Same flow as otherLogin, but through "passport.loginMobile" with the stored username and
     * password. It does not touch the "isloginbythird" flag.
     */
    private fun login() {
        val map: MutableMap<String, String> = TreeMap()
        val mobile: String = SPUtil.getInstance().getString("username")
        map["mobile"] = mobile
        // The stored password is MD5-hashed before sending, so the map holds the hash, never the
        // stored value itself.
        val pwd: String = MD5Utlis.md5(SPUtil.getInstance().getString("userpwd"))
        map["password"] = pwd
        HttpUtils.getData(
            map, "passport.loginMobile",
            object : HttpUtils.RequestCallback {
                // Parsing and result handling match otherLogin's callback step for step.
                override fun onSuccess(response: String) {
                    LogUtils.e("支付后--------->$response")
                    var code: String? = null
                    try {
                        val userBean = GsonUtils
                            .parseObject<UserBean>(response, UserBean::class.java)
                        code = userBean.msg
                    } catch (e: Exception) {
                        try {
                            val dataBean = GsonUtils
                                .parseObject<DataBean>(response, DataBean::class.java)
                            code = dataBean.msg
                        } catch (e1: Exception) {
                            runOnUiThread(Runnable {
                                loadingDialog.dismiss()
                                MobclickAgent.onEvent(this@VipActivity, "10409_purchase_pay_cancel")
                                ToastUtil.showCenterToast("请求失败，请稍后重试")
                            })
                            return
                        }
                    }
                    try {
                        if (code == "OK") {
                            SPUtil.getInstance().putString("userbean", response)
                            runOnUiThread(Runnable {
                                if (OtherUtils.isVip()) {
                                    MobclickAgent.onEvent(this@VipActivity, "10408_purchase_pay_sucess")
                                    loadingDialog.dismiss()
                                    ToastUtil.showCenterToast("支付成功")
                                    finish()
                                } else {
                                    MobclickAgent.onEvent(this@VipActivity, "10409_purchase_pay_cancel")
                                    loadingDialog.dismiss()
                                    ToastUtil.showCenterToast("支付失败")
                                }
                            })
                        } else {
                            runOnUiThread(Runnable {
                                loadingDialog.dismiss()
                                ToastUtil.showCenterToast("请求失败，请稍后重试")
                            })
                        }
                    } catch (e: Exception) {
                        runOnUiThread(Runnable {
                            MobclickAgent.onEvent(this@VipActivity, "10409_purchase_pay_cancel")
                            loadingDialog.dismiss()
                            ToastUtil.showCenterToast("请求失败，请稍后重试")
                        })
                    }
                }

                // As in otherLogin, a request failure is only toasted, and the user stays on the
                // screen.
                override fun onFailure(msg: String, e: Exception) {
                    runOnUiThread(Runnable {
                        loadingDialog.dismiss()
                        ToastUtil.showCenterToast("请求失败，请稍后重试")
                    })
                }
            })
    }
}
