/*
 * Lets the user pick a destination folder and returns the chosen folder id to the caller.
 * getDbData fills the root view: folders with Folder_id 0 come first, then root files ordered by
 * the saved sort preference. clickFolder swaps the adapter to that folder's children and records
 * its id as the selection. The back arrow and the system back button restore the root list and
 * reset the selection to 0. Confirm sends the current selection back as the activity result.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.adapter.MoveAdapter
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.gen.FileBeanDao

class MoveActivity : BaseActivity(), MoveAdapter.MoveCallback {
    private var adapter: MoveAdapter? = null
    private var folderId: Long = 0L
    /**
     * True while the adapter shows a folder's children rather than the root list; it decides
     * whether back leaves the screen or returns to the root.
     */
    private var isChildFolder: Boolean = false
    /**
     * Root entries in display order, kept so a back step can restore them without querying again.
     */
    private var list: MutableList<FileBean> = mutableListOf()
    private var childList: MutableList<FileBean> = mutableListOf()
    /**
     * Id sent back on confirm; it is 0 at the root, the same Folder_id value used to query root
     * entries.
     */
    private var selectFolderId: Long = 0L

    companion object {
        val FOLDER_ID = "folder_id"
        val RETURN_DATA = "return_data"
        val RESULTCODE = 333
        val REQUESTCODE = 444
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_move
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()

        folderId = intent.getLongExtra(FOLDER_ID, 0L)
        adapter = MoveAdapter(this, this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        getDbData()
        findViewById<ImageView>(R.id.barBack).setOnClickListener {
            if (isChildFolder) {
                adapter?.setData(list)
                isChildFolder = false
                selectFolderId = 0L
            } else {
                finish()
            }
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            finish()
        }
        // Confirm always ends with RESULTCODE, even when no folder was opened, so callers receive
        // 0 in that case.
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            val intent = Intent()
            intent.putExtra(RETURN_DATA, selectFolderId)
            setResult(RESULTCODE, intent)
            finish()
        }
    }

    /**
     * 获取数据
     */
    fun getDbData() {
        DaoUtilsStore.getInstance()
            .fileDaoUtils.clean()
        // Sort modes are 0 newest first, 1 oldest first, 2 largest first, 3 smallest first; any
        // other value falls back to newest first.
        val sortType = SPUtil.getInstance().getInt(VoiceConstants.SORT_TYPE)
        val list: MutableList<FileBean> = DaoUtilsStore.getInstance().fileDaoUtils
            .queryByQueryBuilder(
                FileBeanDao.Properties.Folder_id.eq(0),
                FileBeanDao.Properties.Is_folder.eq(true)
            )
        val fileList: MutableList<FileBean> = DaoUtilsStore.getInstance().fileDaoUtils
            .queryByQueryBuilder(
                FileBeanDao.Properties.Folder_id.eq(0),
                FileBeanDao.Properties.Is_folder.eq(false)
            )
        this.list.clear()
        // Only files are sorted here; folders keep their query order and are listed ahead of all
        // files.
        when (sortType) {
            0 -> {
                if (fileList.size > 1) {
                    fileList.sortByDescending { it.save_time }
                }
            }
            1 -> {
                if (fileList.size > 1) {
                    fileList.sortBy { bean -> bean.save_time }
                }
            }
            2 -> {
                if (fileList.size > 1) {
                    fileList.sortByDescending { it.file_size }
                }
            }
            3 -> {
                if (fileList.size > 1) {
                    fileList.sortBy { it.file_size }
                }
            }
            else -> {
                if (fileList.size > 1) {
                    fileList.sortByDescending { it.save_time }
                }
            }
        }

        // The plain list here is the local folder query, which shadows the field.
        for (bean in list) {
            this.list.add(bean)
        }
        for (bean in fileList) {
            this.list.add(bean)
        }
        adapter?.setData(this.list)
    }

    override fun clickFolder(bean: FileBean) {
        findViewById<TextView>(R.id.title_text).text = bean.file_name
        // Children of any kind are shown unsorted; tapping a file among them triggers clickFile
        // instead of changing the selection.
        val list: MutableList<FileBean> = DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
            FileBeanDao.Properties.Folder_id.eq(bean.file_id)
        )
        childList = list
        adapter?.setData(list)
        isChildFolder = true
        selectFolderId = bean.file_id
    }

    override fun clickFile() {
        ToastUtil.showToast("请选择文件夹")
    }

    override fun onBackPressed() {
        // Mirrors the back arrow, so a single back press from a child view returns to the root
        // list rather than closing the screen.
        if (isChildFolder) {
            adapter?.setData(list)
            isChildFolder = false
            selectFolderId = 0L
        } else {
            super.onBackPressed()
        }
    }
}
