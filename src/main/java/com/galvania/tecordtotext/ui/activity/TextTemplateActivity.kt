/*
 * Builds a tabbed pager of canned texts: each list in templates becomes one TextTemplateFragment,
 * the pager shows them through TextTemplateFragmentAdapter, and TabLayoutMediator labels each tab
 * from titles by position. titles and templates are matched only by index, so they must keep the
 * same length and order.
 */
package com.galvania.tecordtotext.ui.activity

import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.elmemex.base.baseclass.BaseActivity
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.ui.fragment.TextTemplateFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * 素材: template texts for text to speech, one page per category. A page returns the picked text
 * itself (result code 102, extra "text_key").
 */
class TextTemplateActivity : BaseActivity() {

    /**
     * Tab labels, read by position in the mediator callback; index i names the page built from
     * templates[i].
     */
    private val titles = listOf("广告", "祝福", "播报")
    private val templates = listOf(
        mutableListOf(
            "新店开业，全场商品八折优惠，欢迎各位新老顾客进店选购！",
            "会员日到店消费满一百元立减二十元，活动仅限今天，先到先得。"
        ),
        mutableListOf(
            "祝您新年快乐，身体健康，万事如意，阖家幸福！",
            "生日快乐！愿你每天都有好心情，所有的愿望都能实现。"
        ),
        mutableListOf(
            "各位乘客请注意，列车即将进站，请站在黄色安全线以内候车。",
            "温馨提示：请保管好随身物品，有序排队，谢谢您的配合。"
        )
    )

    override fun getLayoutId() = R.layout.activity_text_template

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        findViewById<ImageView>(R.id.barBack).setOnClickListener { finish() }
        val fragments = ArrayList<TextTemplateFragment>()
        templates.forEach { fragments.add(TextTemplateFragment(it)) }
        val pager = findViewById<ViewPager2>(R.id.templatePager)
        pager.adapter = TextTemplateFragmentAdapter(this, fragments)
        // The adapter is set just above because attach() fails on a pager that has none.
        TabLayoutMediator(findViewById<TabLayout>(R.id.templateTabs), pager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }
}
