/*
 * Shows a list of FileBean entries as selectable rows for batch operations, giving folders their
 * own view type and icon. Tapping a row flips the bean's select flag in place, reports the new
 * state to BatchCallback by position, and redraws the whole list. setData keeps the caller's list
 * reference, so the selection state lives on the caller's beans.
 */
package com.galvania.tecordtotext.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.util.TimeUtils
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.utils.SizeUtils

class BatchAdapter(var mContext: Context,var callback: BatchCallback) : RecyclerView.Adapter<RecyclerViewHolder>() {
    private val IS_FOLDER = 1
    private var mList: List<FileBean> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_batch, parent, false)
        return RecyclerViewHolder(inflate)
    }

    /**
     * Folders return 1; files fall back to the base adapter's default type 0.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mList[position].is_folder) IS_FOLDER
        else super.getItemViewType(position)
    }

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(R.id.fileName, mList[position].file_name)
        // The dot and more_ views from the shared item layout are hidden on every row in this
        // mode.
        holder.getView<View>(R.id.dot).visibility = View.INVISIBLE
        holder.getView<View>(R.id.more_).visibility = View.INVISIBLE
        if (mList[position].select) holder.setImage(R.id.selectIcon, R.drawable.ic_batch_select)
        else holder.setImage(R.id.selectIcon, R.drawable.ic_batch_no_select)
        // The flag is toggled before the callback runs, so selectItem and noSelectItem see the
        // bean at that position already updated.
        holder.itemView.setOnClickListener {
            mList[position].select = !mList[position].select
            if (mList[position].select) callback.selectItem(position)
            else callback.noSelectItem(position)
            notifyDataSetChanged()
        }

        // Folders show only the save time and hide the share icon, while files append the
        // formatted size, giving the time, two spaces, then the size.
        if (getItemViewType(position) == IS_FOLDER) {
            holder.setImage(R.id.icon, R.drawable.ic_icon_voice_folder)
            holder.setText(R.id.tip, TimeUtils.timeToMMddHHmm(mList[position].save_time))
            holder.getView<ImageView>(R.id.share).visibility = View.INVISIBLE

        } else {
            holder.setImage(R.id.icon, R.drawable.ic_icon_voice_file)
            holder.setText(
                R.id.tip,
                TimeUtils.timeToMMddHHmm(mList[position].save_time) + "  " + SizeUtils.getDataSize(mList[position].file_size)
            )
            holder.getView<TextView>(R.id.fileName).setTextColor(Color.parseColor("#343434"))
            holder.getView<TextView>(R.id.tip).setTextColor(Color.parseColor("#343434"))

        }
    }

    fun setData(mList: List<FileBean>) {
        this.mList = mList
        notifyDataSetChanged()
    }

    interface BatchCallback{
        fun selectItem(position: Int)
        fun noSelectItem(position: Int)

    }

}
