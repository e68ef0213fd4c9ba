/*
 * Shows a list of template texts. Tapping one returns it to the hosting activity as a result and
 * finishes that activity. The secondary constructor stores the texts in the fragment arguments,
 * and the list property reads them back on every access.
 */
package com.galvania.tecordtotext.ui.fragment

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.BaseFragment
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.adapter.TextTemplateAdapter

class TextTemplateFragment() : BaseFragment(),TextTemplateAdapter.TextTemplateCallback {
    // The texts live in the arguments, so a fragment the system re-creates keeps them.
    constructor(list: MutableList<String>) : this() {
        arguments = Bundle().apply { putStringArrayList("list", ArrayList(list)) }
    }

    /**
     * With the no-arg constructor there are no arguments, so requireArguments throws
     * IllegalStateException. The !! also throws if the "list" entry is missing.
     */
    val list: MutableList<String> get() = requireArguments().getStringArrayList("list")!!

    override fun getLayoutId(): Int {
        return R.layout.fragment_text_template
    }

    override fun initView() {
        val adapter = TextTemplateAdapter()
        adapter.setData(list)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(mActivity)
        adapter.setCallback(this)
    }

    override fun clickItem(text: String) {
        val intent = Intent()
        intent.putExtra("text_key",text)
        // The caller receives result code 102 with the tapped text under "text_key". finish
        // follows so the result is delivered.
        mActivity.setResult(102,intent)
        mActivity.finish()
    }

}
