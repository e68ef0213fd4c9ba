/*
 * Shows a four-page onboarding guide, each page two captions and an animated asset image loaded
 * with Glide. Tapping btn advances state and updateView redraws. Going past the last page, or
 * tapping skip, stores notFirst = true through SPUtil and finishes. The back key is ignored, so
 * these are the only ways out.
 */
package com.galvania.tecordtotext.ui.activity

import com.bumptech.glide.Glide
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.bean.GuideBean
import kotlinx.android.synthetic.main.activity_first_guide.*

class FirstGuideActivity : BaseActivity() {

    // Index of the current page in mList: 0 shows the first page, and a value equal to the list
    // size ends the guide.
    private var state = 0
    private val mList by lazy { mutableListOf<GuideBean>() }

    override fun getLayoutId() = R.layout.activity_first_guide

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(false).init()

        with(mList) {
            add(
                GuideBean(
                    "file:///android_asset/guide/guide_1.gif", "录音实时转写", "边录边转，准确率高达98%")
            )
            add(
                GuideBean(
                    "file:///android_asset/guide/guide_2.gif", "导入外部音频", "多种音频格式，多种语言识别"
                )
            )
            add(
                GuideBean(
                    "file:///android_asset/guide/guide_3.gif", "语音翻译", "无需打字，快速翻译")
            )
            add(
                GuideBean(
                    "file:///android_asset/guide/guide_4.gif", "文字转语音", "多种主播声音任你选")
            )
        }

        skip.setOnClickListener {
            SPUtil.getInstance().putBoolean("notFirst", true)
            finish()
        }

        btn.setOnClickListener {
            state++
            updateView()
        }

        updateView()
    }

    // 引导页不响应返回键
    override fun onBackPressed() {

    }

    private fun updateView() {
        // With four pages, the fourth tap makes state 4, so the else branch saves the flag and
        // closes instead of indexing past the list.
        if (state < mList.size) {
            text1.text = mList[state].text1
            text2.text = mList[state].text2

            Glide.with(this)
                .load(mList[state].img)
                .into(iv_guide)
        } else {
            SPUtil.getInstance().putBoolean("notFirst", true)
            finish()
        }
    }

}
