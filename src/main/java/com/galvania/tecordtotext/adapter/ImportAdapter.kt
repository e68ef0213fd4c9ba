/*
 * Lists audio files from a list of FileBean for picking, with a play button on each row. Tapping a
 * row passes its file_path to FilePathCallback.click. Tapping the icon moves the bean's state
 * through idle (0), playing (1) and paused (2), and calls setDataSource, start or pause on the
 * callback, which holds the player. setData and reData redraw the whole list.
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

class ImportAdapter(var mContext: Context, var filePathCallback: FilePathCallback) : RecyclerView.Adapter<RecyclerViewHolder>() {
    private var STATE_INITIAL = 0 //暂停
    private val STATE_START = 1 //正在播放
    private val STATE_STOP = 2 //暂停 停止播放
   /**
    * Public, so the host can read the current list; setData replaces it with the caller's own list
    * object, not a copy.
    */
   var mList: MutableList<FileBean> = mutableListOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_file, parent, false)
        return RecyclerViewHolder(view)
    }

    /**
     * noData runs on every count query, not only when the data changes.
     */
    override fun getItemCount(): Int {
        filePathCallback.noData(mList.size == 0)
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // Default icon; it stays in place if state holds a value other than 0, 1 or 2, because
        // none of the branches below runs then.
        holder.setImage(R.id.icon, R.drawable.ic_icon_voice_file)
        holder.setText(R.id.fileName, mList[position].file_name!!)
        holder.setText(R.id.tip, TimeUtils.timeToMMddHHmm(mList[position].save_time) + "  " + SizeUtils.getDataSize(mList[position].file_size))
        // A tap on the row selects the file by its path; the icon has its own listener below that
        // handles playback instead.
        holder.itemView.setOnClickListener {
            filePathCallback.click(mList[position].file_path!!)
        }
        //音频文件 需要有播放功能
        if (mList[position].state == STATE_INITIAL) {//点击播放功能
            holder.setImage(R.id.icon, R.drawable.ic_icon_voice_file)
            holder.getView<TextView>(R.id.fileName).setTextColor(Color.parseColor("#343434"))
            holder.getView<TextView>(R.id.tip).setTextColor(Color.parseColor("#343434"))
            // Starting from idle resets every bean first, so any other playing or paused row goes
            // back to idle, and its colors reset on the redraw.
            holder.getView<ImageView>(R.id.icon).setOnClickListener {
                //点击暂停键后 将其他正在播放的音频 停止掉
                mList.forEach {
                    it.state = STATE_INITIAL
                }
                mList[position].state = STATE_START
                filePathCallback.setDataSource(mList[position].file_path!!)
                filePathCallback.start()
                notifyDataSetChanged()
            }
        } else if (mList[position].state == STATE_START) {//点击暂停功能
            holder.setImage(R.id.icon, R.drawable.ic_icon_voice_play)
            holder.getView<TextView>(R.id.fileName).setTextColor(Color.parseColor("#09C1CE"))
            holder.getView<TextView>(R.id.tip).setTextColor(Color.parseColor("#09C1CE"))
            holder.getView<ImageView>(R.id.icon).setOnClickListener {
                // Pausing keeps the row highlighted, and its icon switches to the stop image on
                // the redraw.
                mList[position].state = STATE_STOP
                filePathCallback.pause()
                notifyDataSetChanged()
            }
        } else if (mList[position].state == STATE_STOP) { //继续点击播放功能
            holder.setImage(R.id.icon, R.drawable.ic_icon_voice_stop)
            holder.getView<TextView>(R.id.fileName).setTextColor(Color.parseColor("#09C1CE"))
            holder.getView<TextView>(R.id.tip).setTextColor(Color.parseColor("#09C1CE"))
            // Resumes with start only, reusing the source that was set when this row was first
            // started.
            holder.getView<ImageView>(R.id.icon).setOnClickListener {
                mList[position].state = STATE_START
                filePathCallback.start()
                notifyDataSetChanged()
            }
        }
    }

    interface FilePathCallback {
        fun click(path: String)
        //播放
        fun setDataSource(path: String)

        //播放
        fun start()

        //暂停
        fun pause()

        fun noData(show: Boolean)
    }

    /* 清除点击的数据焦点
    **/
    fun reData() {
        // Clears the play state on all rows without calling pause; stopping the player is up to
        // the caller.
        mList.forEach {
            it.state = STATE_INITIAL
        }
        notifyDataSetChanged()
    }
    fun setData(list: MutableList<FileBean>) {
        mList = list
        notifyDataSetChanged()
    }
}
