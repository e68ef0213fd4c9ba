/*
 * Shows a searchable list of audio files for the tools pages and hands a chosen file to
 * conversion, splitting or trimming. For OUT_AUDIO the list is filled by a background scan of
 * external storage through the FileManager callbacks, and isOver gates playback and navigation
 * until complete() runs; for IN_AUDIO it comes from the database at once. Preview playback goes
 * through one shared MediaPlayer driven by the adapter's setDataSource, start and pause calls,
 * which doRelease frees and onResume rebuilds. Format conversion runs FFmpeg on a worker thread;
 * clickDialogItem stores name, path and fileType in fields that onComplete later reads to find and
 * record the output file.
 */
package com.galvania.tecordtotext.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.KeyBoardUtlis
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.adapter.ToolsSelectFileAdapter
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.FileManager
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.galvania.tecordtotext.ui.activity.SegmentationActivity
import com.galvania.tecordtotext.ui.activity.TailoringActivity
import com.galvania.tecordtotext.ui.activity.ToolsSelectFileActivity
import com.galvania.tecordtotext.ui.dialog.ConversionDialog
import com.galvania.tecordtotext.utils.permission.PermissionUtils
import kotlinx.android.synthetic.main.fragment_tools_select_file.*
import java.io.File
import java.io.IOException
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 工具-音频选择文件列表
 */
class ToolsSelectFileFragment() : BaseFragment(),
    FileManager.ScanCallBack, ToolsSelectFileAdapter.Callback, ConversionDialog.ConversionCallback,
    IFFmpegCallBack, TextWatcher, MediaPlayer.OnCompletionListener {

    // page and type live in the arguments, so a fragment the system re-creates keeps them.
    constructor(page: Int, type: Int) : this() {
        arguments = Bundle().apply {
            putInt("page", page)
            putInt("type", type)
        }
    }

    /**
     * Both are read from the arguments on each access, so they are only usable once the fragment
     * was built through the two-argument constructor; requireArguments throws if no arguments were
     * set.
     */
    val page: Int get() = requireArguments().getInt("page")
    val type: Int get() = requireArguments().getInt("type")

    /**
     * Null until initView creates it; each use goes through ?. so calls made before then are
     * skipped.
     */
    private var adapter: ToolsSelectFileAdapter? = null
    /**
     * Becomes true only when the storage scan calls complete(); for IN_AUDIO it stays false, but
     * it is only checked on the OUT_AUDIO branches.
     */
    private var isOver = false
    /**
     * Shared preview player; after doRelease it must not be used until onResume replaces it, which
     * the released flag tracks.
     */
    private var player = MediaPlayer()
    private var released = false
    /**
     * Full unfiltered list that search() filters and afterTextChanged restores; for IN_AUDIO it is
     * the same list object handed to the adapter.
     */
    private var mList: MutableList<FileBean> = ArrayList()
    /**
     * These three are written by clickDialogItem and read by onComplete to rebuild the output
     * path; they start empty, which onComplete treats as failure.
     */
    private var name = ""
    private var path = ""
    private var fileType = ""

    override fun getLayoutId(): Int = R.layout.fragment_tools_select_file;

    override fun initView() {
        super.initView()
        player.setOnCompletionListener(this)
        // The adapter calls back into this fragment for item clicks and playback, and gets the
        // page so it can vary per tool.
        adapter = ToolsSelectFileAdapter(context as Activity, page,this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        //如果是获取的本机录音文件，每次进入时都需重新扫描
        if (type == OUT_AUDIO) {
            getOutAudio()
        } else {//如果是内部录音，可以查数据库
            getDbAudio()
        }

        close.setOnClickListener {
            editText.setText("")
        }

        setEditTextInputSpeChat(editText)
        editText.addTextChangedListener(this)

    }

    /**
     * 获取本机音频文件
     */
    private fun getOutAudio() {
        // On grant the scan starts; on refusal the host activity is finished, since this page has
        // nothing to show without storage access.
        PermissionUtils.askPermission(
            requireContext(),
            "我们将向您申请存储权限以获取手机本地音频文件，是否前往授权",
            listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
            {
                // The list is cleared before rescanning so entries from an earlier visit are not
                // duplicated.
                mList.clear()
                visible(tip)
                loadingDialog.setTitleText("扫描中...")
                loadingDialog.setCancelable(true)
                loadingDialog.show()
                // Scanning runs off the UI thread; addAudioFile and complete are called back from
                // this thread, which is why they switch to the UI thread themselves.
                Thread {
                    val scan = FileManager()
                    val parentFile = Environment.getExternalStorageDirectory()
                    scan.scanFile(parentFile, 8, this@ToolsSelectFileFragment)
                }.start()
            },
            { requireActivity().finish() }
        )

    }

    /**
     * 获取数据库中的音频文件
     */
    private fun getDbAudio() {
        //清空之前的缓存数据
        DaoUtilsStore.getInstance().fileDaoUtils.clean()
        // Only non-folder rows are shown, and the result becomes both the search source and the
        // adapter data.
        val list = DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(FileBeanDao.Properties.Is_folder.eq(false))
        mList = list
        adapter?.setData(list)
    }

    /**
     * 添加本机录音文件回调
     */
    override fun addAudioFile(fileBean: FileBean) {
        // getDuration returns true for files to drop, e.g. a 600 ms clip gives 600 < 1000 and is
        // skipped, while a 2500 ms clip is added.
        if (!getDuration(fileBean.file_path)) {//小于1s的文件丢弃
            try {
                LogUtils.e("-------------------" + fileBean.file_path)
                // Added on the UI thread, which is the one that searches the list.
                (context as Activity).runOnUiThread {
                    mList.add(fileBean)
                    adapter?.addItem(fileBean)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun addVideoFile(file: File) {}

    override fun complete() {
        // Set before the UI update so item clicks and preview are allowed from this point on.
        isOver = true
        // The scan can finish after the fragment is detached, in which case context is null and
        // the UI is left alone.
        if (context != null) {
            (context as Activity).runOnUiThread {
                gone(tip)
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * 判断本机音频文件时长是否小于1s
     */
    private fun getDuration(path: String): Boolean {
        // A fresh MediaPlayer is used per file so probing durations never disturbs the shared
        // player used for preview playback; it is released once the duration is read.
        val player = MediaPlayer()
        try {
            player.reset()
            player.setDataSource(path)
            player.prepare()
            // Duration is in milliseconds, so the cut-off is one second.
            return player.duration < 1000
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            player.release()
        }
        // Reached when setDataSource or prepare throws IOException, so unreadable files are also
        // treated as too short and dropped.
        return true
    }


    /**
     * 输入框设置不接收空格、特殊字符，回车时进行搜索
     */
    private fun setEditTextInputSpeChat(editText: EditText) {
        val filter: InputFilter = object : InputFilter {
            override fun filter(
                source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int
            ): CharSequence? {
                val speChat =
                    "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
                val pattern: Pattern = Pattern.compile(speChat)
                val matcher: Matcher = pattern.matcher(source.toString())
                // A single filter both rejects and triggers search: any special character, a
                // space, or text other than a newline at 10+ characters (existing or inserted) is
                // dropped by returning "", so the field never grows past 10 characters. A newline
                // is also swallowed, but runs the search instead; returning null keeps the input
                // unchanged.
                return if (matcher.find() || source == " " || (source != "\n" && (dest.length >= 10 || source.length >= 10))) {
                    ""
                } else if (source == "\n") {
                    if (editText.text.toString() == "") {
                        ToastUtil.showCenterToast("内容不能为空")
                    } else {
                        KeyBoardUtlis.autoDismissKeyBoard(editText)
                        search()
                    }
                    ""
                } else {
                    null
                }
            }
        }
        // Replaces any filters already on the field, so this one filter is the only input check.
        editText.filters = arrayOf(filter)
    }

    /**
     * 搜索结果
     */
    private fun search() {
        // Matching is a case-sensitive substring test on the file name, e.g. keyword "rec" matches
        // "rec_01.wav" and "my_rec.mp3" but not "Rec.mp3".
        val keyWord = editText.text.toString()
        val tempList = ArrayList<FileBean>()
        for (bean in mList) {
            val fileName = bean.file_name
            if (fileName.indexOf(keyWord) != -1) {
                tempList.add(bean)
            }
        }
        // Only the adapter's data is narrowed; mList is kept whole so clearing the field can
        // restore it.
        adapter?.setData(tempList)
    }


    override fun itemClick(bean: FileBean) {
        // Page values other than 0, 1 or 2 fall through and the click does nothing.
        when (page) {
            0 -> {//设置转换弹框
                // commitAllowingStateLoss lets the dialog be added even if state was already
                // saved, at the cost of losing it on restore.
                childFragmentManager.beginTransaction()
                    .add(ConversionDialog(bean, this), null)
                    .commitAllowingStateLoss();
            }
            1 -> {//跳转切割
                if (type == OUT_AUDIO) {//如果是获取的本机录音文件，需要先扫描
                    if (isOver) {
                        val intent = Intent(context, SegmentationActivity::class.java)
                        intent.putExtra("file_path_key", bean.file_path)
                        (context as Activity).startActivityForResult(
                            intent,
                            ToolsSelectFileActivity.CODE
                        )
                    } else {//未扫描结束，提示等待
                        ToastUtil.showCenterToast("请等待扫描完成")
                    }
                } else {//内部录音直接跳转切割
                    val intent = Intent(context, SegmentationActivity::class.java)
                    intent.putExtra("file_path_key", bean.file_path)
                    (context as Activity).startActivityForResult(
                        intent,
                        ToolsSelectFileActivity.CODE
                    )
                }
            }
            2 -> {//跳转剪辑
                if (type == OUT_AUDIO) {//如果是获取的本机录音文件，需要先扫描
                    if (isOver) {
                        val intent = Intent(context, TailoringActivity::class.java)
                        intent.putExtra("file_path_key", bean.file_path)
                        (context as Activity).startActivityForResult(
                            intent,
                            ToolsSelectFileActivity.CODE
                        )
                    } else {//未扫描结束，提示等待
                        ToastUtil.showCenterToast("请等待扫描完成")
                    }
                } else {//内部录音直接跳转剪辑
                    val intent = Intent(context, TailoringActivity::class.java)
                    intent.putExtra("file_path_key", bean.file_path)
                    (context as Activity).startActivityForResult(
                        intent,
                        ToolsSelectFileActivity.CODE
                    )
                }

            }
        }
    }

    /**
     * When this page is swiped away, preview playback is stopped and the adapter is told through
     * reData; exceptions from stop, such as on a released player, are only logged.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            try {
                player.stop()
                adapter?.reData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置音频资源
     */
    override fun setDataSource(path: String) {
        // For scanned files preview is refused until the scan ends, and reData is called on the
        // adapter.
        if (type == OUT_AUDIO) {
            if (isOver) {
                LogUtils.e("---------------设置音频资源 $path")
                try {
                    player.reset()
                    player.setDataSource(path)
                    // prepare() is synchronous, so the player is ready for start() as soon as this
                    // returns.
                    player.prepare()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                adapter?.reData()
                ToastUtil.showCenterToast("请等待扫描结束")
            }
        } else {
            LogUtils.e("---------------设置音频资源 $path")
            try {
                player.reset()
                player.setDataSource(path)
                player.prepare()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 暂停音频
     */
    override fun pause() {
        LogUtils.e("---------------暂停音频")
        player.pause()
    }

    /**
     * 播放音频
     */
    override fun start() {
        LogUtils.e("---------------播放音频")
        player.start()
    }

    override fun onCompletion(mp: MediaPlayer?) {
        LogUtils.e("---------------播放结束")
        // Tells the adapter that playback ended on its own, via the same reData call used when
        // playback is stopped.
        adapter?.reData()
    }

    /**
     * The host releases on each pause as well as on destroy, so a page that comes back gets a new
     * player.
     */
    override fun onResume() {
        super.onResume()
        if (released) {
            player = MediaPlayer()
            player.setOnCompletionListener(this)
            released = false
        }
    }

    /**
     * After release the player cannot be reused until onResume replaces it.
     */
    fun doRelease() {
        try {
            adapter?.reData()
            player.stop()
            player.release()
            // Set only if release succeeded, so onResume creates a new player only after a real
            // release.
            released = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 回调转换类型
     */
    override fun clickDialogItem(bean: FileBean, position: Int) {
        // Not cancelable, since the FFmpeg job keeps running and will call back regardless.
        loadingDialog.setTitleText("转换中...")
        loadingDialog.setCancelable(false)
        loadingDialog.show()
        val name1 = bean.file_name
        // The extension is taken from the last dot, e.g. "a.b.wav" gives type ".wav" and name
        // "a.b". A name with no dot has no type and is taken whole.
        val type = if (name1.lastIndexOf(".") != -1) name1.substring(name1.lastIndexOf(".")) else ""
        // substringBeforeLast gives the whole name when there is no dot, e.g. "memo" keeps name
        // "memo" with an empty type.
        name = name1.substringBeforeLast(".")
        // Output goes to the app's save directory, e.g. "song.m4a" converted to MP3 becomes
        // SAVE_PATH + SAVE_CHILD_PATH + "song.mp3".
        path = VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH
        when (position) {
            ConversionDialog.MP3 -> {
                // Only all-lower or all-upper extensions count as already MP3; a mixed-case one
                // such as ".Mp3" is still converted.
                if (type != ".mp3" && type != ".MP3") {
                    fileType = ".mp3"
                    // This fragment is the FFmpeg callback, so onComplete or onError follows once
                    // the command ends.
                    Thread { FFmpegCommand.runCmd(FFmpegUtils.transformAudio(bean.file_path, path + name + ".mp3"), this) }.start()
                } else {
                    loadingDialog.dismiss()
                    ToastUtil.showShortToast("当前已是MP3格式，无需进行转换")
                }
            }
            ConversionDialog.WAV -> {
                if (type != ".wav" && type != ".WAV") {

                    fileType = ".wav"
                    Thread { FFmpegCommand.runCmd(FFmpegUtils.transformAudio(bean.file_path, path + name + ".wav"), this) }.start()
                } else {
                    loadingDialog.dismiss()
                    ToastUtil.showShortToast("当前已是WAV格式，无需进行转换")
                }
            }
            ConversionDialog.AAC -> {

                if (type != ".aac" && type != ".AAC") {

                    fileType = ".aac"
                    Thread { FFmpegCommand.runCmd(FFmpegUtils.transformAudio(bean.file_path, path + name + ".aac"), this) }.start()
                } else {
                    loadingDialog.dismiss()
                    ToastUtil.showShortToast("当前已是ACC格式，无需进行转换")
                }

            }
        }
    }

    // ffmpeg音频转换回调
    override fun onProgress(progress: Int, pts: Long) {}
    override fun onComplete() {
        // Guards against completing with fields that clickDialogItem never filled in.
        if (path == "" || name == ""|| fileType == "") {
            (context as Activity).runOnUiThread {
                loadingDialog.dismiss()
                ToastUtil.showCenterToast("转换失败")
            }
            return
        }
        // Rebuilt from the same fields used for the FFmpeg output path, so both point at the same
        // file.
        val file = File(path + name + fileType)
        // When the output file is absent the conversion is reported as failed, as in onError.
        if (file.exists()) {
            val bean = FileBean()
            bean.file_name = file.name
            bean.file_path = file.path
            bean.file_size = file.length()
            bean.folder_id = 0L
            bean.save_time = file.lastModified()
            bean.is_folder = false
            // The new file is stored as a top-level, non-folder row (folder_id 0), so it appears
            // in the IN_AUDIO list next time.
            DaoUtilsStore.getInstance().fileDaoUtils.insert(bean)
            (context as Activity).runOnUiThread {
                loadingDialog.dismiss()
                ToastUtil.showCenterToast("转换完成")
                (context as Activity).setResult(COMPLETE_CODE)
                (context as Activity).finish()
            }
        } else onError(-1, null)
    }
    override fun onError(errorCode: Int, errorMsg: String?) {
        (context as Activity).runOnUiThread {
            loadingDialog.dismiss()
            ToastUtil.showCenterToast("转换失败")
        }
    }
    override fun onCancel() {}

    /**
     * 监听输入框输入
     */
    override fun afterTextChanged(s: Editable?) {
        // An empty field shows the full list again and hides the clear button, so clearing with
        // the button also resets the search.
        if (s?.isEmpty()!!) {
            invisible(close)
            adapter?.setData(mList)
        } else {
            visible(close)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    companion object {

        /**
         * Values for the type argument; any type other than OUT_AUDIO is handled as
         * database-backed.
         */
        const val OUT_AUDIO = 0 //本机录音文件
        const val IN_AUDIO = 1 //内部录音文件

        /**
         * Result code set on the host activity after a successful conversion.
         */
        const val COMPLETE_CODE = 1005 //转换完成结果码

    }
}
