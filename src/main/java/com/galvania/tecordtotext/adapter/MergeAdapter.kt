/*
 * Lists recordings so the user can pick files and the order to merge them in, with a per-row
 * playback preview. The order of picks lives in the shared MergeActivity.selectList. Each bean's
 * select flag marks whether it is checked. Its state field holds its 1-based place in that list. A
 * separate state2 field drives the same idle, playing and paused cycle as the main list through
 * callback. Every change rebinds all rows, which renumbers the selection badges.
 */
package com.galvania.tecordtotext.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.RecyclerViewHolder
import com.elmemex.base.util.TimeUtils
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.ui.activity.MergeActivity
import com.galvania.tecordtotext.utils.SizeUtils

/**
 * callback drives the preview player through setDataSource, start and pause.
 */
class MergeAdapter(var mContext: Context, var callback: Callback) : RecyclerView.Adapter<RecyclerViewHolder>() {
    /**
     * Here these codes are compared against state2, because state holds the selection number in
     * this adapter.
     */
    private var STATE_INITIAL = 0   //初始不播放
    private val STATE_START = 1         //开始播放
    private val STATE_STOP = 2         //暂停

    private var mList = listOf<FileBean>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        return RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_merge, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        // Default icon, which the state2 branches below replace.
        holder.setImage(R.id.icon, R.drawable.ic_icon_voice_file)
        holder.setText(R.id.fileName, mList[position].file_name)
        holder.setText(R.id.tip, "${TimeUtils.timeToMMddHHmm(mList[position].save_time)}  ${SizeUtils.getDataSize(mList[position].file_size)}")


        // The badge number is indexOf plus 1, so the third bean in selectList shows "3"; the
        // lookup uses the bean's equals.
        if (MergeActivity.selectList.indexOf(mList[position]) != -1) {
            mList[position].state = MergeActivity.selectList.indexOf(mList[position]) + 1
        }

        // Whether the badge shows depends on the select flag, not on being found in selectList.
        if (mList[position].select) {
            (holder.getView(R.id.selectNum) as TextView).visibility = View.VISIBLE
            holder.setText(R.id.selectNum, mList[position].state.toString())
            (holder.getView(R.id.selectView) as RelativeLayout).setBackgroundResource(R.drawable.ic_merge_select_y)
        } else {
            (holder.getView(R.id.selectNum) as TextView).visibility = View.GONE
            (holder.getView(R.id.selectView) as RelativeLayout).setBackgroundResource(R.drawable.ic_merge_select_n)
        }

        // Adding appends, so a newly picked bean gets the next number; e.g. with A, B, C picked as
        // 1, 2, 3, unpicking A makes the rebind show B as 1 and C as 2.
        holder.itemView.setOnClickListener {
            if (mList[position].select) {
                //移除
                mList[position].select = false
                // Clears the number so the unpicked bean carries no old position.
                mList[position].state = 0
                MergeActivity.selectList.remove(mList[position])
            } else {
                //选中
                mList[position].select = true
                MergeActivity.selectList.add(mList[position])//增反正删
            }
            // A full rebind is needed because unpicking one bean shifts the numbers of every later
            // pick.
            notifyDataSetChanged()
        }



        // Preview cycle on state2: 0 loads the file and plays, 1 pauses, and 2 resumes; the
        // playing and paused icons differ from the main list's.
        when (mList[position].state2) {
            STATE_INITIAL -> {
                holder.setImage(R.id.icon, R.drawable.ic_icon_voice_file)
                (holder.getView(R.id.fileName) as TextView).setTextColor(Color.parseColor("#343434"))
                (holder.getView(R.id.tip) as TextView).setTextColor(Color.parseColor("#343434"))
                (holder.getView(R.id.icon) as ImageView).setOnClickListener {
                    // Resets every row's preview first, so only one row shows as playing.
                    mList.forEach {
                        it.state2 = STATE_INITIAL
                    }
                    mList[position].state2 = STATE_START
                    callback.setDataSource(mList[position].file_path)
                    callback.start()
                    notifyDataSetChanged()
                }
            }
            STATE_START -> {
                holder.setImage(R.id.icon, R.drawable.ic_icon_voice_play)
                (holder.getView(R.id.fileName) as TextView).setTextColor(Color.parseColor("#09C1CE"))
                (holder.getView(R.id.tip) as TextView).setTextColor(Color.parseColor("#09C1CE"))
                (holder.getView(R.id.icon) as ImageView).setOnClickListener {
                    mList[position].state2 = STATE_STOP
                    callback.pause()
                    notifyDataSetChanged()
                }
            }

            STATE_STOP -> {
                holder.setImage(R.id.icon, R.drawable.ic_icon_voice_stop)
                (holder.getView(R.id.fileName) as TextView).setTextColor(Color.parseColor("#09C1CE"))
                (holder.getView(R.id.tip) as TextView).setTextColor(Color.parseColor("#09C1CE"))
                (holder.getView(R.id.icon) as ImageView).setOnClickListener {
                    // Resumes the source already loaded, without loading it again.
                    mList[position].state2 = STATE_START
                    callback.start()
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The parameter shadows the field, so this is needed to assign it.
     */
    fun setData(mList: List<FileBean>) {
        this.mList = mList
        notifyDataSetChanged()
    }

    /**
     * Resets only the preview state; the selection flags, the numbers and selectList stay as they
     * are.
     */
    fun reData() {
        mList.forEach {
            it.state2 = STATE_INITIAL
        }
        notifyDataSetChanged()
    }
}
