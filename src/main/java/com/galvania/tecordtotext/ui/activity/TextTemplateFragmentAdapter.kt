package com.galvania.tecordtotext.ui.activity

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.galvania.tecordtotext.ui.fragment.TextTemplateFragment

class TextTemplateFragmentAdapter(private val activity: TextTemplateActivity,private val fragmentList: ArrayList<TextTemplateFragment>) : FragmentStateAdapter(activity) {
    /**
     * The page count follows the list size.
     */
    override fun getItemCount(): Int = fragmentList.size
    /**
     * Returns a new fragment with the texts of the caller's fragment for each position, as the
     * pager may ask again for a page it has dropped.
     */
    override fun createFragment(position: Int): Fragment = TextTemplateFragment(fragmentList[position].list)

}
