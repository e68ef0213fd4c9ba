/*
 * Lets the user choose an audio file to import into the app's own storage. A background
 * FileManager scan of external storage calls addAudioFile for each file it finds. Files of at
 * least one second are sorted into four lists, one for each of the four ImportFragment pages in a
 * ViewPager, and each tab label shows its count capped at 99+. A search box copies name matches
 * into parallel search lists, and emptying it restores the full lists. Pages call back through
 * ImportFragment.Callback to preview a file with the shared player or to import it, and both are
 * refused until complete() sets isOver; copyFile does the import.
 */
package com.galvania.tecordtotext.ui.activity

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.os.Environment
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.KeyBoardUtlis
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.FileConstant
import com.galvania.tecordtotext.db.FileManager
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.galvania.tecordtotext.ui.fragment.ImportFragment
import com.galvania.tecordtotext.utils.FileUtils
import com.galvania.tecordtotext.utils.UriTofilePath
import com.galvania.tecordtotext.utils.permission.PermissionUtils
import kotlinx.android.synthetic.main.activity_import.*
import java.io.File
import java.util.regex.Pattern

/**
 * The activity is its own scan callback, its pages' callback and the completion listener of the
 * preview player, so all results and events flow through the methods below.
 */
class ImportActivity : BaseActivity(), FileManager.ScanCallBack, ImportFragment.Callback,
    MediaPlayer.OnCompletionListener {
    /**
     * Stays false until complete() runs on the UI thread. filePathCallback and setDataSource check
     * it, so previews and imports from the pages are refused while the scan is still running.
     */
    private var isOver = false

    //微信路径
    private val WECHAT_PATH by lazy {
        // Matching is a case-sensitive substring test, which is why two entries differ only in the
        // case of "android". A path that contains any one entry anywhere counts as a match.
        listOf(
            FileConstant.WE_CHAT_ROOT_PATH,
            "/storage/emulated/0/android/data/com.tencent.mm/MicroMsg",
            "/storage/emulated/0/Android/data/com.tencent.mm/MicroMsg"
        )
    }

    //QQ路径
    private val QQ_PATH by lazy { listOf(FileConstant.QQ_TENCENT) }

    //系统录音路径
    private val RECORD_PATH = "/storage/emulated/0/Sounds"

    //录音文件集合
    private val list = mutableListOf<List<FileBean>>()

    //微信文件集合
    private val wechatList = mutableListOf<FileBean>()

    //QQ文件集合
    private val qqList = mutableListOf<FileBean>()

    //系统文件集合
    private val systemList = mutableListOf<FileBean>()

    //其他文件集合
    private val otherList = mutableListOf<FileBean>()

    //微信搜索文件集合
    private val wechatSearchList = mutableListOf<FileBean>()

    //QQ搜索文件集合
    private val qqSearchList = mutableListOf<FileBean>()

    //系统搜索文件集合
    private val systemSearchList = mutableListOf<FileBean>()

    //其他搜索文件集合
    private val otherSearchList = mutableListOf<FileBean>()

    //微信fragment
    private val wechatFragment: ImportFragment by lazy {
        // The fragment starts with the live full list. Later setData calls swap the shown list
        // between this list and its search list.
        ImportFragment(wechatList, this)
    }

    //QQfragment
    private val qqFragment: ImportFragment by lazy {
        ImportFragment(qqList, this)
    }

    //系统fragment
    private val systemFragment: ImportFragment by lazy {
        ImportFragment(systemList, this)
    }

    //其他fragment
    private val otherFragment: ImportFragment by lazy {
        ImportFragment(otherList, this)
    }

    //请求文件导入
    private val FILE_RESULT_CODE = 400
    /**
     * The preview player, driven by setDataSource, start and pause. It is separate from
     * mediaPlayer, which only probes durations.
     */
    private val player = MediaPlayer()

    companion object {
        // Passed to setResult after a successful import, in place of RESULT_OK.
        val IMPORT_CODE = 251
        // Intent extra read in copyFile; when it is absent, the imported file gets folder id 0.
        val FOLDER_ID = "folder_id"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_import
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true).init()
        // Highlights tab 0 to match the pager's first item.
        updateTab(0)
        player.setOnCompletionListener(this)

        loadingDialog.setTitleText("扫描中...")
        // The dialog can be cancelled while the scan continues; complete() dismisses it either
        // way.
        loadingDialog.setCancelable(true)
        loadingDialog.show()

        // The thread is only built here. It starts only when the permission callback grants
        // access, and denial finishes the activity instead.
        mThread = Thread {
            val manager = FileManager()
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            manager.scanFile(externalStorageDirectory, 8, this)
        }

        PermissionUtils.askPermission(
            this@ImportActivity,
            "我们将向您申请存储权限以扫描本地文件，是否前往授权？",
            listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
            method = {
                mThread.start()
            },
            deniedMethod = {
                finish()
            })

        isOver = false
        barBack.setOnClickListener { finish() }
        // Opens the system picker for a single audio file. The choice comes back to
        // onActivityResult under FILE_RESULT_CODE.
        allFiles.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "audio/*" //选择音频
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, FILE_RESULT_CODE)
            ForegroundObserver.hideAd = true
        }
        // Each tab click sets both the pager page and the highlight. onPageSelected also calls
        // updateTab, so the highlight follows swipes too.
        wechat.setOnClickListener {
            MobclickAgent.onEvent(this@ImportActivity, "10200_nport_audio_wechat_click")
            viewpager.currentItem = 0
            updateTab(0)
        }
        qq.setOnClickListener {
            MobclickAgent.onEvent(this@ImportActivity, "10201_nport_audio_qq_click")
            viewpager.currentItem = 1
            updateTab(1)
        }
        system.setOnClickListener {
            MobclickAgent.onEvent(this@ImportActivity, "10202_nport_audio_system_click")
            viewpager.currentItem = 2
            updateTab(2)
        }
        other.setOnClickListener {
            MobclickAgent.onEvent(this@ImportActivity, "10203_nport_audio_other_click")
            viewpager.currentItem = 3
            updateTab(3)
        }
        // Restores the full lists and their labels, then clears the text. Clearing also reaches
        // the empty branch of afterTextChanged, which repeats the same restore.
        close.setOnClickListener {
            wechatFragment.setData(wechatList)
            qqFragment.setData(qqList)
            systemFragment.setData(systemList)
            otherFragment.setData(otherList)
            // Counts up to 99 are shown exactly; 100 or more shows as "99+".
            wechat_text.text = if (wechatList.size <= 99) "微信(${wechatList.size})" else "微信(99+)"
            qq_text.text = if (qqList.size <= 99) "QQ(${qqList.size})" else "QQ(99+)"
            system_text.text =
                if (systemList.size <= 99) "系统录音(${systemList.size})" else "系统录音(99+)"
            other_text.text = if (otherList.size <= 99) "其他文件(${otherList.size})" else "其他文件(99+)"
            editText.setText("")
        }
        hide.setOnClickListener {
            tipView.visibility = View.GONE
        }

        // Pages come from fragments in tab order, so position 0 to 3 maps to the same tab indexes
        // that updateTab uses.
        viewpager.adapter = object :
            FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

        }

        // With the limit equal to the page count (4), the pager keeps every page alive once it has
        // been created. This lets later loops reach each page's adapter.
        viewpager.offscreenPageLimit = fragments.size
        // The pages are rebuilt from a new scan, so the pager restores none.
        viewpager.isSaveEnabled = false

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                updateTab(position)
            }
        })
        // The filter must be installed before the watcher. It decides what text ever reaches the
        // field, and it also handles Enter.
        editText.setEditTextInputSpeChat()
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Non-empty text shows the close button. Deleting the text by hand takes the else
                // branch and resets the search, the same as tapping close.
                if (s?.toString()?.length!! > 0) {
                    close.visibility = View.VISIBLE
                } else {
                    close.visibility = View.INVISIBLE
                    wechatFragment.setData(wechatList)
                    qqFragment.setData(qqList)
                    systemFragment.setData(systemList)
                    otherFragment.setData(otherList)
                    wechat_text.text =
                        if (wechatList.size <= 99) "微信(${wechatList.size})" else "微信(99+)"
                    qq_text.text = if (qqList.size <= 99) "QQ(${qqList.size})" else "QQ(99+)"
                    system_text.text =
                        if (systemList.size <= 99) "系统录音(${systemList.size})" else "系统录音(99+)"
                    other_text.text =
                        if (otherList.size <= 99) "其他文件(${otherList.size})" else "其他文件(99+)"
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Runs on the scan thread; the list additions are posted with runOnUiThread together with the
     * UI updates, so the lists change only on the UI thread that searches and shows them. Files
     * shorter than one second or unreadable are dropped. The first matching rule wins: WeChat
     * paths, then QQ, then the Sounds folder, then everything else, and each file lands in exactly
     * one list.
     */
    override fun addAudioFile(fileBean: FileBean) {
        if (getDuration(fileBean.file_path)) {
            return
        }
        // A return inside the inline forEach lambda exits addAudioFile itself. For example,
        // ".../Android/data/com.tencent.mm/MicroMsg/a.amr" matches the third entry and is never
        // tested against the QQ or Sounds rules.
        WECHAT_PATH.forEach {
            if (fileBean.file_path.indexOf(it) != -1) {
                // Each addition re-shows the full list on its page and refreshes that page's count
                // label.
                runOnUiThread {
                    wechatList.add(fileBean)
                    wechatFragment.setData(wechatList)
                    if (wechatList.size <= 99) wechat_text.text =
                        "微信(${wechatList.size})" else wechat_text.text = "微信(99+)"
                }
                return
            }
        }
        QQ_PATH.forEach {
            if (fileBean.file_path.indexOf(it) != -1) {
                runOnUiThread {
                    qqList.add(fileBean)
                    qqFragment.setData(qqList)
                    if (qqList.size <= 99) qq_text.text = "QQ(${qqList.size})" else qq_text.text =
                        "QQ(99+)"
                }
                return
            }
        }
        // The Sounds folder is tested only after both earlier lists have failed to match;
        // everything left goes to the other list.
        if (fileBean.file_path.indexOf(RECORD_PATH) != -1) {
            runOnUiThread {
                systemList.add(fileBean)
                systemFragment.setData(systemList)
                if (systemList.size <= 99) system_text.text =
                    "系统录音(${systemList.size})" else system_text.text = "系统录音(99+)"
            }
        } else {
            runOnUiThread {
                otherList.add(fileBean)
                otherFragment.setData(otherList)
                if (otherList.size <= 99) other_text.text =
                    "其他文件(${otherList.size})" else other_text.text = "其他文件(99+)"
            }
        }
    }

    /**
     * Video results from the scan are ignored here.
     */
    override fun addVideoFile(file: File) {
    }

    /**
     * Marks the scan as finished on the UI thread, hides the tip, closes the dialog and the
     * keyboard, and enables previews and imports.
     */
    override fun complete() {
        runOnUiThread {
            gone(tip)
            loadingDialog.dismiss()
            isOver = true
            KeyBoardUtlis.autoDismissKeyBoard(editText)
        }

    }

    /**
     * Valid indexes are 0 to 3 in fragment order; any other value changes nothing. Each case
     * selects one tab's views and deselects the other six.
     */
    private fun updateTab(i: Int) {
        when (i) {
            0 -> {
                setSelect(true, wechat_icon, wechat_text)
                setSelect(false, qq_icon, qq_text, system_text, system_icon, other_icon, other_text)
            }
            1 -> {
                setSelect(true, qq_icon, qq_text)
                setSelect(
                    false,
                    wechat_icon,
                    wechat_text,
                    system_text,
                    system_icon,
                    other_icon,
                    other_text
                )
            }
            2 -> {
                setSelect(true, system_text, system_icon)
                setSelect(false, wechat_icon, wechat_text, qq_icon, qq_text, other_icon, other_text)
            }
            3 -> {
                setSelect(true, other_icon, other_text)
                setSelect(
                    false,
                    wechat_icon,
                    wechat_text,
                    qq_icon,
                    qq_text,
                    system_text,
                    system_icon
                )
            }
        }
    }

    private fun setSelect(flag: Boolean, vararg view: View) {
        for (i in view) {
            i.isSelected = flag
        }
    }

    /**
     * A cancelled picker does nothing. The chosen URI is resolved to a filesystem path, and a null
     * path ends with a toast. A picked file goes to copyFile without the isOver check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FILE_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                val uri = data?.data
                val absolutePath = UriTofilePath.getFilePathByUri(this, uri)
                if (absolutePath == null) {
                    ToastUtil.showCenterToast("获取音频文件失败")
                    return
                }
                copyFile(absolutePath)
            }
        }
    }

    /**
     * 限制EditText特殊字符
     */
    private fun EditText.setEditTextInputSpeChat() {
        // The character class holds ASCII and full-width punctuation. One match anywhere in the
        // inserted text rejects the whole chunk, so pasting "ab#c" inserts nothing.
        var speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
        val inputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            val patternSpe = Pattern.compile(speChat)
            val matcherSpe = patternSpe.matcher(source.toString())
            // Returning "" drops the input. A single space is blocked, and so is any further
            // typing other than Enter once the field already holds 10 characters, or any single
            // paste of 10 or more, so the query stays at most 10 characters. Returning null keeps
            // the input unchanged.
            if (matcherSpe.find() || source == " " || (source != "\n" && (dest.length >= 10 || source.length >= 10))) {
                ""
            } else if (source == "\n") {
                if (this.text.toString() != "") {
                    KeyBoardUtlis.autoDismissKeyBoard(this)
                    search()
                } else {
                    ToastUtil.showCenterToast("内容不能为空")
                }
                ""
            } else {
                // Any other input passes through unchanged.
                null
            }
        }
        // This replaces any filters already set on the field with this single filter.
        this.filters = arrayOf(inputFilter)
    }

    /**
     * 搜索
     */
    private fun search() {
        MobclickAgent.onEvent(this@ImportActivity, "10204_nport_audio_search_click")
        // The same four search list objects are cleared and refilled on every search rather than
        // replaced, so setDataSource can compare against them later.
        wechatSearchList.clear()
        qqSearchList.clear()
        systemSearchList.clear()
        otherSearchList.clear()
        // The match is a case-sensitive substring test on file_name: "rec" matches "record_01.mp3"
        // but not "Rec.mp3".
        for (file in wechatList) {
            if (file.file_name.indexOf(editText.text.toString()) != -1) {
                wechatSearchList.add(file)
            }
        }
        for (file in qqList) {
            if (file.file_name.indexOf(editText.text.toString()) != -1) {
                qqSearchList.add(file)
            }
        }
        for (file in systemList) {
            if (file.file_name.indexOf(editText.text.toString()) != -1) {
                systemSearchList.add(file)
            }
        }
        for (file in otherList) {
            if (file.file_name.indexOf(editText.text.toString()) != -1) {
                otherSearchList.add(file)
            }
        }
        wechatFragment.setData(wechatSearchList)
        qqFragment.setData(qqSearchList)
        systemFragment.setData(systemSearchList)
        otherFragment.setData(otherSearchList)
        wechat_text.text =
            if (wechatSearchList.size <= 99) "微信(${wechatSearchList.size})" else "微信(99+)"
        qq_text.text = if (qqSearchList.size <= 99) "QQ(${qqSearchList.size})" else "QQ(99+)"
        system_text.text =
            if (systemSearchList.size <= 99) "系统录音(${systemSearchList.size})" else "系统录音(99+)"
        other_text.text =
            if (otherSearchList.size <= 99) "其他文件(${otherSearchList.size})" else "其他文件(99+)"
        // Jumps to the first tab in tab order that has a hit. If no tab has any hit, it jumps to
        // tab 0.
        if (wechatSearchList.size > 0) {
            viewpager.currentItem = 0
        } else if (qqSearchList.size > 0) {
            viewpager.currentItem = 1
        } else if (systemSearchList.size > 0) {
            viewpager.currentItem = 2
        } else if (otherSearchList.size > 0) {
            viewpager.currentItem = 3
        } else {
            viewpager.currentItem = 0
        }
    }

    /**
     * Replaced in initView by the scan thread, which starts only after permission is granted.
     */
    var mThread: Thread = Thread()

    /**
     * Eager property initialised after the lazy fragment delegates are declared, so reading it
     * forces all four ImportFragment instances in tab order: 0 WeChat, 1 QQ, 2 system, 3 other.
     * Click handlers, updateTab and the search jump all rely on this order.
     */
    private val fragments = listOf(
        wechatFragment,
        qqFragment,
        systemFragment,
        otherFragment
    )

    /**
     * Imports from a page are accepted only once the scan has finished; before that only a toast
     * is shown.
     */
    override fun filePathCallback(path: String) {
        if (isOver) {
            copyFile(path)
        } else {
            ToastUtil.showCenterToast("请等待扫描结束")
        }
    }

    /**
     * In Kotlin, == on lists compares their elements. A branch therefore matches when the passed
     * list holds the same files in the same order as that search list. Its full list then has
     * every state except the chosen path reset to 0.
     */
    override fun setDataSource(list: MutableList<FileBean>, path: String) {
        if (isOver) {
            LogUtils.e("---------------设置音频资源 $path")
            if (list == wechatSearchList) {
                for (file in wechatList) {
                    if (file.file_path != path) {
                        file.state = 0
                    }
                }
            } else if (list == qqSearchList) {
                for (file in qqList) {
                    if (file.file_path != path) {
                        file.state = 0
                    }
                }
            } else if (list == systemSearchList) {
                for (file in systemList) {
                    if (file.file_path != path) {
                        file.state = 0
                    }
                }
            } else if (list == otherSearchList) {
                for (file in otherList) {
                    if (file.file_path != path) {
                        file.state = 0
                    }
                }
            }
            // Every page whose adapter is not showing the passed list has all the states in its
            // list reset to 0. This leaves one page with a playing item.
            for (i in fragments) {
                if (i.adapter?.mList != list) {
                    for (file in i.list) {
                        file.state = 0
                    }
                }
            }
            // The player is reset before each new source and prepared synchronously; playback
            // itself waits for start(). Any failure here is only printed.
            try {
                player.reset()
                player.setDataSource(path)
                player.prepare()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Before the scan has finished, every page that has an adapter gets reData and no
            // source is loaded.
            for (i in fragments) {
                if (i.adapter != null) {
                    i.adapter!!.reData()
                }
            }
            ToastUtil.showCenterToast("请等待扫描结束")
        }
    }

    override fun pause() {
        LogUtils.e("---------------暂停音频")
        player.pause()
    }

    override fun start() {
        LogUtils.e("---------------播放音频")
        player.start()
    }

    /**
     * Runs on the UI thread, so the duration probe and the database lookup happen here. Only the
     * copy and the database insert run on a new thread.
     */
    private fun copyFile(path: String) {
        try {
            loadingDialog.setTitleText("加载中...")
            loadingDialog.show()
            if (getDuration(path)) {
                ToastUtil.showToast("音频小于1秒,导入失败")
                loadingDialog.dismiss()
                return
            }
            val sourceFile = File(path)
            // Spaces are stripped both for this lookup and for the target name, so "my rec.mp3" is
            // checked and saved as "myrec.mp3". Any row with that name blocks the import, whatever
            // its folder.
            val fileList = DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
                FileBeanDao.Properties.File_name.eq(sourceFile.name.replace(" ", ""))
            )
            if (fileList.size > 0) {
                ToastUtil.showToast("存在同名文件，导入失败")
                loadingDialog.dismiss()
                return
            }
            val newPath = VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH +
                    sourceFile.name.replace(" ", "")

            Thread {
                val newFile = File(newPath)
                FileUtils.copyFile(sourceFile, newFile)
                val fileBean = FileBean()
                fileBean.file_size = newFile.length()
                fileBean.save_time = newFile.lastModified()
                fileBean.file_path = newFile.path
                fileBean.file_name = newFile.name
                // Falls back to folder id 0 when the launching intent carries no FOLDER_ID.
                fileBean.folder_id = intent.getLongExtra(FOLDER_ID, 0)
                fileBean.is_folder = false
                val insert = DaoUtilsStore.getInstance().fileDaoUtils.insert(fileBean)
                if (insert) {
                    runOnUiThread {
                        loadingDialog.dismiss()
                        ToastUtil.showToast("导入成功")
                        // The result code IMPORT_CODE is set before finishing, so the caller can
                        // tell that an import happened.
                        setResult(IMPORT_CODE)
                        finish()
                    }
                } else {
                    runOnUiThread {
                        loadingDialog.dismiss()
                        ToastUtil.showToast("导入失败")
                    }
                }
            }.start()
        } catch (e: Exception) {
            runOnUiThread {
                loadingDialog.dismiss()
                ToastUtil.showToast("导入失败")
            }
            e.printStackTrace()
        }
    }

    /**
     * The duration probe player, recreated on every getDuration call. The last one stays open
     * until onDestroy releases it.
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * 获取时长，小于1秒或读取失败时返回true. The scan thread and the UI thread's import share the
     * probe player, so one call at a time.
     */
    @Synchronized
    private fun getDuration(path: String): Boolean {
        try {
            // Releases the previous probe player before making a new one, so at most one exists at
            // a time.
            if (mediaPlayer != null) {
                mediaPlayer!!.release()
                mediaPlayer = null
            }
            mediaPlayer = MediaPlayer()
            mediaPlayer!!.setDataSource(path)
            mediaPlayer!!.prepare()
            val duration = mediaPlayer!!.duration
            // Duration is in milliseconds: 999 returns true (too short) and 1000 returns false.
            return duration < 1000
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure to open or prepare the file counts as too short, so the caller drops or
            // refuses that file.
            return true
        }
    }

    override fun onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
        }
        // Stop and release sit in a try block, so an exception from the preview player still lets
        // super.onDestroy run.
        try {
            player.stop()
            player.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * When a preview finishes, every page that has an adapter gets reData.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        try {
            for (i in fragments) {
                if (i.adapter != null) {
                    i.adapter!!.reData()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
