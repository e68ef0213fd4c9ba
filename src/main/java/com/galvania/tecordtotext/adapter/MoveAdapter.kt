/*
 * Shows folders and recordings so the user can browse to a place to move items into. Each row's
 * view type comes from is_folder, but both types use the same layout, so the type only picks the
 * binding branch. A folder tap passes its bean to clickFolder so the caller can open it. A file
 * tap only calls clickFile, with no bean.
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

class MoveAdapter(var mContext: Context, var callback: MoveCallback) : RecyclerView.Adapter<RecyclerViewHolder>() {

    private var mList = listOf<FileBean>()
    /**
     * The view type for folders; other rows get the default type from super.
     */
    private val IS_FOLDER = 1
    override fun getItemViewType(position: Int): Int {
        return when {
            mList[position].is_folder -> IS_FOLDER
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Both view types inflate item_folder, so every row has the same views.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_folder, parent, false))
    }

    override fun getItemCount(): Int {
        
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(R.id.fileName, mList[position].file_name)
        // The dot, more_ and share_ views are hidden on every row, whatever its type.
        holder.getView(R.id.dot).visibility = View.INVISIBLE
        holder.getView(R.id.more_).visibility = View.INVISIBLE
        holder.getView(R.id.share_).visibility = View.INVISIBLE
        if (getItemViewType(position) == IS_FOLDER) {

            holder.setImage(R.id.icon, R.drawable.ic_icon_voice_folder)
            // Folders show only their save time, with no size.
            holder.setText(R.id.tip, TimeUtils.timeToMMddHHmm(mList[position].save_time))
            (holder.getView(R.id.share) as ImageView).visibility = View.INVISIBLE
            holder.itemView.setOnClickListener {
                //进入文件夹
                callback.clickFolder(mList[position])
            }

        } else {
            holder.setImage(R.id.icon, R.drawable.ic_icon_voice_file)
            // Files show their save time and readable size, joined by two spaces.
            holder.setText(R.id.tip, "${TimeUtils.timeToMMddHHmm(mList[position].save_time)}  ${SizeUtils.getDataSize(mList[position].file_size)}")
            (holder.getView(R.id.fileName) as TextView).setTextColor(Color.parseColor("#343434"))
            (holder.getView(R.id.tip) as TextView).setTextColor(Color.parseColor("#343434"))

            holder.itemView.setOnClickListener {
                // Passes no bean, so the caller cannot tell which file was tapped.
                callback.clickFile()
            }
        }
    }

    /**
     * Swaps in the list and rebinds all rows, so each row's view type is worked out again.
     */
    fun setData(list: List<FileBean>) {
        mList = list
        notifyDataSetChanged()
    }

    interface MoveCallback {
        fun clickFolder(bean: FileBean)
        fun clickFile()
    }
}
