/*
 * Shows the audio files stored in one folder and handles every action on them: playback through
 * one shared MediaPlayer, search, sorting, import, batch management, move, rename, delete, cloud
 * upload, transcription and sharing. The files come from the local database, filtered by the
 * folder id passed in the starting intent. getDbData is the single refresh path: it rebuilds the
 * companion list in the saved sort order and hands it to the adapter, and most changes end by
 * calling it. Moves and deletes are queued in the companion moveList and deleteList and committed
 * later by moveFile and deleteFile. Results from MoveActivity and BatchActivity arrive through
 * onActivityResult. Network and FFmpeg work runs on plain threads that return to the UI thread for
 * dialogs, toasts and sharing.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Intent
import android.media.MediaPlayer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.KeyBoardUtlis
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.MD5Utlis
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.adapter.FilesAdapter
import com.galvania.tecordtotext.bean.TextBean
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.galvania.tecordtotext.https.HttpHelper
import com.galvania.tecordtotext.ui.dialog.MoreDialog
import com.galvania.tecordtotext.ui.dialog.ReNameDialog
import com.galvania.tecordtotext.ui.dialog.ShareDialog
import com.galvania.tecordtotext.ui.dialog.SortDialog
import com.galvania.tecordtotext.ui.dialog.TransferSelectDialog
import com.galvania.tecordtotext.utils.FileUtils
import com.galvania.tecordtotext.utils.HttpUtils
import com.galvania.tecordtotext.utils.OtherUtils
import com.galvania.tecordtotext.utils.ShareUtils

import java.io.File
import java.util.TreeMap
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_folder.*

import org.json.JSONObject

/**
 * 功能：文件夹
 */

class FolderActivity : BaseActivity(), MediaPlayer.OnCompletionListener,
    FilesAdapter.Callback, TextWatcher, MoreDialog.MoreCallback, SortDialog.SortCallback,
    ReNameDialog.ReNameCallback, ShareDialog.ShareDialogCallback {

    /**
     * Id of the shown folder; every database query here filters on it, and it stays 0 if the
     * intent carries no id.
     */
    private var folder_id = 0L
    /**
     * Read from the intent with a non-null assertion, so a caller that omits the name extra makes
     * initView throw.
     */
    private var folder_name = ""
    private var adapter: FilesAdapter? = null
    /**
     * Request codes for ImportActivity and BatchActivity. onActivityResult tells results apart by
     * them, so they must stay different from each other and from MoveActivity.REQUESTCODE.
     */
    private var TO_IMPORT = 333
    private var TO_BATCH = 145

    /**
     * These lists live in the companion object, so they are shared by all instances and outlive
     * any one activity. list holds the folder's full sorted contents; search filters it and
     * clearing the search restores it. moveList and deleteList queue beans until moveFile or
     * deleteFile commits them and clears the queue.
     */
    companion object {
        val FOLDER_ID = "folder_id"
        val FOLDER_NAME = "folder_name"
        var list = mutableListOf<FileBean>()
        var moveList = mutableListOf<FileBean>()
        var deleteList = mutableListOf<FileBean>()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_folder
    }

    override fun initView() {
        mImmersionBar
            .statusBarDarkFont(true)
            .statusBarColor(android.R.color.transparent)
            .init()

        folder_id = intent.getLongExtra(FOLDER_ID, 0)
        folder_name = intent.getStringExtra(FOLDER_NAME)!!

        // The player property is created at construction, before initView runs, so it already
        // exists here; end-of-clip callbacks come back to onCompletion.
        player.setOnCompletionListener(this)
        adapter = FilesAdapter(this, this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        getDbData()
        // The input filter both limits what can be typed and starts the search on Enter. The
        // watcher only toggles the clear button and restores the full list when the text empties.
        setEditTextInputSpeChat(editText)
        editText.addTextChangedListener(this)
        folderName.text = folder_name
        //返回
        barBack.setOnClickListener { finish() }
        //文件夹弹框
        menu.setOnClickListener {
            // Each action logs an analytics event through MobclickAgent before doing its work.
            MobclickAgent.onEvent(this, "20002_file_menu")

            // The popup and its dimmed background are shown or hidden together; tapping the
            // background closes both.
            if (dialog.visibility == View.GONE) {
                visible(dialog, dialog_bg)
            } else {
                gone(dialog, dialog_bg)
            }
        }
        //点击平淡之外收起弹窗
        dialog_bg.setOnClickListener {
            gone(dialog, dialog_bg)
        }
        //云文件
        fileYun.setOnClickListener {
            MobclickAgent.onEvent(this, "20001_file_uploadfile")

            // Cloud files open only for VIP users; everyone else is sent to the purchase screen, a
            // gate repeated by several actions below.
            if (OtherUtils.isVip()) {
                startActivity(Intent(this, CloudActivity::class.java))
            } else {
                startActivity(Intent(this, VipActivity::class.java))
            }
        }
        //清空搜索内容
        close.setOnClickListener {
            // Emptying the text fires afterTextChanged, which puts the full list back.
            editText.setText("")
        }
        //文件
        importFile.setOnClickListener {
            MobclickAgent.onEvent(this, "20003_file_import_file")

            gone(dialog, dialog_bg)
            val intent = Intent(this, ImportActivity::class.java)
            intent.putExtra(ImportActivity.FOLDER_ID, folder_id)
            // onActivityResult reloads the folder for this request code, whatever the result code.
            startActivityForResult(intent, TO_IMPORT)
        }
        //文件排序
        fileSort.setOnClickListener {
            MobclickAgent.onEvent(this, "20004_file_file_sort")

            gone(dialog, dialog_bg)
            // SortDialog reports through sortcallback, which rereads the saved order in getDbData.
            val sortDialog = SortDialog(this)
            sortDialog.show(supportFragmentManager, null)

        }
        //批量管理
        manage.setOnClickListener {
            MobclickAgent.onEvent(this, "20005_file_batch_management")

            // Batch management needs at least one row in the adapter; when it shows none, only a
            // toast appears.
            if (adapter?.itemCount == 0) {
                ToastUtil.showCenterToast("未发现文件")
                return@setOnClickListener
            }
            val intent = Intent(this, BatchActivity::class.java)
            intent.putExtra(BatchActivity.PAGE_KEY, BatchActivity.CHILD_PAGE)
            // BatchActivity answers with MOVE_CODE or DELETE_CODE, and onActivityResult handles
            // both.
            startActivityForResult(intent, TO_BATCH)
        }
    }

    //查询数据
    fun getDbData() {
        DaoUtilsStore.getInstance().fileDaoUtils.clean()
        val sort = SPUtil.getInstance().getInt(VoiceConstants.SORT_TYPE)
        // Only non-folder rows whose folder_id is this folder are loaded. Assigning a new list to
        // the companion field means search and afterTextChanged work on the refreshed data.
        list = DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
            FileBeanDao.Properties.Folder_id.eq(folder_id),
            FileBeanDao.Properties.Is_folder.eq(false)
        )
        // Type 0 puts the newest save_time first, 1 the oldest, 2 the largest file_size first and
        // 3 the smallest. Any other stored value falls back to type 0. Lists of zero or one item
        // are left as they are.
        when (sort) {
            0 -> if (list.size > 1) list.sortByDescending { it.save_time }
            1 -> if (list.size > 1) list.sortBy { it.save_time }
            2 -> if (list.size > 1) list.sortByDescending { it.file_size }
            3 -> if (list.size > 1) list.sortBy { it.file_size }
            else -> if (list.size > 1) list.sortByDescending { it.save_time }
        }
        // The adapter receives the same list object that search filters from.
        adapter?.setData(list)
    }

    //限制输入特殊字符和长度，回车时搜索
    private fun setEditTextInputSpeChat(editText: EditText) {
        // By the InputFilter contract, returning "" drops the inserted text and returning null
        // keeps it unchanged.
        val filter =
            InputFilter { source, start, end, dest, dstart, dend ->
                val speChat =
                    "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
                val pattern = Pattern.compile(speChat)
                val matcher = pattern.matcher(source.toString())
                // Input is dropped when it contains any character from speChat, equals a single
                // space, arrives while the field already holds 10 or more characters, or is itself
                // 10 or more characters long. This caps the field at 10: with "abcdefghij" typed,
                // an 11th key press is discarded.
                if (matcher.find() || source == " " || dest?.length!! >= 10 || source!!.length >= 10) {
                    return@InputFilter ""
                } else if (source == "\n") {
                    if (editText.text.toString() != "") {
                        KeyBoardUtlis.autoDismissKeyBoard(editText)
                        search()
                    } else {
                        ToastUtil.showToast("内容不能为空")
                    }
                    return@InputFilter ""
                }
                null
            }
        editText.filters = arrayOf(filter)
    }

    //搜索
    private fun search() {
        MobclickAgent.onEvent(this, "20006_file_search")

        val searchData = editText.text.toString()
        val datas = mutableListOf<FileBean>()
        // Matches case-sensitive substrings of file_name against the full list, not the rows
        // currently shown, so each search starts fresh. With "a.mp3" and "ab.mp3", searching "ab"
        // keeps only the second. The hits go into a new list, so the companion list stays intact
        // for restoring.
        list.filterTo(datas) {
            val index = it.file_name.indexOf(searchData)
            index != -1
        }
        adapter?.setData(datas)
    }

    //音频播放监听
    override fun onCompletion(mp: MediaPlayer?) {
        // The shared player calls this when a clip ends. The adapter, which started playback
        // through setDataSource and start, is then told through reData.
        LogUtils.e("---------------播放结束")
        adapter?.reData()
    }

    //设置音频资源
    override fun setDataSource(path: String) {
        // reset returns the player to its idle state so a new source can be set even while another
        // clip is loaded. prepare then runs synchronously on the calling thread. Any failure is
        // only printed; no error reaches the adapter.
        LogUtils.e("---------------设置音频资源 $path")
        try {
            player.reset()
            player.setDataSource(path)
            player.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //文件夹点击
    override fun clickFolder(bean: FileBean) {
        // Only logs. This screen lists no folder rows, since getDbData excludes is_folder entries.
        LogUtils.e("---------------点击文件夹")
    }

    //暂停音频
    override fun pause() {
        LogUtils.e("---------------暂停音频")
        player.pause()
    }

    //播放音频
    override fun start() {
        LogUtils.e("---------------播放音频")
        player.start()
    }

    //分享文件
    override fun share(bean: FileBean) {
        MobclickAgent.onEvent(this, "20008_file_share")
        // The option picked in ShareDialog comes back through itemClick.
        ShareDialog(this, bean, this).show()
    }

    override fun more(bean: FileBean) {
        // Actions picked in MoreDialog come back through the MoreCallback methods this activity
        // implements.
        MoreDialog(this, bean, this).show()
    }

    override fun noData(view: Boolean) {
        // The adapter calls this to show or hide the empty-state view.
        if (view) noData.visibility = View.VISIBLE else noData.visibility = View.GONE
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        // Typing alone never searches; it only shows the clear button. An empty box puts the full
        // list back.
        if (s.isEmpty()) {
            invisible(close)
            adapter?.setData(list)
        } else {
            visible(close)
        }
    }

    //回调监听
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Import reloads whatever the result code. For MoveActivity, only RESULTCODE commits
        // moveList to the returned folder id; any other result discards the queue. From
        // BatchActivity, MOVE_CODE opens MoveActivity for this folder, and the move is then
        // committed by the MoveActivity branch. DELETE_CODE deletes whatever deleteList holds.
        if (requestCode == TO_IMPORT) {
            getDbData()
        } else if (requestCode == MoveActivity.REQUESTCODE && resultCode == MoveActivity.RESULTCODE) {
            val id = data?.getLongExtra(MoveActivity.RETURN_DATA, 0)
            // The id is 0 if the extra is absent, and the non-null assertion throws if RESULTCODE
            // arrives without an Intent.
            moveFile(id!!)
        } else if (requestCode == MoveActivity.REQUESTCODE) { // cancelled: drop the queued beans
            moveList.clear()
        } else if (requestCode == TO_BATCH && resultCode == BatchActivity.MOVE_CODE) {
            val intent = Intent(this, MoveActivity::class.java)
            intent.putExtra(MoveActivity.FOLDER_ID, folder_id)
            startActivityForResult(intent, MoveActivity.REQUESTCODE)
        } else if (requestCode == TO_BATCH && resultCode == BatchActivity.DELETE_CODE) {
            deleteFile()
        }
    }

    //转文字
    override fun toText(bean: FileBean) {
        MobclickAgent.onEvent(this, "20010_file_turn_text")

        if (OtherUtils.isVip()) {
            // commitAllowingStateLoss lets the dialog be added even after the activity's state was
            // saved, at the cost of the dialog not being restored.
            supportFragmentManager.beginTransaction()
                .add(TransferSelectDialog(object :
                    TransferSelectDialog.TransferSelectCallback {
                    override fun click(type: Int) {
                        // Type 2 gives code 1737; type 1 and any other type give 80001.
                        val code = if (type == 1) {
                            80001
                        } else if (type == 2) {
                            1737
                        } else {
                            80001
                        }
                        // Transcription runs on its own thread and the toast appears at once, so
                        // nothing here reports when it ends.
                        Thread {
                            HomeActivity.transferFormat(bean.file_id, code)
                        }.start()
                        ToastUtil.showCenterToast("后台转写中，请勿退出APP")
                    }
                }), null).commitAllowingStateLoss()
        } else {
            MobclickAgent.onEvent(this, "20011_file_turn_text_goto_purchase")
            startActivity(Intent(this, VipActivity::class.java))
        }
    }

    //上传到云
    override fun toYun(bean: FileBean) {
        MobclickAgent.onEvent(this, "20012_file_uploadfile")

        if (OtherUtils.isVip()) {
            // The object key is the MD5 of name plus current time, plus the original extension, so
            // repeated uploads of the same file get distinct keys. A name without a dot has no
            // extension to add.
            val md5Name = MD5Utlis.md5(bean.file_name + System.currentTimeMillis())
            val suffix =
                if (bean.file_name.lastIndexOf(".") != -1) bean.file_name.substring(bean.file_name.lastIndexOf(".")) else ""
            val objectKey = "$md5Name$suffix";
            val file = File(bean.file_path)
            // The upload runs only when the local file exists; otherwise no dialog or toast
            // appears.
            if (file.exists()) {
                loadingDialog.setTitleText("上传中...")
                loadingDialog.show()
                Thread {
                    // The file is pushed to storage only when no url is stored yet; the record is
                    // then saved so later uploads and shares reuse that url. A failed push ends
                    // here with the failure toast.
                    if (bean.url == null || bean.url.length <= 0) {
                        bean.url = HttpHelper.putObjectToBOS(objectKey, file)
                    }
                    if (bean.url == null) {
                        runOnUiThread { loadingDialog.dismiss(); ToastUtil.showCenterToast("上传失败") }
                        return@Thread
                    }
                    DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
                    // Once the url is stored locally, the file is registered with the server
                    // through passport.uploadFile, with user id, name, url and size. The TreeMap
                    // keeps these parameters in key order.
                    val params = TreeMap<String, String>()
                    params["user_id"] = OtherUtils.getUserId().toString() + ""
                    params["file_name"] = bean.file_name
                    params["file_address"] = bean.url
                    params["file_size"] = bean.file_size.toString()

                    HttpUtils.getData(params, "passport.uploadFile", object : HttpUtils.RequestCallback {
                        override fun onSuccess(response: String?) {
                            try {
                                LogUtils.e("$response")
                                // The reply is parsed on the UI thread. A "ret" of 200 counts as
                                // success and any other value as failure, and the loading dialog
                                // is dismissed on every path.
                                this@FolderActivity.runOnUiThread {
                                    if (response == null) {
                                        loadingDialog.dismiss()
                                        ToastUtil.showCenterToast("上传失败")
                                        return@runOnUiThread
                                    }
                                    val jsonArray = JSONObject(response)
                                    val code = jsonArray.getInt("ret")
                                    if (code == 200) {
                                        loadingDialog.dismiss()
                                        ToastUtil.showCenterToast("上传成功")
                                    } else {
                                        loadingDialog.dismiss()
                                        ToastUtil.showCenterToast("上传失败")
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                this@FolderActivity.runOnUiThread {
                                    loadingDialog.dismiss()
                                    ToastUtil.showCenterToast("上传失败")
                                }
                            }
                        }

                        // Network failures end in the same failure toast, after the dialog is
                        // dismissed.
                        override fun onFailure(msg: String?, e: Exception?) {
                            e?.printStackTrace()
                            this@FolderActivity.runOnUiThread {
                                loadingDialog.dismiss()
                                ToastUtil.showCenterToast("上传失败")
                            }
                        }
                    })
                }.start()
            }
        } else {
            MobclickAgent.onEvent(this, "20013_file_uploadfile_goto_purchase")
            startActivity(Intent(this, VipActivity::class.java))
        }
    }

    //裁剪
    override fun tailor(bean: FileBean) {
        MobclickAgent.onEvent(this, "20014_file_tailoring")

        // TailoringActivity is started without a result, so this list is not reloaded when it
        // returns.
        val intent = Intent(this, TailoringActivity::class.java)
        intent.putExtra("file_path_key", bean.file_path)
        startActivity(intent)
    }

    //移动
    override fun move(bean: FileBean) {
        MobclickAgent.onEvent(this, "20015_file_move")

        // The bean waits in moveList until MoveActivity returns RESULTCODE; MoveActivity is given
        // the bean's own folder id.
        moveList.add(bean)
        val intent = Intent(this, MoveActivity::class.java)
        intent.putExtra(MoveActivity.FOLDER_ID, bean.folder_id)
        startActivityForResult(intent, MoveActivity.REQUESTCODE)
    }

    //重命名
    override fun rename(bean: FileBean) {
        MobclickAgent.onEvent(this, "20016_file_move_rename")

        // ReNameDialog reports back through fileName below.
        val reNameDialog = ReNameDialog(bean, this)
        reNameDialog.show(supportFragmentManager, null)
    }

    //删除
    override fun delete(bean: FileBean) {
        MobclickAgent.onEvent(this, "20017_file_delete")

        // A single delete uses the same queue as a batch delete and is committed at once.
        deleteList.add(bean)
        deleteFile()
    }

    //修改名字
    override fun fileName(bean: FileBean) {
        // The file is moved on disk to SAVE_PATH + SAVE_CHILD_PATH + the bean's current file_name,
        // whatever directory it was in before. The database row gets the new path only when
        // renameTo succeeds, and then the list reloads. renameTo reports most failures by
        // returning false, so both the else branch and the catch end in the failure toast.
        try {
            val oldFile = File(bean.file_path)
            val newFile = File(VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + bean.file_name)
            if (oldFile.renameTo(newFile)) {
                bean.file_path = newFile.path
                DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
                ToastUtil.showToast("修改成功")
                getDbData()
            } else {
                ToastUtil.showToast("修改失败")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ToastUtil.showToast("修改失败")
        }
    }

    //排序回调
    override fun sortcallback(type: Int) {
        // The type argument is not used; getDbData reads the stored SORT_TYPE, so SortDialog must
        // save it before calling back.
        getDbData()
    }

    //文件移动
    fun moveFile(id: Long) {
        // Each queued bean gets the target folder id and a cleared select flag before it is saved.
        // The reload then drops the beans from this view, because getDbData filters on folder_id.
        moveList.forEach {
            it.folder_id = id
            it.select = false
            DaoUtilsStore.getInstance().fileDaoUtils.update(it)
        }
        ToastUtil.showToast("移动成功")
        moveList.clear()
        getDbData()
    }

    //文件删除
    fun deleteFile() {
        // Returns at once when nothing is queued.
        if (deleteList.size == 0) return
        deleteList.forEach {
            // A folder entry first deletes every child row's audio file, its video file when there
            // is one, and the child row, and then the folder row. None of these results is
            // checked, so this branch always shows the success toast.
            if (it.is_folder) {
                val children = DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
                    FileBeanDao.Properties.Folder_id.eq(it.file_id)
                )
                children.forEach { fileBean ->
                    FileUtils.deleteSingleFile(fileBean.file_path)
                    if (fileBean.videoPath != null) {
                        FileUtils.deleteSingleFile(fileBean.videoPath)
                    }
                    DaoUtilsStore.getInstance().fileDaoUtils.delete(fileBean)
                }
                DaoUtilsStore.getInstance().fileDaoUtils.delete(it)
                ToastUtil.showCenterToast("删除成功")
                getDbData()
            } else {
                // A plain file loses its audio file first. The row is deleted only if that worked,
                // and the video file only after the row is gone; any failed step leaves the row in
                // place and shows a failure toast.
                val fileDeleted = FileUtils.deleteSingleFile(it.file_path)
                if (fileDeleted) {
                    val delete = DaoUtilsStore.getInstance().fileDaoUtils.delete(it)
                    if (delete) {
                        if (it.videoPath != null) {
                            FileUtils.deleteSingleFile(it.videoPath)
                        }
                        ToastUtil.showCenterToast("删除成功")
                        getDbData()
                    } else {
                        ToastUtil.showCenterToast("删除失败")
                    }
                } else {
                    ToastUtil.showCenterToast("删除失败")
                }
            }
        }
        // The queue is cleared even after failures, so failed entries are not retried. Each
        // successful entry shows its own toast and triggers its own reload.
        deleteList.clear()
    }

    /**
     * One player serves every row; the adapter drives it through setDataSource, start and pause.
     */
    private var player = MediaPlayer()


    override fun onDestroy() {
        // The shared player is stopped and released before the activity is torn down.
        player.stop()
        player.release()
        super.onDestroy()
    }

    // ---------------分享--------------//

    override fun itemClick(fileBean: FileBean, position: Int) {
        // Position 6, the video share, is open to everyone; any other option sends non-VIP users
        // to the purchase screen.
        if (!OtherUtils.isVip() && position != 6) {
            startActivity(Intent(this, VipActivity::class.java))
            return
        }

        // Options 2, 3 and the default branch run the same code; 0 and 1 differ from them only in
        // the ShareUtils call. In these branches only a null url counts as not yet uploaded, while
        // toYun also treats an empty url as missing.
        when (position) {
            0 -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    // Options 0 to 3 and the default upload the audio only the first time, keyed
                    // by the file name behind a millisecond prefix (so two recordings with the same
                    // name get their own objects), then share the stored url. The loading dialog is
                    // shown only when an upload actually happens; a failed upload shares nothing.
                    if (fileBean.url == null) {
                        runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_${fileBean.file_name}",
                            File(fileBean.file_path)
                        )
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToWX(this, fileBean.url)
                        // Every share that hands off to another app also sets
                        // ForegroundObserver.hideAd.
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
            1 -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_${fileBean.file_name}",
                            File(fileBean.file_path)
                        )
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToQQ(this, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
            2 -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_${fileBean.file_name}",
                            File(fileBean.file_path)
                        )
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToAll(this, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
            3 -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_${fileBean.file_name}",
                            File(fileBean.file_path)
                        )
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToAll(this, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
            4 -> {
                // Shares the local audio file itself, so no upload is needed.
                ShareUtils.shareFileToAll(this, fileBean.file_path)
                ForegroundObserver.hideAd = true
            }
            5 -> {
                // When a transcript is stored as JSON in data_text, its text field is shared.
                // Without one, the transcription screen opens for this file_id instead.
                if (fileBean.data_text != null) {
                    val bean = GsonUtils.parseObject(fileBean.data_text, TextBean::class.java)
                    ShareUtils.shareTextToAll(this, bean.text)
                } else {
                    val intent = Intent(this, AudioToTextActivity::class.java)
                    intent.putExtra("file_id", fileBean.file_id)
                    startActivity(intent)
                }
            }
            6 -> {
                // A video made earlier is reused from videoPath. Otherwise one is generated with
                // FFmpeg, and its path is saved only on success.
                if (fileBean.videoPath == null) {
                    runOnUiThread {
                        loadingDialog.setTitleText("生成视频中...")
                        loadingDialog.show()
                    }
                    // getDuration returns milliseconds, or 0 on failure, and runs here on the
                    // calling thread. Integer division gives whole seconds for -t; for example,
                    // 95,400 ms becomes 95.
                    val duration = getDuration(fileBean.file_path) / 1000
                    // The video takes the audio's base name with .mp4 in the second save
                    // directory; a name without a dot is taken whole.
                    val videoPath = VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH2 + fileBean.file_name.substringBeforeLast(".") + ".mp4"
                    // -y overwrites an existing output file. -r 10 before -i sets the input rate
                    // for the audio path, -s and -pix_fmt set a 1920x1080 frame, -t limits the
                    // length to the audio's seconds, and libx264 encodes the video.
                    val commandLine = arrayOf("ffmpeg", "-y", "-r", "10", "-i", fileBean.file_path, "-s", "1920x1080",
                        "-pix_fmt", "yuvj420p", "-t", "$duration", "-vcodec", "libx264", videoPath)

                    Thread {
                        FFmpegCommand.runCmd(commandLine, object : IFFmpegCallBack {
                            // The bean and its row are updated on the UI thread only after a
                            // successful run, so a failed run leaves videoPath null and is
                            // attempted again next time.
                            override fun onComplete() {
                                runOnUiThread {
                                    fileBean.videoPath = videoPath
                                    DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                                    loadingDialog.dismiss()
                                    ShareUtils.shareFileToAll(this@FolderActivity, videoPath)
                                    ForegroundObserver.hideAd = true
                                }
                            }

                            override fun onError(errorCode: Int, errorMsg: String?) {
                                runOnUiThread {
                                    loadingDialog.dismiss()
                                    ToastUtil.showCenterToast("生成视频失败")
                                }
                            }

                            override fun onProgress(progress: Int, pts: Long) {

                            }

                            override fun onStart() {

                            }

                            override fun onCancel() {

                            }
                        })
                    }.start()
                } else {
                    ShareUtils.shareFileToAll(this, fileBean.videoPath)
                    ForegroundObserver.hideAd = true
                }
            }
            else -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_${fileBean.file_name}",
                            File(fileBean.file_path)
                        )
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToAll(this, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
        }
    }

    //获得音频时长
    private fun getDuration(path: String): Int {
        // A separate temporary player is used so the shared playback player is not disturbed;
        // it is released once the duration is read.
        val player = MediaPlayer()
        // duration is in milliseconds; the method returns 0 when the file cannot be opened or
        // prepared.
        try {
            player.setDataSource(path)
            player.prepare()
            return player.duration
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        } finally {
            player.release()
        }
    }
}
