/*
 * Shows the signed-in user's cloud files in a list, lets the user filter them by name, delete
 * several at once, and download one into local storage with a matching database record. queryFile
 * loads the server list into fileList and hands it to both adapters. search narrows the adapters
 * to searchList, and clearing the search box puts fileList back. The edit button swaps the main
 * list for the delete panel. There, confirm turns the isSelect flags on fileList items into an id
 * string for deleteFiles, which reloads through queryFile on success.
 */
package com.galvania.tecordtotext.ui.activity

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.KeyBoardUtlis
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.adapter.CloudAdapter
import com.galvania.tecordtotext.adapter.CloudEditAdapter
import com.galvania.tecordtotext.bean.CloudFileBean
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.galvania.tecordtotext.utils.HttpUtils
import com.galvania.tecordtotext.utils.OtherUtils

import java.io.File
import java.util.ArrayList
import java.util.TreeMap
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * Serves as its own CloudAdapter callback, which receives clickItem for downloads, and as the
 * TextWatcher of the search box.
 */
class CloudActivity : BaseActivity(), CloudAdapter.CloudCallback, TextWatcher {

    private var adapter: CloudAdapter? = null
    private var editAdapter: CloudEditAdapter? = null
    /**
     * Holds the full result of the last query; the isSelect flags on its items record which files
     * are chosen for deletion.
     */
    private val fileList = ArrayList<CloudFileBean.ListItem>()
    /**
     * Rebuilt from fileList on every search, so it holds the same item objects as fileList, not
     * copies.
     */
    private val searchList = ArrayList<CloudFileBean.ListItem>()

    override fun getLayoutId(): Int {
        return R.layout.activity_cloud
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        adapter = CloudAdapter(this, this)
        editAdapter = CloudEditAdapter(this)
        findViewById<ImageView>(R.id.barBack).setOnClickListener {
            finish()
        }
        // Entering edit mode hides both the main list and the edit button itself, so only the
        // delete panel's controls remain.
        findViewById<TextView>(R.id.edit).setOnClickListener {
            gone(findViewById<RecyclerView>(R.id.recyclerView), it)
            visible(findViewById<LinearLayout>(R.id.deleteView))
        }

        findViewById<TextView>(R.id.cancel).setOnClickListener {
            gone(findViewById<LinearLayout>(R.id.deleteView))
            visible(findViewById<RecyclerView>(R.id.recyclerView), findViewById<TextView>(R.id.edit))
            // Resets every selection flag so the next visit to edit mode starts with nothing
            // chosen.
            for (item in fileList) {
                item.isSelect = false
            }


        }
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            val list = ArrayList<CloudFileBean.ListItem>()
            // Collects the chosen items and clears their flags in the same pass, so the selection
            // is gone whether or not the delete request later succeeds.
            for (item in fileList) {
                if (item.isSelect) {
                    list.add(item)
                    item.isSelect = false
                }
            }
            // With nothing selected no request is sent; the toast asks the user to choose files.
            if (list.size == 0) {
                ToastUtil.showCenterToast("请选择要删除的文件")
                return@setOnClickListener
            }
            // Comma-separated ids of the selected files
            val buffer = StringBuffer()
            // Only the last id gets no trailing comma, so ids 3, 7 and 12 give "3,7,12".
            for (i in list.indices) {
                if (i == list.size - 1) {
                    buffer.append(list[i].id)
                } else {
                    buffer.append(list[i].id.toString() + ",")
                }
            }
            LogUtils.e("--------------$buffer")
            // Redraws the edit list so the cleared flags show before the request starts.
            editAdapter?.notifyDataSetChanged()
            deleteFiles(buffer.toString())
        }
        findViewById<ImageView>(R.id.close).setOnClickListener {
            findViewById<EditText>(R.id.editText).setText("")
        }
        findViewById<EditText>(R.id.editText).addTextChangedListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this@CloudActivity)
        findViewById<RecyclerView>(R.id.recyclerView2).layoutManager =
            LinearLayoutManager(this@CloudActivity)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = editAdapter
        queryFile()
        setEditTextInputSpeChat(findViewById(R.id.editText))
    }

    // Blocks special characters, spaces and long input; Enter starts a search
    private fun setEditTextInputSpeChat(editText: EditText) {
        // Returning "" drops the typed text and returning null keeps it. Input is dropped when it
        // contains any listed symbol, is a lone space, or is 10 or more characters, or when the
        // field already holds 10 or more.
        editText.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val regEx =
                "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
            val p = Pattern.compile(regEx)
            val m = p.matcher(source.toString())
            if (m.find() || source == " " || dest.length >= 10 || source.length >= 10) {
                return@InputFilter ""
            }
            // A newline starts a search instead of being inserted. Because the length check runs
            // first, Enter is swallowed without searching once the field holds 10 characters.
            if (source == "\n") {
                if (editText.text.toString() != "") {
                    KeyBoardUtlis.autoDismissKeyBoard(editText)
                    search()
                } else {
                    ToastUtil.showCenterToast("内容不能为空")
                }
                return@InputFilter ""
            }
            null
        })


    }

    /**
     * Matching is a case-sensitive substring test, so "rec" matches "a_record.mp3" but not
     * "Record.mp3".
     */
    private fun search() {
        val keyword = findViewById<EditText>(R.id.editText).text.toString()
        searchList.clear()
        for (item in fileList) {
            if (item.file_name.indexOf(keyword) != -1) {
                searchList.add(item)
            }
        }
        adapter?.setData(searchList)
        editAdapter?.setData(searchList)
    }

    private fun queryFile() {
        // A user id of 0 is treated as missing login: a toast is shown and no request is sent.
        if (OtherUtils.getUserId() == 0) {
            ToastUtil.showCenterToast("用户信息出错，请重新登录")
            return
        }
        loadingDialog.setTitleText("请求中...")
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        // The only request parameter is the user id; the server's reply is parsed into
        // CloudFileBean.
        val paramsMap = TreeMap<String, String>()
        paramsMap["user_id"] = OtherUtils.getUserId().toString()
        HttpUtils.getData(paramsMap, "passport.queryFile", object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String?) {
                LogUtils.e("----------" + response)
                try {
                    if (response != null) {
                        val cloudFileBean = GsonUtils.parseObject(response, CloudFileBean::class.java)
                        // The callback may run off the main thread, so the list the adapters hold
                        // and the views are changed on the UI thread.
                        runOnUiThread {
                            // Replaces the list wholesale, so a reload after a delete drops the
                            // removed entries.
                            fileList.clear()
                            for (item in cloudFileBean.data) {
                                fileList.add(item)
                            }
                            adapter?.setData(fileList)
                            editAdapter?.setData(fileList)
                            // An empty result shows the no-data view and the edit button.
                            if (fileList.size == 0) {
                                visible(findViewById<LinearLayout>(R.id.noData), findViewById<TextView>(R.id.edit))
                            }
                            loadingDialog.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    runOnUiThread {
                        loadingDialog.dismiss()
                    }
                }
            }

            override fun onFailure(msg: String?, e: Exception?) {
                runOnUiThread {
                    ToastUtil.showCenterToast("请求失败")
                    loadingDialog.dismiss()
                }
            }
        })
    }

    /**
     * str is the comma-separated id list built by the confirm button.
     */
    private fun deleteFiles(str: String) {
        loadingDialog.setTitleText("删除中...")
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        val paramsMap = TreeMap<String, String>()
        paramsMap["ids"] = str
        HttpUtils.getData(paramsMap, "passport.deleteFile", object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String?) {
                LogUtils.e("测试", response!!)
                try {
                    val json = JSONObject(response)
                    // Only a "ret" of 200 counts as success; any other value, or a reply that is
                    // not JSON, shows the failure toast.
                    if (json.getInt("ret") == 200) {
                        runOnUiThread {
                            // The dialog is closed before queryFile, which reopens it with its own
                            // title while the list reloads.
                            loadingDialog.dismiss()
                            queryFile()
                            ToastUtil.showCenterToast("删除成功")
                            // After a successful delete the screen leaves edit mode, the same way
                            // the cancel button does.
                            gone(findViewById<LinearLayout>(R.id.deleteView))
                            visible(findViewById<RecyclerView>(R.id.recyclerView), findViewById<TextView>(R.id.edit))
                        }
                    } else {
                        runOnUiThread {
                            loadingDialog.dismiss()
                            ToastUtil.showCenterToast("删除失败")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    runOnUiThread {
                        loadingDialog.dismiss()
                        ToastUtil.showCenterToast("删除失败")
                    }
                }
            }

            override fun onFailure(msg: String?, e: Exception?) {
                runOnUiThread {
                    loadingDialog.dismiss()
                    ToastUtil.showCenterToast("请求失败")
                }
            }
        })
    }

    override fun clickItem(item: CloudFileBean.ListItem) {
        // Looks for a local record with the same file name; if one exists the download is refused,
        // so the saved file does not collide with a recorded one.
        val fileBeans = DaoUtilsStore.getInstance().fileDaoUtils
            .queryByQueryBuilder(
                FileBeanDao.Properties.File_name.eq(item.file_name)
            )
        if (fileBeans.size > 0) {
            ToastUtil.showCenterToast("本地存在同名文件，无法下载")
            return
        }
        // The server-supplied name is appended to a local folder path, so any name that is not a
        // single segment is refused.
        if (!isPlainFileName(item.file_name)) {
            ToastUtil.showCenterToast("下载失败")
            return
        }

        loadingDialog.setTitleText("下载中...")
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        // The target is the app's save folder plus the bare file name.
        val savePath = VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + item.file_name
        HttpUtils.downloadFile(item.file_address, savePath, object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String?) {
                runOnUiThread {
                    val file = File(savePath)
                    // A record is written only when the downloaded file is on disk; its size and
                    // time come from the file itself.
                    if (file.exists()) {
                        val fileBean = FileBean()
                        fileBean.file_name = file.name
                        fileBean.file_path = file.path
                        fileBean.file_size = file.length()
                        fileBean.save_time = file.lastModified()
                        fileBean.is_folder = false
                        // Downloads are stored as plain files at folder id 0.
                        fileBean.folder_id = 0
                        loadingDialog.dismiss()
                        // If the insert fails, the file is deleted so no file is left on disk
                        // without a database record.
                        if (DaoUtilsStore.getInstance().fileDaoUtils.insert(fileBean)) {
                            ToastUtil.showCenterToast("下载成功")
                        } else {
                            ToastUtil.showCenterToast("下载失败")
                            file.delete()
                        }
                    }
                }
            }

            override fun onFailure(msg: String?, e: Exception?) {
                runOnUiThread {
                    loadingDialog.dismiss()
                    ToastUtil.showCenterToast("下载失败")
                }
            }
        })
    }

    // A single path segment: no folder separators and no "." or ".." entries
    private fun isPlainFileName(name: String?): Boolean {
        // Null, empty, "." and ".." are rejected outright, since none of them names a file.
        if (name.isNullOrEmpty() || name == "." || name == "..") {
            return false
        }
        // File.name keeps only the last path segment, so "a/b.mp3" yields "b.mp3" and fails the
        // comparison, while "b.mp3" passes.
        return File(name).name == name
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Runs after every change, including the close button's setText(""). Empty text hides the
     * close button and puts the full list back in both adapters. Any other text only shows the
     * close button; filtering waits for Enter.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s?.isEmpty()!!) {
            invisible(findViewById<ImageView>(R.id.close))
            adapter?.setData(fileList)
            editAdapter?.setData(fileList)
        } else {
            visible(findViewById<ImageView>(R.id.close))
        }
    }
}
