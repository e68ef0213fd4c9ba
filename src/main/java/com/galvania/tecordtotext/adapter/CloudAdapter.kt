/*
 * Lists CloudFileBean.ListItem entries with their name, creation time and size, and hands a tapped
 * item to CloudCallback. setData swaps in the new list and redraws every row.
 */
package com.galvania.tecordtotext.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.bean.CloudFileBean
import com.galvania.tecordtotext.utils.SizeUtils

class CloudAdapter(var mContext: Context, var callback: CloudCallback) :
    RecyclerView.Adapter<RecyclerViewHolder>() {
    private var list: List<CloudFileBean.ListItem> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_cloud, parent, false)
        return RecyclerViewHolder(inflate)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(R.id.fileName, list[position].file_name)
        // create_time is shown as given and file_size is converted to Long for
        // SizeUtils.getDataSize, joined by two spaces.
        holder.setText(
            R.id.tip,
            list[position].create_time + "  " + SizeUtils.getDataSize(list[position].file_size.toLong())
        )
        // The listener reads list[position] at click time using the position captured at bind
        // time, so the list must not change without a notify.
        holder.itemView.setOnClickListener {
            callback.clickItem(list[position])
        }
    }

    fun setData(list: List<CloudFileBean.ListItem>) {
        this.list = list
        notifyDataSetChanged()
    }

    interface CloudCallback{
        fun clickItem(item:CloudFileBean.ListItem)
    }
}
