/*
 * Hosts a two-tab pager for one audio tool picked by the launching intent, with both tabs built
 * from the same tool index. Tab colours follow the selected page whether the user swipes or taps a
 * tab label. A result coming back under CODE is passed on to this screen's caller before it
 * closes. Every page in the fragments list is released on each pause and again on destroy, so
 * instantiateItem keeps the list pointing at the fragments actually attached.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Intent
import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.BaseFragment
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.ui.fragment.ToolsSelectFileFragment
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.ArrayList

class ToolsSelectFileActivity : BaseActivity() {

    /**
     * Holds the pages in tab order, index 0 for the first tab and 1 for the second; the pause and
     * destroy handlers cast every entry to ToolsSelectFileFragment.
     */
    private val fragments: MutableList<BaseFragment> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.activity_tools_select_file
    }

    companion object {
        const val PAGE_KEY = "page_key"
        const val CODE = 1006
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()
        // A missing extra gives 0, which falls to the else title like any value other than 1 or 2;
        // for example, an extra of 1 picks the second title and builds both pages with 1 as their
        // first argument.
        val pageIndex = intent.getIntExtra(PAGE_KEY, 0)
        findViewById<TextView>(R.id.title_text).text = when (pageIndex) {
            2 -> "音频裁剪"
            1 -> "音频分割"
            else -> "音频格式转换"
        }
        // The two pages differ only in the second argument: 0 for the first tab, 1 for the second.
        fragments.add(ToolsSelectFileFragment(pageIndex, 0))
        fragments.add(ToolsSelectFileFragment(pageIndex, 1))
        // The start colours match page 0, which the pager shows first.
        findViewById<TextView>(R.id.tab1).setTextColor(Color.parseColor("#09C1CE"))
        findViewById<TextView>(R.id.tab2).setTextColor(Color.parseColor("#CFCFCF"))
        findViewById<ViewPager>(R.id.viewpager).adapter =
            (object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return fragments.size
                }

                // After a re-creation the pager hands back the fragments the system restored, so
                // the list keeps the live pages that pause and destroy release.
                override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    super.instantiateItem(container, position).also {
                        fragments[position] = it as BaseFragment
                    }
            })
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Any position other than 0 counts as the second tab, which holds while the
                // adapter has two pages.
                if (position == 0) {
                    findViewById<TextView>(R.id.tab1).setTextColor(Color.parseColor("#09C1CE"))
                    findViewById<TextView>(R.id.tab2).setTextColor(Color.parseColor("#CFCFCF"))
                } else {
                    findViewById<TextView>(R.id.tab2).setTextColor(Color.parseColor("#09C1CE"))
                    findViewById<TextView>(R.id.tab1).setTextColor(Color.parseColor("#CFCFCF"))
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        findViewById<TextView>(R.id.tab1).setOnClickListener {
            findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        }
        findViewById<TextView>(R.id.tab2).setOnClickListener {
            findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        }
        findViewById<ImageView>(R.id.barBack).setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only requests started with CODE close this screen; the result code is forwarded but
            // the returned Intent is not.
            CODE -> {// 处理的结果返回
                setResult(resultCode) // 返回结果，结束掉当前界面
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        fragments.forEach {
            (it as ToolsSelectFileFragment).doRelease()
        }
    }

    override fun onDestroy() {
        // This runs after onPause has already released every page, so each page gets doRelease
        // more than once.
        fragments.forEach {
            (it as ToolsSelectFileFragment).doRelease()
        }
        super.onDestroy()
    }

}
