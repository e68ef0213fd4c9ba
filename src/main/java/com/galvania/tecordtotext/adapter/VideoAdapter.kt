/*
 * Shows the video items in VideoToAudioActivity's static mList as thumbnails, each with a duration
 * and a selected or unselected icon. Taps and long presses are forwarded to the callback by
 * position. The adapter holds no data of its own, so rows only change after that list is edited
 * and the adapter is notified.
 */
package com.galvania.tecordtotext.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.ui.activity.VideoToAudioActivity

class VideoAdapter(var mContext: Context, var callback: VideoClickCallback) : RecyclerView.Adapter<RecyclerViewHolder>(){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_video,parent,false))
    }

    override fun getItemCount() = VideoToAudioActivity.mList.size

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setImage(R.id.img,VideoToAudioActivity.mList[position].path)
        holder.setText(R.id.duration,VideoToAudioActivity.mList[position].duration)
        // The flag is read on every bind, so a changed isSelect shows only after the row is
        // rebound.
        if (VideoToAudioActivity.mList[position].isSelect)//选择状态
            holder.setImage(R.id.selectIcon,R.drawable.ic_select_video_y)
        else
            holder.setImage(R.id.selectIcon,R.drawable.ic_select_video_n)

        // Returning true consumes the long press, so the plain click listener does not also fire
        // for the same gesture.
        holder.itemView.setOnLongClickListener {
            callback.longClickItem(position)
            true
        }
        // Selection is not toggled here. The adapter only reports the position, and any change to
        // isSelect must come from outside.
        holder.itemView.setOnClickListener {
            callback.clickItem(position)
        }


    }

    interface VideoClickCallback{
        fun clickItem(position: Int)
        fun longClickItem(position: Int)
    }

}
