/*
 * Shows the same cloud file rows as CloudAdapter but in a selectable form. Each row's icon
 * reflects the item's isSelect flag, and a tap flips that flag on the bean itself and redraws the
 * list. No callback is notified, so the owner finds the selection by reading isSelect on the list
 * it passed to setData.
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

class CloudEditAdapter(var mContext: Context) : RecyclerView.Adapter<RecyclerViewHolder>() {
    private var mList: List<CloudFileBean.ListItem> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_edit, parent, false)
        return RecyclerViewHolder(inflate)
    }

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(R.id.fileName, mList[position].file_name)
        holder.setText(
            R.id.tip,
            mList[position].create_time + "  " + SizeUtils.getDataSize(mList[position].file_size.toLong())
        )
        // Both branches set the image, so a recycled row never keeps the previous item's check
        // mark.
        if (mList[position].isSelect)
            holder.setImage(R.id.img, R.drawable.ic_batch_select)
        else
            holder.setImage(R.id.img, R.drawable.ic_batch_no_select)
        holder.itemView.setOnClickListener {
            mList[position].isSelect = !mList[position].isSelect
            notifyDataSetChanged()
        }
    }

    fun setData(list: List<CloudFileBean.ListItem>) {
        this.mList = list
        notifyDataSetChanged()
    }
}
