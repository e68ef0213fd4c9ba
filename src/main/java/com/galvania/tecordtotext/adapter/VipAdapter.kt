/*
 * Renders VIP plan cards from a list the caller owns. Each plan's price appears as a per-day rate,
 * and the one selected row is highlighted. A tap clears the select flag on every item, sets it on
 * the tapped one, redraws, and only then reports the position. This leaves exactly one item
 * selected after any tap, and the callback sees the updated flags.
 */
package com.galvania.tecordtotext.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.bean.VipItemBean

class VipAdapter(val mContext:Context,val mList: MutableList<VipItemBean>, val callback: ItemCallback): RecyclerView.Adapter<RecyclerViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_vip,parent,false))
    }

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(R.id.name,mList[position].name)
        // The per-day rate is new_price divided by the plan's day count: 30 for VIP1, 90 for VIP3,
        // 365 for VIP12. For example, a VIP1 new_price of 30 gives ￥1.00/天, and a VIP12 new_price
        // of 73 gives ￥0.20/天. VIP13 and every other type show a fixed rate instead.
        val price = when(mList[position].vipType){
           "VIP1"->{
                String.format("￥%.2f/天",mList[position].new_price/30f)
            }
            "VIP3"->{
                String.format("￥%.2f/天",mList[position].new_price/90f)
            }
            "VIP12"->{
                String.format("￥%.2f/天",mList[position].new_price/365f)
            }
            "VIP13"->{
                "￥0.01/天"
            }
            else ->{
                "￥0.01/天"
            }

        }
        holder.setText(R.id.nowPrice,price)
        // Shows new_price rounded to whole units, so 29.9 is displayed as ￥30.
        holder.getView<TextView>(R.id.oldPrice).text =  String.format("￥%.0f",mList[position].new_price)

        // Both branches set the background and both text colors. Recycled holders would otherwise
        // keep the previous row's selected or unselected look.
        if (mList[position].select){
            holder.getView<LinearLayout>(R.id.rootView).setBackgroundResource(R.drawable.shape_vip_item_bg_y)
            holder.getView<TextView>(R.id.nowPrice).setTextColor(Color.parseColor("#FFFFC743"))
            holder.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#FFF6F6F6"))
        }else{
            holder.getView<LinearLayout>(R.id.rootView).setBackgroundResource(R.drawable.shape_vip_item_bg_n)
            holder.getView<TextView>(R.id.nowPrice).setTextColor(Color.parseColor("#FF33364A"))
            holder.getView<TextView>(R.id.name).setTextColor(Color.parseColor("#FF33364A"))
        }

        holder.itemView.setOnClickListener {
            for (item in mList){
                item.select = false
            }
            mList[position].select = true
            notifyDataSetChanged()
            callback.itemClick(position)
        }

    }

    interface ItemCallback{
        fun itemClick(position: Int)
    }
}
