/*
 * Shows a mix of folder rows and audio-file rows from a list of FileBean, and turns taps into
 * Callback calls. setData installs the list, getItemViewType tells folders from files, and
 * onBindViewHolder fills each row and wires its clicks. On file rows, the bean's state field
 * drives a three-step play cycle: 0 is idle, 1 is playing and 2 is paused. Each change in that
 * cycle calls setDataSource, start or pause on the Callback, because the adapter holds no player
 * of its own. reData puts every row back to idle.
 */
package com.galvania.tecordtotext.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.util.TimeUtils
import com.umeng.analytics.MobclickAgent
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.ui.activity.AudioToTextActivity
import com.galvania.tecordtotext.ui.fragment.FilesFragment
import com.galvania.tecordtotext.utils.SizeUtils

class FilesAdapter(var mContext: Context, var callback: Callback) : RecyclerView.Adapter<RecyclerViewHolder>() {

    /**
     * View type for folder rows; file rows fall back to the base adapter's default type, 0.
     */
    private val IS_FOLDER = 1  //是文件夹
    private var STATE_INITIAL = 0 //暂停
    private val STATE_START = 1 //正在播放
    private val STATE_STOP = 2 //暂停 停止播放
    private var mList: MutableList<FileBean> = mutableListOf()


    /**
     * Keeps the caller's list object itself, not a copy, so the play buttons write their state
     * changes into the caller's FileBean objects.
     */
    fun setData(list: MutableList<FileBean>) {
        this.mList = list
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        if (mList[position].is_folder) {
            return IS_FOLDER
        }
        return super.getItemViewType(position)
    }

    /**
     * Both view types inflate the same item_folder layout; folder rows and file rows differ only
     * in how onBindViewHolder fills them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_folder, parent, false)
        return RecyclerViewHolder(view)
    }

    override fun getItemCount(): Int {
        // Runs on every count query, so the host's empty-state view updates whenever RecyclerView
        // asks for the size.
        callback.noData(mList.size == 0)
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        holder.setText(R.id.fileName,mList[position].file_name!!)
        //是新建的文件，需要提示一下
        if (mList[position].lately == 0L){
            // A lately value of 0 marks the item as new and shows the dot; any other value hides
            // it.
            holder.getView<View>(R.id.dot).visibility = View.VISIBLE
        }else{
            holder.getView<View>(R.id.dot).visibility = View.INVISIBLE
        }
        holder.getView<View>(R.id.more_).setOnClickListener {
            callback.more(mList[position])
        }
        // Folder rows open through clickFolder and hide the share icon; file rows get share, the
        // size text and the play controls instead.
        if (getItemViewType(position) == IS_FOLDER) {
            holder.setImage(R.id.icon, R.drawable.ic_icon_voice_folder)
            holder.setText(R.id.tip, TimeUtils.timeToMMddHHmm(mList[position].save_time))
            holder.getView<ImageView>(R.id.share).visibility = View.INVISIBLE
            holder.itemView.setOnClickListener {
                callback.clickFolder(mList[position])
            }
        } else {
            holder.getView<View>(R.id.share_).setOnClickListener {
                callback.share(mList[position])
            }
            // File rows put the formatted size after the time, with two spaces between them.
            holder.setText(R.id.tip, TimeUtils.timeToMMddHHmm(mList[position].save_time) + "  " + SizeUtils.getDataSize(mList[position].file_size))

            //音频文件 需要有播放功能
            if (mList[position].state == STATE_INITIAL) {//点击播放功能
                holder.setImage(R.id.icon, R.drawable.ic_main_page_play_stop)
                holder.getView<TextView>(R.id.fileName).setTextColor(Color.parseColor("#343434"))
                holder.getView<TextView>(R.id.tip).setTextColor(Color.parseColor("#343434"))
                // Starting from idle first resets every row to idle, so only this row leaves idle;
                // then its path is loaded and started. Example: row 2 is playing and row 0's icon
                // is tapped. All rows go to 0, then row 0 goes to 1, and the redraw gives row 2
                // the default colors again.
                holder.getView<ImageView>(R.id.icon).setOnClickListener {
                    //点击暂停键后 将其他正在播放的音频 停止掉
                    mList.forEach {
                        it.state = STATE_INITIAL
                    }
                    mList[position].state = STATE_START
                    callback.setDataSource(mList[position].file_path!!)
                    callback.start()
                    notifyDataSetChanged()
                }
            } else if (mList[position].state == STATE_START) {//点击暂停功能
                holder.setImage(R.id.icon, R.drawable.ic_main_page_play_start)
                holder.getView<TextView>(R.id.fileName).setTextColor(Color.parseColor("#09C1CE"))
                holder.getView<TextView>(R.id.tip).setTextColor(Color.parseColor("#09C1CE"))
                // Playing to paused calls only pause, so the loaded source stays in place.
                holder.getView<ImageView>(R.id.icon).setOnClickListener {
                    mList[position].state = STATE_STOP
                    callback.pause()
                    notifyDataSetChanged()
                }
            } else if (mList[position].state == STATE_STOP) { //继续点击播放功能
                holder.setImage(R.id.icon, R.drawable.ic_main_page_play_stop)
                holder.getView<TextView>(R.id.fileName).setTextColor(Color.parseColor("#09C1CE"))
                holder.getView<TextView>(R.id.tip).setTextColor(Color.parseColor("#09C1CE"))
                // Paused to playing calls start without setDataSource, so playback resumes the
                // source that was loaded when this row left idle.
                holder.getView<ImageView>(R.id.icon).setOnClickListener {
                    mList[position].state = STATE_START
                    callback.start()

                    notifyDataSetChanged()

                }
            }


            //演示音频
            holder.itemView.setOnClickListener {
                // Only the file with id 1 logs this extra analytics event; the edit event below is
                // logged for every file tap.
                if (mList[position].file_id != null && mList[position].file_id == 1L) {
                    MobclickAgent.onEvent(mContext, "20007_file_demo_audio")
                }
                MobclickAgent.onEvent(mContext, "20009_file_edit_file")
                //文件：在主页面中点击文件
                val intent = Intent(mContext, AudioToTextActivity::class.java)
                // Casting mContext to Activity means the adapter must be built with an Activity
                // context; the result returns to that Activity under FilesFragment.TO_AUDIO.
                intent.putExtra("file_id", mList[position].file_id!!)
                (mContext as Activity).startActivityForResult(intent, FilesFragment.TO_AUDIO)
            }
        }
    }

    /**
     * Hooks on the host side: the adapter only reports taps, the empty state and play transitions
     * through these methods.
     */
    interface Callback {
        fun clickFolder(bean: FileBean)
        fun more(bean: FileBean)
        fun noData(noData: Boolean)
        //播放
        fun setDataSource(path: String)
        //播放
        fun start()

        fun share(bean: FileBean)
        //暂停
        fun pause()
    }

    /* 清除点击的数据焦点
    **/
    fun reData() {
        // Resets every row to idle without calling pause, so stopping any audio that is playing is
        // left to the caller.
        mList.forEach {
            it.state = STATE_INITIAL

        }
        notifyDataSetChanged()
    }

}
