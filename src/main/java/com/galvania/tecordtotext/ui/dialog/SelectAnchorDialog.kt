/*
 * Shows a full-width, centered dialog listing fixed id/label pairs and reports the pair the user
 * picks. The adapter reports each tap through anchorCallback, which only stores the pair. The
 * confirm button then forwards that pair to the dialog's own callback and closes the dialog.
 * setSelect must run before the dialog is first shown, because onCreate reads the initial id.
 */
package com.galvania.tecordtotext.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.adapter.SelectAnchorAdapter

class SelectAnchorDialog(context: Context) :Dialog(context, R.style.MyDialog),SelectAnchorAdapter.SelectAnchorAdapterCallback {
    /**
     * Filled only in onCreate and handed to the adapter as its data.
     */
    val list = mutableListOf<Pair<String,String>>()
    val adapter = SelectAnchorAdapter()
    /**
     * The id the adapter highlights at first; it is read only in onCreate.
     */
    private var selectStr="0"
    /**
     * Stays null until the user taps an entry, so confirming without a tap sends nothing even if
     * selectStr was preset.
     */
    private var selectPair:Pair<String,String>?=null
    private var callback:SelectAnchorDialogCallback?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_anchor)
        val layoutParams = window?.attributes
        layoutParams?.width=ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height=ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.gravity=Gravity.CENTER
        list.add(Pair("0","标准女声"))
        list.add(Pair("1","成熟男声"))
        list.add(Pair("3","磁性男声"))
        list.add(Pair("4","可爱童声"))
        list.add(Pair("106","情感男声"))
        list.add(Pair("110","情感儿童声"))
        list.add(Pair("111","情感女声"))
        list.add(Pair("103","情感儿童声2"))
        list.add(Pair("5","情感女声2"))
        list.add(Pair("5003","精品磁性男声"))
        list.add(Pair("5118","甜美女声"))
        adapter.setData(list)
        adapter.setSelect(selectStr)
        adapter.setCallback(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(context)
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            // A missing selection or callback skips delivery, but the dialog still closes.
            if(selectPair!=null && callback!=null){
                callback!!.anchorCallback(selectPair!!)
            }
            dismiss()
        }
    }
    fun setSelect(selectStr:String){
        this.selectStr=selectStr
    }
    fun setCallback(callback:SelectAnchorDialogCallback){
        this.callback=callback
    }

    /**
     * The adapter calls this on a tap; the pair is only recorded here and is delivered on confirm.
     */
    override fun anchorCallback(pair: Pair<String, String>) {
        selectPair=pair
    }
    interface SelectAnchorDialogCallback{
        fun anchorCallback(pair:Pair<String,String>)
    }
}
