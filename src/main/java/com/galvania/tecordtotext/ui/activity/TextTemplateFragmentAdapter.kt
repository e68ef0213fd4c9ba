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
     * Returns the caller's own fragment instance for each position, so the list must hold one
     * fragment per page.
     */
    override fun createFragment(position: Int): Fragment = fragmentList[position]

}
