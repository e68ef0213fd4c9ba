/*
 * Lets the user pick several entries from a list held statically by FilesFragment or
 * FolderActivity, then passes the picks back for deletion or moving. The page extra chooses which
 * list is used. Picks are kept as positions in selectList, which BatchAdapter callbacks and the
 * select-all button fill. After each change, upDataBtn restyles the delete, move and select-all
 * controls. Delete and move copy the chosen beans into that class's static deleteList or moveList,
 * then finish with DELETE_CODE or MOVE_CODE. No data Intent is attached to the result. A move is
 * refused when any chosen entry is a folder.
 */
package com.galvania.tecordtotext.ui.activity

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.LogUtils
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.adapter.BatchAdapter
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.ui.fragment.FilesFragment

class BatchActivity : BaseActivity(), BatchAdapter.BatchCallback {

    //适配器
    private var adapter: BatchAdapter? = null

    //选中列表
    private var selectList = mutableListOf<Int>()

    //当前列表
    private var mList = listOf<FileBean>()

    /**
     * Recomputed from selectList at each select-all press and flipped at the end of the handler,
     * so between presses it can be stale.
     */
    private var isSelectAll = false

    /**
     * Read once in initView from PAGE_KEY. It decides which class's static lists are read and
     * filled.
     */
    private var page = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_batch
    }

    override fun initView() {
        mImmersionBar.statusBarDarkFont(true).statusBarColor(android.R.color.transparent).init()
        adapter = BatchAdapter(this, this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        page = intent.getIntExtra(PAGE_KEY, 0)
        // Any page value that is neither PARENT_PAGE nor CHILD_PAGE falls back to
        // FilesFragment.list.
        mList= when(page){
            PARENT_PAGE->{
                //上级界面传过来的数据
                FilesFragment.list
            }
            CHILD_PAGE->{
                FolderActivity.list
            }
            else->{
                FilesFragment.list
            }
        }
        //设置初始化选中状态
        for (bean in mList) {
            // Clearing every flag makes the rows match the empty selectList the screen starts
            // with.
            bean.select = false
        }
        adapter?.setData(mList)
        //全选
        findViewById<ImageView>(R.id.allSelect).setOnClickListener {
            // Single taps may have changed the selection since the last press, so the flag is
            // taken from it again, as upDataBtn does for the icon.
            isSelectAll = selectList.size == mList.size && selectList.size != 0
            // For example, with 3 rows and 3 selected, isSelectAll is true, so every flag goes
            // false and selectList is cleared. With 1 selected, every flag goes true and
            // selectList is refilled with 0, 1, 2.
            for (bean in mList) {
                bean.select = !isSelectAll
            }
            adapter?.setData(mList)
            if (isSelectAll) {//全选变成全不选
                selectList.clear()
                upDataBtn()
                val temp = StringBuffer()
                temp.append("{")
                for (i in selectList) {
                    temp.append("$i  ")
                }
                temp.append("}")
                LogUtils.e("----------------------清空       $temp")
            } else {//全不选变成全选
                selectList.clear()
                for (i in mList.indices) {
                    selectList.add(i)
                }
                upDataBtn()
                val temp = StringBuffer()
                temp.append("{")
                for (i in selectList) {
                    temp.append("$i  ")
                }
                temp.append("}")
                LogUtils.e("----------------------添加所有       $temp")
            }
            // Keeps the field in step with the new state, although the next press recomputes it
            // anyway.
            isSelectAll = !isSelectAll
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener { finish() }
        //删除
        findViewById<LinearLayout>(R.id.delete).setOnClickListener {
            // With nothing selected the tap is ignored, which matches the grey button that
            // upDataBtn draws.
            if (selectList.size == 0) {
                return@setOnClickListener
            }
            // Both static lists are cleared, so items from an earlier batch never mix into this
            // result.
            FilesFragment.deleteList.clear()
            FolderActivity.deleteList.clear()
            for (i in selectList){
                if (page== PARENT_PAGE){
                    FilesFragment.deleteList.add(FilesFragment.list[i])
                }else{
                    FolderActivity.deleteList.add(FolderActivity.list[i])
                }
            }
            // The result carries only a code, and the chosen items travel in the static list
            // filled above.
            setResult(DELETE_CODE)
            finish()
        }
        //移动
        findViewById<LinearLayout>(R.id.move).setOnClickListener {
            var isFolderItem= false
            for (i in selectList){
                // One folder anywhere in the selection blocks the move. The same check greys out
                // the move button in upDataBtn.
                if (mList[i].is_folder){
                    isFolderItem=true
                }
            }
            if (isFolderItem){
                return@setOnClickListener
            }
            FilesFragment.moveList.clear()
            FolderActivity.moveList.clear()
            for (i in selectList){
                if (page== PARENT_PAGE){
                    FilesFragment.moveList.add(FilesFragment.list[i])
                }else{
                    FolderActivity.moveList.add(FolderActivity.list[i])
                }
            }
            setResult(MOVE_CODE)
            finish()
        }
    }

    /**
     * Adapter callback for a row that turns selected: it records the position and refreshes the
     * buttons. The buffer only builds a log line.
     */
    override fun selectItem(position: Int) {
        selectList.add(position)
        upDataBtn()
        val temp = StringBuffer()
        temp.append("{")
        for (i in selectList) {
            temp.append("$i  ")
        }
        temp.append("}")
        LogUtils.e("----------------------添加" + position + "       " + temp)
    }

    override fun noSelectItem(position: Int) {
        // The position is looked up as a value first, so a position that isn't in selectList is
        // skipped instead of causing a bad removeAt.
        if (selectList.indexOf(position) != -1)
            selectList.removeAt(selectList.indexOf(position))
        upDataBtn()
        val temp = StringBuffer()
        temp.append("{")
        for (i in selectList) {
            temp.append("$i  ")
        }
        temp.append("}")
        LogUtils.e("----------------------移除" + position + "       " + temp)
    }

    /**
     * Derives all bottom-bar styling from selectList. Everything is grey when it is empty.
     * Otherwise delete is active, and move is active only when no folder is selected.
     */
    private fun upDataBtn() {
        //更新底部按钮状态
        if (selectList.size == 0) {
            findViewById<ImageView>(R.id.delete_icon).setImageResource(R.drawable.ic_batch_delete_n)
            findViewById<TextView>(R.id.delete_text).setTextColor(android.graphics.Color.parseColor("#CFCFCF"))
            findViewById<ImageView>(R.id.move_icon).setImageResource(R.drawable.ic_batch_move_n)
            findViewById<TextView>(R.id.move_text).setTextColor(android.graphics.Color.parseColor("#CFCFCF"))
        } else {
            findViewById<ImageView>(R.id.delete_icon).setImageResource(R.drawable.ic_batch_delete_y)
            findViewById<TextView>(R.id.delete_text).setTextColor(android.graphics.Color.parseColor("#09C1CE"))
            var isFolderItem= false
            for (i in selectList){
                if (mList[i].is_folder){
                    isFolderItem=true
                }
            }
            if (isFolderItem){//禁用移动
                findViewById<ImageView>(R.id.move_icon).setImageResource(R.drawable.ic_batch_move_n)
                findViewById<TextView>(R.id.move_text).setTextColor(android.graphics.Color.parseColor("#CFCFCF"))
            }else{
                findViewById<ImageView>(R.id.move_icon).setImageResource(R.drawable.ic_batch_move_y)
                findViewById<TextView>(R.id.move_text).setTextColor(android.graphics.Color.parseColor("#09C1CE"))

            }
        }
        // The non-zero check stops an empty list, where 0 equals 0, from showing as fully
        // selected.
        if (selectList.size==mList.size&&selectList.size!=0){
            findViewById<ImageView>(R.id.allSelect).setImageResource(R.drawable.ic_batch_select)
        }else{
            findViewById<ImageView>(R.id.allSelect).setImageResource(R.drawable.ic_batch_no_select)
        }
    }

    companion object {
        val PAGE_KEY="page_key"
        val PARENT_PAGE=0
        val CHILD_PAGE=1

        /**
         * Result codes passed to setResult, which tell the caller whether deleteList or moveList
         * was filled.
         */
        val DELETE_CODE=123
        val MOVE_CODE=321
    }

}
