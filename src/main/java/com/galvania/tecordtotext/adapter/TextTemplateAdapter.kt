/*
 * Shows a list of strings, one per row, and passes a row's string to the registered callback when
 * that row's button is tapped. setData swaps in the whole list and redraws every row.
 */
package com.galvania.tecordtotext.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.galvania.tecordtotext.R

class TextTemplateAdapter :RecyclerView.Adapter<RecyclerViewHolder>(){
    /**
     * Replaced whole by setData rather than edited in place. It starts empty, so no rows show
     * until data is set.
     */
    private var mList = listOf<String>()
    /**
     * Taps that happen before setCallback do nothing, because the call is skipped while this is
     * null.
     */
    private var callback : TextTemplateCallback ?= null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_text_template,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // The click lambda captures this value, so the text passed to clickItem is the one bound
        // to the row at this point.
        val pos = holder.adapterPosition
        holder.setText(R.id.text,mList[pos])
        holder.getView<TextView>(R.id.btn).setOnClickListener {
            callback?.clickItem(mList[pos])
        }
    }

    override fun getItemCount() = mList.size

    fun setData(list :List<String>){
        mList = list
        notifyDataSetChanged()
    }

    fun setCallback(callback: TextTemplateCallback){
        this.callback = callback
    }

    interface TextTemplateCallback{
        fun clickItem(text:String)
    }
}
