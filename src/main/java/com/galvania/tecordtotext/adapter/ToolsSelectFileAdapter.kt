/*
 * Lists audio file records, each with a play icon, and picks the row label from the page constant.
 * Playback runs through Callback. Each FileBean's state field holds STATE_INITIAL, STATE_START or
 * STATE_STOP. An icon tap moves a row between these states, calls setDataSource, start or pause,
 * then redraws every row. Starting a row first resets all rows to STATE_INITIAL, so no other row
 * stays marked as playing or stopped. Tapping anywhere else on the row hands its FileBean to
 * itemClick.
 */
package com.galvania.tecordtotext.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.util.TimeUtils
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.utils.SizeUtils

class ToolsSelectFileAdapter(
    var mContext: Context,
    var page: Int,
    var callback: Callback
) :
    RecyclerView.Adapter<RecyclerViewHolder>() {
    /**
     * setData puts the caller's own list here (an assignment, not a copy) and addItem appends to
     * it. The click handlers change the state fields of its FileBeans in place.
     */
    private var mList: MutableList<FileBean> = ArrayList()
    /**
     * These are the values compared against FileBean.state. STATE_INITIAL is declared var, but
     * this class only reads it.
     */
    private var STATE_INITIAL = 0
    private val STATE_START = 1
    private val STATE_STOP = 2


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_select, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // The label depends on the page passed at construction. Any value other than the three
        // constants gets the PAGE_CONVERSION label.
        when (page) {
            PAGE_CONVERSION -> {
                holder.setText(R.id.typeName,"转换格式")
            }
            PAGE_SEGMENTATION -> {
                holder.setText(R.id.typeName,"去分割")
            }
            PAGE_TAILORING -> {
                holder.setText(R.id.typeName,"去裁剪")
            }
            else ->{
                holder.setText(R.id.typeName,"转换格式")
            }
        }

        holder.setText(R.id.fileName, mList[position].file_name)
        holder.setImage(R.id.icon,R.drawable.ic_icon_voice_file)
        holder.setText(R.id.tip,TimeUtils.timeToMMddHHmm( mList[position].save_time )+ "  " + SizeUtils.getDataSize(mList[position].file_size) )
        holder.itemView.setOnClickListener {
            callback.itemClick(mList[position])
        }
        // Each branch below sets the icon, both text colors and a new icon listener. Holders are
        // recycled, and without this a row would keep another row's look and click action.
        val state = mList[position].state

        if (state == STATE_INITIAL) {
            holder.setImage(R.id.icon,R.drawable.ic_icon_voice_file)
            holder.getView<TextView>(R.id.fileName).setTextColor(Color.parseColor("#343434"))
            holder.getView<TextView>(R.id.tip).setTextColor(Color.parseColor("#343434"))
            holder.getView<ImageView>(R.id.icon).setOnClickListener {
                // Every row is cleared first so that only the tapped row ends up as STATE_START.
                // The source is set before start, so playback begins on this row's file_path.
                for (bean in mList)
                    bean.state = STATE_INITIAL
                mList[position].state = STATE_START
                callback.setDataSource(mList[position].file_path)
                callback.start()
                notifyDataSetChanged()

            }
        }else if (state == STATE_START) {
            holder.setImage(R.id.icon,R.drawable.ic_icon_voice_play)
            holder.getView<TextView>(R.id.fileName).setTextColor(Color.parseColor("#09C1CE"))
            holder.getView<TextView>(R.id.tip).setTextColor(Color.parseColor("#09C1CE"))
            holder.getView<ImageView>(R.id.icon).setOnClickListener {
                // Moving to STATE_STOP instead of STATE_INITIAL keeps the row highlighted. The
                // next tap can then resume with start() without setting the source again.
                mList[position].state = STATE_STOP
                callback.pause()
                notifyDataSetChanged()
            }
        }else if (state == STATE_STOP) {
            holder.setImage(R.id.icon,R.drawable.ic_icon_voice_stop)
            holder.getView<TextView>(R.id.fileName).setTextColor(Color.parseColor("#09C1CE"))
            holder.getView<TextView>(R.id.tip).setTextColor(Color.parseColor("#09C1CE"))
            holder.getView<ImageView>(R.id.icon).setOnClickListener {
                mList[position].state = STATE_START
                callback.start()
                notifyDataSetChanged()
                }
        }


    }

    /**
     * Returns every row to STATE_INITIAL and redraws without calling the callback, so stopping any
     * playback is left to the caller.
     */
    fun reData(){
        for (bean in mList)
            bean.state = STATE_INITIAL
        notifyDataSetChanged()
    }


    fun setData(mList: MutableList<FileBean>) {
        this.mList = mList
        notifyDataSetChanged()
    }

    /**
     * Appends to the same list that was passed to setData, so the caller's list grows as well. The
     * new item keeps whatever state it already carries.
     */
    fun addItem(bean: FileBean) {
        mList.add(bean)
        notifyDataSetChanged()
    }

    interface Callback {
        fun start()
        fun pause()
        fun setDataSource(path: String)
        fun itemClick(bean: FileBean)
    }

    companion object {
        const val PAGE_CONVERSION = 0//转换格式
        const val PAGE_SEGMENTATION = 1//去分割
        const val PAGE_TAILORING = 2//去裁剪
    }


}
