/*
 * Single-choice list of pairs: first is the key compared with selectStr, and second is the label
 * shown. A tap stores that row's key, reports the pair to the optional callback and rebinds, so
 * the check mark and pink text move to the rows whose key matches. setSelect changes the choice
 * from code without calling the callback.
 */
package com.galvania.tecordtotext.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.RecyclerViewHolder
import com.galvania.tecordtotext.R

class SelectAnchorAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {
    private var mList = listOf<Pair<String, String>>()
    /**
     * Starts at "0", so a row whose key is "0" is shown as chosen before any tap or setSelect.
     */
    private var selectStr = "0"
    /**
     * Null until setCallback is called; taps before that still change the choice but report
     * nothing.
     */
    private var callback: SelectAnchorAdapterCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_select_anchor, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {

        holder.setText(R.id.tv_name, mList[position].second)

        // Plain string equality, so every row that shares the chosen key is highlighted.
        if (mList[position].first == selectStr) {
            (holder.getView(R.id.iv_select) as ImageView).visibility = View.VISIBLE
            (holder.getView(R.id.tv_name) as TextView).setTextColor(Color.parseColor("#F56491"))
        } else {
            (holder.getView(R.id.iv_select) as ImageView).visibility = View.GONE
            (holder.getView(R.id.tv_name) as TextView).setTextColor(Color.parseColor("#343434"))

        }

        holder.itemView.setOnClickListener {
            // The key is stored before the callback runs, so a call to setSelect from the callback
            // replaces it.
            selectStr = mList[position].first
            callback?.anchorCallback(mList[position])
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setData(list: List<Pair<String, String>>) {
        mList = list
        notifyDataSetChanged()
    }

    /**
     * Unlike a tap, this does not call anchorCallback.
     */
    fun setSelect(selectStr: String) {
        this.selectStr = selectStr
        notifyDataSetChanged()
    }

    fun setCallback(callback: SelectAnchorAdapterCallback) {
        this.callback = callback
    }

    interface SelectAnchorAdapterCallback {
        fun anchorCallback(pair: Pair<String, String>)
    }
}
