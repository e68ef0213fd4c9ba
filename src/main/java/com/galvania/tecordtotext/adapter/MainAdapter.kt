/*
 * Lists saved recordings with name, save time and size, and lets each row's icon play, pause or
 * resume that file through playCallback. Each bean's state field holds that row's playback state,
 * and the click handlers change it in place. Each click then rebinds every row so the icons and
 * colours match the new states. Row taps, share taps and more taps go to CilckItemCallback.
 * setData swaps in a new list, and reData sets every row back to idle without calling the player.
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

/**
 * mContext is used to inflate the rows; callback gets the row, share and more clicks; playCallback
 * is given a file_path to load and told when to start or pause.
 */
class MainAdapter(var mContext: Context, var callback: CilckItemCallback, var playCallback: Callback) : RecyclerView.Adapter<RecyclerViewHolder>() {

    //初始 无音频播放  第一次点击播放，
    private var STATE_INITIAL = 0   //初始不播放
    /**
     * These codes are compared against FileBean.state in onBindViewHolder; a state outside 0..2
     * matches no branch, so that row gets no icon listener or text colour from this bind.
     */
    private val STATE_START = 1         //开始播放
    private val STATE_STOP = 2         //暂停

    /**
     * Starts empty, so getItemCount is 0 until setData; the beans in it are changed in place by
     * the click handlers.
     */
    private var mList = listOf<FileBean>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_folder, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // Only a lately value of 0 shows the dot; other rows hide it, as recycled holders may show it.
        if (mList[position].lately == 0L) {
            holder.getView(R.id.dot).visibility = View.VISIBLE
        } else holder.getView(R.id.dot).visibility = View.INVISIBLE
        // Default icon, which the state branches below then override.
        holder.setImage(R.id.icon, R.drawable.ic_main_page_play_stop)
        holder.setText(R.id.fileName, mList[position].file_name)
        // Tip joins the formatted save_time and the readable file_size with two spaces.
        holder.setText(R.id.tip, "${TimeUtils.timeToMMddHHmm(mList[position].save_time)}  ${SizeUtils.getDataSize(mList[position].file_size)}")

        // Listeners are set again on every bind so that a recycled holder reports the bean bound
        // to it now.
        holder.itemView.setOnClickListener {
            callback.itemClick(mList[position])
        }
        holder.itemView.findViewById<ImageView>(R.id.share).setOnClickListener {
            callback.share(mList[position])
        }

        holder.itemView.findViewById<ImageView>(R.id.more).setOnClickListener {
            callback.more(mList[position])
        }


        // Per-row cycle: 0 loads the file and goes to 1, 1 pauses and goes to 2, and 2 resumes and
        // goes back to 1 without loading the file again.
        when (mList[position].state) {
            STATE_INITIAL -> {
                holder.setImage(R.id.icon, R.drawable.ic_main_page_play_stop)
                (holder.getView(R.id.fileName) as TextView).setTextColor(Color.parseColor("#343434"))
                (holder.getView(R.id.tip) as TextView).setTextColor(Color.parseColor("#343434"))
                (holder.getView(R.id.icon) as ImageView).setOnClickListener {
                    // Resets every row first, so only the clicked row is left playing; e.g. row 2
                    // at 1, click row 5 at 0, and row 2 drops to 0 while row 5 goes to 1 and its
                    // path is loaded.
                    mList.forEach {
                        it.state = STATE_INITIAL
                    }
                    mList[position].state = STATE_START
                    playCallback.setDataSource(mList[position].file_path)
                    playCallback.start()
                    // A full rebind is needed because other rows' states may have changed as well.
                    notifyDataSetChanged()
                }
            }
            STATE_START -> {
                holder.setImage(R.id.icon, R.drawable.ic_main_page_play_start)
                (holder.getView(R.id.fileName) as TextView).setTextColor(Color.parseColor("#09C1CE"))
                (holder.getView(R.id.tip) as TextView).setTextColor(Color.parseColor("#09C1CE"))
                (holder.getView(R.id.icon) as ImageView).setOnClickListener {
                    // Pausing keeps the loaded source, so STATE_STOP can resume it.
                    mList[position].state = STATE_STOP
                    playCallback.pause()
                    notifyDataSetChanged()
                }
            }

            STATE_STOP -> {
                holder.setImage(R.id.icon, R.drawable.ic_main_page_play_stop)
                (holder.getView(R.id.fileName) as TextView).setTextColor(Color.parseColor("#09C1CE"))
                (holder.getView(R.id.tip) as TextView).setTextColor(Color.parseColor("#09C1CE"))
                (holder.getView(R.id.icon) as ImageView).setOnClickListener {
                    // Resumes the source loaded earlier; setDataSource is not called again.
                    mList[position].state = STATE_START
                    playCallback.start()
                    notifyDataSetChanged()
                }
            }
        }


    }

    interface CilckItemCallback {
        fun itemClick(bean: FileBean)
        fun share(bean: FileBean)
        fun more(bean: FileBean)
    }


    /**
     * Only the row states change here; the player is not told to stop.
     */
    fun reData() {
        mList.forEach {
            it.state = STATE_INITIAL
        }
        notifyDataSetChanged()
    }

    /**
     * The new beans keep whatever state values they already carry.
     */
    fun setData(list: List<FileBean>) {
        mList = list
        notifyDataSetChanged()
    }
}
