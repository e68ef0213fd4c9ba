/*
 * Shows dialogue rows in a RecyclerView, inflating the left layout for source-language rows and
 * the right one for the rest. setData replaces the whole list and addItem appends one row, and
 * both notify the view. Binding fills the two text fields and sets a click handler. The handler
 * speaks the row's toText through HomeActivity.speakText and runs the clicked view's frame
 * animation while speech plays.
 */
package com.galvania.tecordtotext.adapter

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.bean.VoiceTranslationBean
import com.galvania.tecordtotext.ui.activity.HomeActivity

class VoiceTranslationAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    private val listData: MutableList<VoiceTranslationBean> = ArrayList()
    companion object {
        // 定义常量，用于区分左侧和右侧 item
        private const val FROM_TYPE = 1
        private const val TO_TYPE = 2
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show until setData or addItem is called again.
     */
    fun setData(data: List<VoiceTranslationBean>) {
        listData.clear()
        listData.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // 根据该条目是否为源语言判断左侧和右侧
        return if (listData[position].isFromLanguage) FROM_TYPE else TO_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view: View
        val holder: BaseViewHolder
        // Any view type other than FROM_TYPE gets the right-hand layout.
        if (viewType == FROM_TYPE) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialogue_left, parent, false)
            holder = BaseViewHolder(view)
        }else{
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialogue_right, parent, false)
            holder = BaseViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = listData[position]
        val fromText = bean.fromText
        // A null fromText empties the field, so a recycled view does not keep another row's text.
        if (fromText != null) {
            holder.getView<TextView>(R.id.speakVoice).text = fromText
        } else holder.getView<TextView>(R.id.speakVoice).text = ""
        val toText = bean.toText
        holder.getView<TextView>(R.id.translationText).text = toText
        // The listener is replaced on every bind and captures this row's toText, so a recycled
        // view speaks its current row.
        holder.getView<View>(R.id.voiceTranslation).setOnClickListener {
            //点击发出语音
            val imageView = it as? ImageView
            // If the clicked view is not an ImageView or holds no AnimationDrawable, drawable is
            // null and speech still plays without animation.
            val drawable = imageView?.drawable as? AnimationDrawable
            if (toText != null) {
                HomeActivity.speakText(toText, {
                    // 开始播放时启动动画
                    drawable?.start()
                }) {
                    // 结束播放时停止动画
                    drawable?.stop()
                    // Stopping leaves the current frame showing, so frame 0 is selected again; the
                    // count check avoids selecting in an empty animation.
                    if (drawable!=null&&drawable.numberOfFrames>0){
                        drawable.selectDrawable(0)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    fun addItem(item:VoiceTranslationBean?){
        if (item==null){
            return
        }
        listData.add(item)
        // The new row sits at the last index: a list of 3 grows to 4 and position 3 is inserted.
        notifyItemInserted(listData.size-1)
    }
}
