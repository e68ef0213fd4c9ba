/*
 * Displays CommentBean entries as avatar, title and body rows, inflating from the parent's context
 * so no Context has to be passed in.
 */
package com.galvania.tecordtotext.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.bean.CommentBean

class CommentAdapter : RecyclerView.Adapter<RecyclerViewHolder>() {
    private var mList: List<CommentBean> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_vip_comment, parent, false)
        return RecyclerViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setImage(R.id.iv_avatar,mList[position].avatar)
        // If title or body is null, toString yields the literal text null here.
        holder.setText(R.id.tv_title,mList[position].title.toString())
        holder.setText(R.id.tv_body,mList[position].body.toString())
    }

    override fun getItemCount() = mList.size

    /**
     * Replaces the list reference and redraws every row; an empty list shows nothing.
     */
    fun setData(list: List<CommentBean>){
        mList = list
        notifyDataSetChanged()
    }
}
