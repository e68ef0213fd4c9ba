/*
 * Shows the root level of the local recording library, meaning rows with folder_id 0, as folders
 * followed by sorted files, and plays, searches, renames, moves, deletes, uploads and shares those
 * entries. getDbData is the single refresh path: it reloads from the DAO into the shared companion
 * list and hands that list to FilesAdapter, and almost every change calls it afterwards. The
 * adapter and the dialogs call back through the implemented interfaces. One MediaPlayer lives for
 * the whole fragment, and doRelease is meant to be its last use. Uploads, sharing and video
 * generation run on plain threads and post their results back through runOnUiThread.
 */
package com.galvania.tecordtotext.ui.fragment

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.KeyBoardUtlis
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.MD5Utlis
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.adapter.FilesAdapter
import com.galvania.tecordtotext.bean.TextBean
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.galvania.tecordtotext.https.HttpHelper
import com.galvania.tecordtotext.ui.activity.AudioToTextActivity
import com.galvania.tecordtotext.ui.activity.BatchActivity
import com.galvania.tecordtotext.ui.activity.CloudActivity
import com.galvania.tecordtotext.ui.activity.FolderActivity
import com.galvania.tecordtotext.ui.activity.HomeActivity
import com.galvania.tecordtotext.ui.activity.ImportActivity
import com.galvania.tecordtotext.ui.activity.MoveActivity
import com.galvania.tecordtotext.ui.activity.TailoringActivity
import com.galvania.tecordtotext.ui.activity.VipActivity
import com.galvania.tecordtotext.ui.dialog.MoreDialog
import com.galvania.tecordtotext.ui.dialog.NewFolderDialog
import com.galvania.tecordtotext.ui.dialog.ReNameDialog
import com.galvania.tecordtotext.ui.dialog.ShareDialog
import com.galvania.tecordtotext.ui.dialog.SortDialog
import com.galvania.tecordtotext.ui.dialog.TransferSelectDialog
import com.galvania.tecordtotext.utils.FileUtils
import com.galvania.tecordtotext.utils.HttpUtils
import com.galvania.tecordtotext.utils.OtherUtils
import com.galvania.tecordtotext.utils.ShareUtils
import java.io.File
import java.util.Collections
import java.util.TreeMap
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONObject

class FilesFragment : BaseFragment(), FilesAdapter.Callback, MediaPlayer.OnCompletionListener,
    NewFolderDialog.NewFolderCallback, TextWatcher, MoreDialog.MoreCallback, ReNameDialog.ReNameCallback,
    SortDialog.SortCallback, ShareDialog.ShareDialogCallback {
    /**
     * Created in initView; code that runs before that skips the adapter through its null checks.
     */
    private var adapter: FilesAdapter? = null
    /**
     * Created together with the fragment. setDataSource, start, pause and stop all act on this one
     * instance.
     */
    private var player: MediaPlayer? = MediaPlayer()
    /**
     * Request codes for the host activity. startActivityForResult is called on the activity, so
     * the results arrive in its onActivityResult and not in this fragment.
     */
    val TO_IMPORT = 222
    val TO_BATCH = 121
    override fun getLayoutId(): Int {
        return R.layout.fragment_files
    }

    /**
     * Wires every control of the layout. getDbData runs here because the adapter has to exist
     * before setData can reach it.
     */
    override fun initView() {
        super.initView()
        // onCompletion in this class only fires once the listener is registered here.
        player!!.setOnCompletionListener(this)
        adapter = FilesAdapter(context as Activity, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setLayoutManager(LinearLayoutManager(context))
        getDbData()
        // Adds the character filter before the TextWatcher. This means afterTextChanged only ever
        // sees text the filter has let through.
        setEditTextInputSpeChat(requireView().findViewById(R.id.editText))
        requireView().findViewById<EditText>(R.id.editText).addTextChangedListener(this)
        // The menu button toggles the popup panel and its dim background together. They are always
        // shown or hidden as a pair.
        requireView().findViewById<ImageView>(R.id.menu).setOnClickListener {
            MobclickAgent.onEvent(context, "20002_file_menu")
            if (requireView().findViewById<ConstraintLayout>(R.id.dialog).visibility == View.GONE) {
                visible(
                    requireView().findViewById(R.id.dialog), requireView()
                        .findViewById(R.id.dialog_bg)
                )
            } else {
                gone(
                    requireView().findViewById(R.id.dialog), requireView()
                        .findViewById(R.id.dialog_bg)
                )
            }
        }
        // Opening the cloud screen requires VIP; other users are sent to VipActivity instead.
        requireView().findViewById<ImageView>(R.id.fileYun).setOnClickListener {
            MobclickAgent.onEvent(context, "20001_file_uploadfile")
            if (OtherUtils.isVip()) {
                (context as Activity).startActivityForResult(
                    Intent(
                        context,
                        CloudActivity::class.java
                    ),
                    TO_CLOUD
                )
            } else {
                startActivity(Intent(context, VipActivity::class.java))
            }
        }
        // Tapping the dim background closes the popup panel, just as a second tap on the menu
        // button does.
        requireView().findViewById<View>(R.id.dialog_bg).setOnClickListener {
            gone(
                requireView().findViewById(R.id.dialog), requireView()
                    .findViewById(R.id.dialog_bg)
            )
        }
        requireView().findViewById<ImageView>(R.id.addFolder).setOnClickListener {
            MobclickAgent.onEvent(context, "20000_file_newfile")
            NewFolderDialog(this@FilesFragment).show(childFragmentManager, "")
        }
        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editText).setText("")
        }
        requireView().findViewById<TextView>(R.id.importFile).setOnClickListener {
            MobclickAgent.onEvent(context, "20003_file_import_file")
            gone(
                requireView().findViewById(R.id.dialog), requireView()
                    .findViewById(R.id.dialog_bg)
            )
            (context as Activity).startActivityForResult(
                Intent(
                    context,
                    ImportActivity::class.java
                ), TO_IMPORT
            )
        }
        requireView().findViewById<TextView>(R.id.fileSort).setOnClickListener {
            MobclickAgent.onEvent(context, "20004_file_file_sort")
            gone(
                requireView().findViewById(R.id.dialog), requireView()
                    .findViewById(R.id.dialog_bg)
            )
            SortDialog(this@FilesFragment).show(childFragmentManager, null)
        }
        // The empty-library toast appears only when the adapter exists and has 0 items. If the
        // adapter is null, BatchActivity opens anyway.
        requireView().findViewById<TextView>(R.id.manage).setOnClickListener {
            MobclickAgent.onEvent(context, "20005_file_batch_management")
            if (adapter != null && adapter!!.itemCount == 0) {
                ToastUtil.showCenterToast("未发现文件")
            } else {
                val batch = Intent(context, BatchActivity::class.java)
                batch.putExtra(BatchActivity.PAGE_KEY, BatchActivity.PARENT_PAGE)
                (context as Activity).startActivityForResult(batch, TO_BATCH)
            }
        }
        // A pull to refresh reloads from the database. getDbData ends the refresh animation on
        // both success and failure.
        requireView().findViewById<SmartRefreshLayout>(R.id.smart).setOnRefreshListener {
            getDbData()
        }
    }

    /**
     * Rebuilds the companion list from root-level rows, with folders first in query order and then
     * files. Only the files are sorted. On any exception the stack trace is printed and the
     * refresh indicator is still stopped.
     */
    fun getDbData() {
        try {
            DaoUtilsStore.getInstance().fileDaoUtils.clean()
            // The SORT_TYPE preference picks the comparator. For example, sort 2 turns files of 5
            // MB, 1 MB and 3 MB into 5, 3, 1, and any value outside 0 to 3 falls back to newest
            // first.
            val sort: Int =
                SPUtil.getInstance().getInt(VoiceConstants.SORT_TYPE)
            var folders: List<FileBean> =
                DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
                    FileBeanDao.Properties.Folder_id.eq(0),
                    FileBeanDao.Properties.Is_folder.eq(true)
                )
            val files: MutableList<FileBean> =
                DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
                    FileBeanDao.Properties.Folder_id.eq(0),
                    FileBeanDao.Properties.Is_folder.eq(false)
                )
            // The list is cleared in place rather than replaced, because search and
            // afterTextChanged read this same shared instance.
            list.clear()
            when (sort) {
                0 -> if (files.size > 1) files.sortWith(fileSortByDescending1())
                1 -> if (files.size > 1) files.sortWith(fileSortBy1())
                2 -> if (files.size > 1) files.sortWith(fileSortByDescending2())
                3 -> if (files.size > 1) files.sortWith(fileSortBy2())
                else -> if (files.size > 1) files.sortWith(fileSortByDescending3())
            }
            // Folders go first, so with 2 folders and 3 files the files occupy positions 2 to 4.
            for (e in folders) {
                list.add(e)
            }
            for (e in files) {
                list.add(e)
            }
            if (adapter != null) {
                adapter!!.setData(list)
            }
            // requireView throws once the view is gone. The catch below then calls it again and
            // uses a safe call on the result.
            requireView().findViewById<SmartRefreshLayout>(R.id.smart).finishRefresh()
        } catch (e: Exception) {
            e.printStackTrace()
            requireView().findViewById<SmartRefreshLayout>(R.id.smart)?.finishRefresh()
        }
    }

    /**
     * Opens AudioToTextActivity for the newest record in the whole table, whatever its folder. An
     * empty table makes the index -1, which throws an exception that is caught and printed.
     */
    fun autoIn() {
        try {
            val fileBeans = DaoUtilsStore.getInstance().fileDaoUtils.queryAll()
            // With save_time 100, 300, 300 and file_id 4, 5, 9, the ascending order puts id 9
            // last, so id 9 is opened.
            if (fileBeans!!.size > 1) Collections.sort(fileBeans, autoInSortBy())
            val intent = Intent(context, AudioToTextActivity::class.java)
            intent.putExtra("file_id", fileBeans[fileBeans.size - 1].file_id)
            (context as Activity).startActivityForResult(intent, TO_AUDIO)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Applies one InputFilter to the search box. It rejects the listed punctuation, a single space
     * and long input, and it turns a newline into a search trigger.
     */
    private fun setEditTextInputSpeChat(editText: EditText) {
        //输入特殊字符过滤
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            val speChat: String =
                "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
            // find() looks for any listed character anywhere in the inserted text. One match
            // rejects the whole insertion, because returning "" replaces it with nothing.
            val pattern: Pattern = Pattern.compile(speChat)
            val matcher: Matcher = pattern.matcher(source.toString())

            // Insertions are refused once the box already holds 10 or more characters, and any
            // single insertion of 10 or more characters is refused. For example, with 9 characters
            // present a 3-character paste is still accepted.
            if (!matcher.find() && source != " " && dest.length < 10 && source.length < 10) {
                // The newline is always consumed. It runs search, or shows a toast when the box is
                // empty, so the box itself never contains a line break.
                if (source == "\n") {
                    if (editText.text.toString() != "") {
                        KeyBoardUtlis.autoDismissKeyBoard(editText)
                        search()
                    } else {
                        ToastUtil.showToast("内容不能为空")
                    }
                    ""
                } else {
                    null
                }
            } else {
                "" //若是特殊字符则将该字符过滤掉
            }
        }
        //设置过滤
        editText.filters = arrayOf(filter)
    }

    /**
     * Filters the shared list without changing it, so clearing the box can restore the full list.
     * The match is a case-sensitive substring test on file_name, and an empty query keeps every
     * entry.
     */
    private fun search() {
        MobclickAgent.onEvent(context, "20006_file_search")
        val sr: String = requireView().findViewById<EditText>(R.id.editText).getText().toString()
        val lis: MutableList<FileBean> = ArrayList<FileBean>()
        for (bean in list) {
            val s: String = bean.file_name
            if (s.indexOf(sr) != -1) {
                lis.add(bean)
            }
        }
        if (adapter != null) {
            adapter!!.setData(lis)
        }
    }

    /**
     * reset returns the player to the idle state, which MediaPlayer requires before setDataSource.
     * prepare blocks until the source is ready. Any failure is only printed, and the player keeps
     * whatever state it has reached.
     */
    override fun setDataSource(path: String) {
        LogUtils.e("---------------设置音频资源 $path")
        try {
            player!!.reset()
            player!!.setDataSource(path)
            player!!.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each time the page becomes visible the list is reloaded. When it is hidden, playback stops,
     * and the IllegalStateException that stop throws in an unprepared state is caught.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            getDbData()
        } else {
            try {
                player!!.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Saves the current time in lately before reloading. FolderActivity then receives the folder's
     * id and name.
     */
    override fun clickFolder(bean: FileBean) {
        LogUtils.e("---------------点击文件夹")
        bean.setLately(System.currentTimeMillis())
        DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
        getDbData()
        val folderIntent = Intent(context, FolderActivity::class.java)
        folderIntent.putExtra(FolderActivity.FOLDER_ID, bean.file_id)
        folderIntent.putExtra(FolderActivity.FOLDER_NAME, bean.file_name)
        (context as Activity).startActivityForResult(folderIntent, TO_FOLDER)
    }

    override fun pause() {
        LogUtils.e("---------------暂停音频")
        player!!.pause()
    }

    override fun start() {
        LogUtils.e("---------------播放音频")
        player!!.start()
    }

    /**
     * After release this MediaPlayer can no longer be used, so start, pause or setDataSource
     * afterwards will throw.
     */
    fun doRelease() {
        try {
            player!!.stop()
            player!!.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun share(bean: FileBean) {
        MobclickAgent.onEvent(context, "20008_file_share")
        ShareDialog(requireContext(), bean, this).show()
    }

    override fun more(bean: FileBean) {
        MoreDialog(requireContext(), bean, this).show()
    }

    /**
     * The list is made INVISIBLE rather than GONE, so it keeps its space in the layout while the
     * empty view shows.
     */
    override fun noData(noData: Boolean) {
        if (noData) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.noData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.noData).visibility = View.INVISIBLE
        }
    }

    /**
     * Reports the end of playback to the adapter through reData, so the adapter can update the row
     * that was playing.
     */
    override fun onCompletion(mPlayer: MediaPlayer?) {
        LogUtils.e("---------------播放结束")
        if (adapter != null) {
            adapter!!.reData()
        }
    }

    /**
     * Creates a root-level folder whose name is unique among folders. If the name is taken it
     * retries with "(1)" appended, so "a" becomes "a(1)", then "a(1)(1)", until no folder has that
     * name.
     */
    override fun folderName(name: String) {
        val folders: List<FileBean?> =
            DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
                FileBeanDao.Properties.File_name.eq(name),
                FileBeanDao.Properties.Is_folder.eq(true)
            )
        val fileBean = FileBean()
        fileBean.save_time = System.currentTimeMillis()
        fileBean.folder_id = 0
        fileBean.is_folder = true
        // The new folder is only inserted when no folder already has this exact name. The list is
        // then reloaded and scrolled to its last position.
        if (folders.size == 0) {
            fileBean.file_name = name
            DaoUtilsStore.getInstance().fileDaoUtils.insert(fileBean)
            getDbData()
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .scrollToPosition(adapter!!.itemCount - 1)
        } else {
            folderName("$name(1)")
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * When the box becomes empty, the close icon is hidden and the unfiltered list is restored.
     * Text that is not empty only shows the close icon; searching happens through the newline in
     * the filter.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s?.isEmpty()!!) {
            invisible(requireView().findViewById(R.id.close))
            if (adapter != null) {
                adapter!!.setData(list)
            }
        } else {
            visible(requireView().findViewById(R.id.close))
        }
    }

    /**
     * For VIP users, opens the language picker. commitAllowingStateLoss lets the commit go through
     * even after the activity has saved its state, at the cost that the dialog may not be
     * restored.
     */
    override fun toText(bean: FileBean) {
        MobclickAgent.onEvent(context, "20010_file_turn_text")
        if (OtherUtils.isVip()) {
            childFragmentManager.beginTransaction()
                .add(TransferSelectDialog(toTextCallback(bean)), null).commitAllowingStateLoss()
        } else {
            MobclickAgent.onEvent(context, "20011_file_turn_text_goto_purchase")
            startActivity(Intent(context, VipActivity::class.java))
        }
    }

    /**
     * Uploads the file to BOS on a background thread and then records it on the server via
     * passport.uploadFile. A file missing on disk makes the tap do nothing at all.
     */
    override fun toYun(bean: FileBean) {
        MobclickAgent.onEvent(context, "20012_file_uploadfile")
        if (OtherUtils.isVip()) {
            // Object key is the MD5 of the name plus the current time, followed by the original
            // extension from the last dot (none when the name has no dot). This makes repeated
            // uploads of the same name distinct.
            val key: String =
                MD5Utlis.md5(bean.file_name + System.currentTimeMillis()) +
                    if (bean.file_name.lastIndexOf(".") != -1) bean.file_name.substring(bean.file_name.lastIndexOf(".")) else ""
            val file = File(bean.file_path)
            if (file.exists()) {
                loadingDialog.setTitleText("上传中...")
                loadingDialog.show()
                Thread(Runnable {
                    // A non-empty stored url is reused without uploading again. A null or empty
                    // url triggers a fresh upload under the new key.
                    if (bean.url != null) {
                        if (bean.url.length <= 0) bean.url = HttpHelper.putObjectToBOS(key, file)
                    } else {
                        bean.url = HttpHelper.putObjectToBOS(key, file)
                    }
                    // putObjectToBOS returning null ends the thread early. The loading dialog is
                    // closed on the UI thread, and nothing is written to the database.
                    if (bean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.dismiss(); ToastUtil.showCenterToast("上传失败") }
                        return@Runnable
                    }

                    // The url is saved to the database before the server call, so a later attempt
                    // reuses it even if that call fails.
                    DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
                    // TreeMap keeps the keys in alphabetical order: file_address, file_name,
                    // file_size, user_id.
                    val map: MutableMap<String?, String?> = TreeMap()
                    map["user_id"] = OtherUtils.getUserId().toString()
                    map["file_name"] = bean.file_name
                    map["file_address"] = bean.url
                    map["file_size"] = bean.file_size.toString()
                    HttpUtils.getData(map, "passport.uploadFile", toYunCallback(this))
                }).start()
            }
        } else {
            MobclickAgent.onEvent(context, "20013_file_uploadfile_goto_purchase")
            startActivity(Intent(context, VipActivity::class.java))
        }
    }

    /**
     * Passes only the file path; TailoringActivity is started without waiting for a result.
     */
    override fun tailor(bean: FileBean) {
        MobclickAgent.onEvent(context, "20014_file_tailoring")
        val intent = Intent(context, TailoringActivity::class.java)
        intent.putExtra("file_path_key", bean.file_path)
        startActivity(intent)
    }

    /**
     * Queues the bean in the shared moveList and opens MoveActivity from its current folder.
     * moveFile later applies the chosen destination to every bean in the queue.
     */
    override fun move(bean: FileBean) {
        MobclickAgent.onEvent(context, "20015_file_move")
        moveList.add(bean)
        val move = Intent(context, MoveActivity::class.java)
        move.putExtra(MoveActivity.FOLDER_ID, bean.folder_id)
        (context as Activity).startActivityForResult(move, MoveActivity.REQUESTCODE)
    }

    override fun rename(bean: FileBean) {
        MobclickAgent.onEvent(context, "20016_file_move_rename")
        ReNameDialog(bean, this).show(childFragmentManager, null)
    }

    /**
     * Deletion runs at once through the shared queue, so deleteList only ever holds this one bean
     * at that point.
     */
    override fun delete(bean: FileBean) {
        MobclickAgent.onEvent(context, "20017_file_delete")
        deleteList.add(bean)
        deleteFile()
    }

    /**
     * Called by ReNameDialog with the bean already renamed. Folders are only updated in the
     * database. Files are first renamed on disk, and the database row changes only if that rename
     * succeeds.
     */
    override fun fileName(bean: FileBean) {
        try {
            if (bean.is_folder) {
                DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
                ToastUtil.showToast("修改成功")
                getDbData()
            } else {
                // The target is always in SAVE_PATH plus SAVE_CHILD_PATH under the new name,
                // wherever the old file was.
                val old: File = File(bean.file_path)
                val new: File = File(VoiceConstants.SAVE_PATH
                        + VoiceConstants.SAVE_CHILD_PATH + bean.file_name)
                // renameTo returns false instead of throwing, for example when the target already
                // exists on some file systems. In that case file_path is left unchanged.
                if (old.renameTo(new)) {
                    bean.file_path = new.path
                    DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
                    ToastUtil.showToast("修改成功")
                    getDbData()
                } else {
                    ToastUtil.showToast("修改失败")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToast("修改失败")
        }
    }

    /**
     * type is not read here; getDbData takes the order from the SORT_TYPE preference.
     */
    override fun sortcallback(type: Int) {
        getDbData()
    }

    /**
     * Opens MoveActivity from the root (folder id 0). Whatever was queued in moveList beforehand
     * is what moveFile will move.
     */
    fun toMove() {
        val intent = Intent(context, MoveActivity::class.java)
        intent.putExtra(MoveActivity.FOLDER_ID, 0)
        (context as Activity).startActivityForResult(intent, MoveActivity.REQUESTCODE)
    }

    /**
     * Moves every queued bean into folder id and clears its select flag. The queue is then emptied
     * and the list reloaded once.
     */
    fun moveFile(id: Long) {
        for (bean in moveList) {
            bean.folder_id = id
            bean.select = false
            DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
        }
        ToastUtil.showToast("移动成功")
        moveList.clear()
        getDbData()
    }

    /**
     * Drains deleteList. A queue of 0 returns at once. Each entry that is deleted triggers its own
     * toast and reload.
     */
    fun deleteFile() {
        if (deleteList.size == 0) return
        for (bean in deleteList) {
            // For a folder, every row whose folder_id matches is removed: first its audio file and
            // any video on disk, then the row itself, and finally the folder row. The results of
            // those deletions are not checked.
            if (bean.is_folder) {
                val listfolder: List<FileBean?> =
                    DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
                        FileBeanDao.Properties.Folder_id.eq(
                            bean.file_id
                        )
                    )
                for (fileBean in listfolder) {
                    FileUtils.deleteSingleFile(fileBean!!.file_path)
                    if (fileBean.videoPath != null) {
                        FileUtils.deleteSingleFile(fileBean.videoPath)
                    }
                    DaoUtilsStore.getInstance().fileDaoUtils.delete(fileBean)
                }
                DaoUtilsStore.getInstance().fileDaoUtils.delete(bean)
                ToastUtil.showToast("删除成功")
                getDbData()
            } else {
                // The && short-circuits, so a failed file deletion leaves the database row in
                // place. The video is only removed after both the file and the row are gone.
                if (FileUtils.deleteSingleFile(bean.file_path)
                    && DaoUtilsStore.getInstance().fileDaoUtils.delete(bean)) {
                    if (bean.videoPath != null) {
                        FileUtils.deleteSingleFile(bean.videoPath)
                    }
                    ToastUtil.showToast("删除成功")
                    getDbData()
                } else {
                    ToastUtil.showToast("删除失败")
                }
            }
        }
        // The queue is cleared even when some deletions failed, so they are not retried.
        deleteList.clear()
    }

    /**
     * Handles a choice in the share sheet for fileBean. Positions 0 to 3 and any value above 6
     * share a url, 4 shares the audio file, 5 shares the transcript and 6 shares a generated
     * video. Only position 6 is open to users without VIP.
     */
    override fun itemClick(fileBean: FileBean, position: Int) {
        if (!OtherUtils.isVip() && position != 6) {
            startActivity(Intent(context, VipActivity::class.java))
            return
        }
        when (position) {
            0 -> {
                loadingDialog.setTitleText("上传中...")
                // The file is uploaded only when it has no url yet, under the key
                // "<millis>_<file_name>", for example "123_a.mp3". The resulting url, or null, is
                // saved to the row.
                Thread {
                    if (fileBean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_${fileBean.file_name}",
                            File(fileBean.file_path)
                        )
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    (context as Activity).runOnUiThread {
                        // The dialog is only shown when an upload happened, but dismiss is called
                        // on every path. A url that is still null ends in a failure toast and no
                        // sharing.
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToWX(context as Activity, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
            // Same upload-then-share flow as position 0, but the url goes to shareTextToQQ.
            1 -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_${fileBean.file_name}",
                            File(fileBean.file_path)
                        )
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    (context as Activity).runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToQQ(context as Activity, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
            // Same flow again, with the url passed to shareTextToAll. Positions 3 and the else
            // branch behave the same way.
            2 -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_${fileBean.file_name}",
                            File(fileBean.file_path)
                        )
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    (context as Activity).runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToAll(context as Activity, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
            3 -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_${fileBean.file_name}",
                            File(fileBean.file_path)
                        )
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    (context as Activity).runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToAll(context as Activity, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
            // Shares the stored audio file directly, with no upload and no loading dialog.
            4 -> {
                ShareUtils.shareFileToAll(context as Activity, fileBean.file_path)
                ForegroundObserver.hideAd = true
            }
            // If the row has a transcript, data_text is parsed as a TextBean and its text is
            // shared. Otherwise AudioToTextActivity opens so the transcript can be produced first.
            5 -> {
                if (fileBean.data_text != null) {
                    val bean: TextBean = GsonUtils.parseObject(fileBean.data_text, TextBean::class.java)
                    ShareUtils.shareTextToAll(context as Activity, bean.getText())
                } else {
                    val intent = Intent(context, AudioToTextActivity::class.java)
                    intent.putExtra("file_id", fileBean.file_id)
                    (context as Activity).startActivityForResult(intent, TO_AUDIO)
                }
            }
            // A stored videoPath is reused. Otherwise ffmpeg renders the audio into an mp4 on a
            // background thread, and the callback saves and shares it.
            6 -> if (fileBean.videoPath == null) {
                loadingDialog.setTitleText("生成视频中...")
                loadingDialog.show()
                // The division yields whole seconds, so with getDuration at 65432 (milliseconds)
                // the video is limited to 65 seconds through -t.
                val time = OtherUtils.getDuration(fileBean.file_path) / 1000
                // Only the last extension is replaced, so "a.b.mp3" becomes "a.b.mp4" in the
                // SAVE_CHILD_PATH2 folder.
                val videoPath = VoiceConstants.SAVE_PATH +
                        VoiceConstants.SAVE_CHILD_PATH2 + fileBean.file_name.substringBeforeLast(".") + ".mp4"
                // -y overwrites an existing output, -r 10 sets 10 frames per second, and -s with
                // -pix_fmt fixes a 1920x1080 yuvj420p frame. libx264 encodes the video.
                val cmd = arrayOf("ffmpeg", "-y", "-r", "10", "-i", fileBean.file_path, "-s", "1920x1080",
                    "-pix_fmt", "yuvj420p", "-t", "$time", "-vcodec", "libx264", videoPath)
                Thread { FFmpegCommand.runCmd(cmd, itemClickFfmpegCallback(this, fileBean, videoPath)) }.start()
            } else {
                ShareUtils.shareFileToAll(context as Activity, fileBean.videoPath)
                ForegroundObserver.hideAd = true
            }
            else -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_${fileBean.file_name}",
                            File(fileBean.file_path)
                        )
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    (context as Activity).runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToAll(context as Activity, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
        }
    }

    // Comparators of the sort types of SortDialog: 0 newest first, 1 oldest first, 2 largest
    // first, 3 smallest first; any other value newest first.
    fun fileSortByDescending1(): Comparator<FileBean> = compareByDescending<FileBean> { it.save_time }

    fun fileSortBy1(): Comparator<FileBean> = compareBy<FileBean> { it.save_time }

    fun fileSortByDescending2(): Comparator<FileBean> = compareByDescending<FileBean> { it.file_size }

    fun fileSortBy2(): Comparator<FileBean> = compareBy<FileBean> { it.file_size }

    fun fileSortByDescending3(): Comparator<FileBean> = compareByDescending<FileBean> { it.save_time }

    /** Oldest first, so the newest record (ties: the last inserted) ends the list. */
    fun autoInSortBy(): Comparator<FileBean> = compareBy<FileBean>({ it.save_time }, { it.file_id })

    /** Starts the cloud transcription of bean in the language picked (1 Mandarin, 2 English). */
    private fun toTextCallback(bean: FileBean) = object : TransferSelectDialog.TransferSelectCallback {
        override fun click(type: Int) {
            val code = if (type == 2) 1737 else 80001
            // transferFormat runs on its own thread, and the toast shows immediately without
            // waiting for it.
            Thread { HomeActivity.transferFormat(bean.file_id!!, code) }.start()
            ToastUtil.showCenterToast("后台转写中，请勿退出APP")
        }
    }

    /** Reports the server record of an upload; only ret == 200 counts as success. */
    private fun toYunCallback(fragment: FilesFragment) = object : HttpUtils.RequestCallback {
        override fun onSuccess(response: String?) {
            // A null body, a body that is not JSON, a missing ret or any ret other than 200 all
            // count as failure.
            val ok = try {
                response != null && JSONObject(response).getInt("ret") == 200
            } catch (e: Exception) {
                false
            }
            // activity is read with a safe call, so no UI update happens if the fragment is
            // already detached.
            fragment.activity?.runOnUiThread {
                fragment.loadingDialog.dismiss()
                ToastUtil.showCenterToast(if (ok) "上传成功" else "上传失败")
            }
        }

        override fun onFailure(msg: String?, e: Exception?) {
            e?.printStackTrace()
            fragment.activity?.runOnUiThread {
                fragment.loadingDialog.dismiss()
                ToastUtil.showCenterToast("上传失败")
            }
        }
    }

    /** Stores and shares the video made from fileBean, or reports the failure. */
    private fun itemClickFfmpegCallback(fragment: FilesFragment, fileBean: FileBean, videoPath: String) =
        object : IFFmpegCallBack {
            override fun onComplete() {
                fragment.activity?.runOnUiThread {
                    // videoPath is only saved after ffmpeg reports success, so a failed run is
                    // retried on the next tap.
                    fileBean.videoPath = videoPath
                    DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    fragment.loadingDialog.dismiss()
                    ShareUtils.shareFileToAll(fragment.requireActivity(), videoPath)
                    ForegroundObserver.hideAd = true
                }
            }

            // On error nothing is saved; the loading dialog closes and a toast reports the
            // failure.
            override fun onError(errorCode: Int, errorMsg: String?) {
                fragment.activity?.runOnUiThread {
                    fragment.loadingDialog.dismiss()
                    ToastUtil.showCenterToast("生成视频失败")
                }
            }

            override fun onProgress(progress: Int, pts: Long) {
            }

            override fun onStart() {
            }

            override fun onCancel() {
            }
        }

    companion object {
        /**
         * Shared by every instance: it holds the last root-level listing loaded by getDbData,
         * which search filters.
         */
        var list: MutableList<FileBean> = ArrayList()
        /**
         * Beans waiting for a destination; moveFile sets their folder and empties the list.
         */
        var moveList: MutableList<FileBean> = ArrayList()
        /**
         * Beans waiting for deletion; deleteFile empties this list after each run.
         */
        var deleteList: MutableList<FileBean> = ArrayList()
        /**
         * Request codes that are also readable outside the fragment, since the results arrive in
         * the host activity.
         */
        const val TO_AUDIO = 142
        const val TO_CLOUD = 14752
        const val TO_FOLDER = 1236
    }
}
