/*
 * Hosts the three-tab home screen and handles everything that returns to it: results of child
 * activities, files shared from other apps, and transcription events posted on EventBus. initView
 * prepares storage folders, the pager and tabs, and first-run items such as the sample audio and a
 * one-time coupon dialog. It then handles any share intent that launched the activity.
 * onActivityResult maps each request and result code to a list refresh, a page switch or a file
 * action on the fragments this activity owns. The companion object holds one shared speech
 * synthesizer for reading text aloud, and the audio conversion step that starts a server
 * transcription task, whose progress returns through the Transfer, Complete and TransferFailure
 * subscribers.
 */
package com.galvania.tecordtotext.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy
import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.bumptech.glide.Glide
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.elmemex.ad.BackDialog
import com.elmemex.base.BaseApplication
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.elmemex.base.util.ToastUtils
import com.elmemex.base.util.toast
import com.luck.picture.lib.PictureSelector
import com.umeng.analytics.MobclickAgent
import com.galvania.tecordtotext.GTLanguage
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.bean.event.Complete
import com.galvania.tecordtotext.bean.event.PutBos
import com.galvania.tecordtotext.bean.event.Transfer
import com.galvania.tecordtotext.bean.event.TransferFailure
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.https.HttpHelper
import com.galvania.tecordtotext.ui.dialog.CouponDialog
import com.galvania.tecordtotext.ui.fragment.FilesFragment
import com.galvania.tecordtotext.ui.fragment.MainFragment
import com.galvania.tecordtotext.ui.fragment.ToolsFragment
import com.galvania.tecordtotext.utils.FileTextUtils
import com.galvania.tecordtotext.utils.LoginUtils
import com.galvania.tecordtotext.utils.permission.PermissionUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity() {

    private val mainFragment by lazy { MainFragment() }

    private val filesFragment by lazy { FilesFragment() }
    private val toolsFragment by lazy { ToolsFragment() }

    /**
     * Building this list reads the three lazy delegates, so every fragment is created along with
     * the activity, and the direct calls on them elsewhere always reach a live instance. The list
     * order fixes page indexes 0 to 2 and must match titles and icons.
     */
    private val fragments = listOf(mainFragment, filesFragment, toolsFragment)
    private val titles = listOf("首页", "文件库", "工具")
    private val icons = listOf(
        R.drawable.selector_main_tab_home,
        R.drawable.selector_main_tab_files,
        R.drawable.selector_main_tab_tools
    )

    override fun getLayoutId() = R.layout.activity_main

    override fun initView() {
        mImmersionBar
            .statusBarColor("#FFFFFF")
            .statusBarDarkFont(true)
            .init()
        // Registered here and unregistered in onDestroy, so the three @Subscribe methods below
        // receive events only in between.
        EventBus.getDefault().register(this)
        FFmpegCommand.setDebug(false)

        // A missing notFirst flag reads as false, so the guide opens on top of this screen at each
        // start until some other code stores true.
        if (!SPUtil.getInstance().getBoolean("notFirst")) {
            startActivity(Intent(this, FirstGuideActivity::class.java))
        }

        // Every folder the app reads or writes is created up front; mkdirs also creates missing
        // parents, and folders that already exist are left alone.
        var list = ArrayList<String>().apply {
            add(VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH)
            add(VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH2)
            add(VoiceConstants.CACHE_PATH + VoiceConstants.ToAudio_PATH)
            add(VoiceConstants.CACHE_PATH + VoiceConstants.TRANSFER_PATH)
            add(VoiceConstants.CACHE_PATH + VoiceConstants.TO_TEXT_PATH)
        }
        for (s in list) {
            val file = File(s)
            if (!file.exists()) {
                file.mkdirs()
            }
        }

        // getItem hands back the existing instances from the fixed list instead of creating new
        // fragments.
        viewpager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int) = fragments[position]
            override fun getCount() = fragments.size
        }
        // With a limit of 3 and only three pages, the pager never drops a page, so each fragment
        // keeps its state while this activity calls into it.
        viewpager.offscreenPageLimit = fragments.size
        // The tip stays visible until the tools page is first selected, and onPageSelected then
        // clears firstTools.
        if (SPUtil.getInstance().getBoolean("firstTools", true)) {
            iv_tip.visible()
        }
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                if (fragments[position] == toolsFragment) {
                    iv_tip.gone()
                    SPUtil.getInstance().putBoolean("firstTools", false)
                }
            }

        })
        // setupWithViewPager builds one tab per adapter page, so the loop below can index titles
        // and icons by tab position.
        tabLayout.setupWithViewPager(viewpager)
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            val view = LayoutInflater.from(this)
                .inflate(R.layout.item_home_bottom_tab, tabLayout, false)
            // The custom view replaces the default tab content; titles[i] and icons[i] must stay
            // in step with fragments[i].
            view.findViewById<TextView>(R.id.tab_text).text = titles[i]
            view.findViewById<ImageView>(R.id.tab_icon).setImageResource(icons[i])
            tab?.customView = view
        }
        // The stored login type chooses which login path runs at each start.
        if (SPUtil.getInstance().getBoolean("isloginbythird")) {
            LoginUtils.otherLogin()
        } else {
            LoginUtils.loginByMobile()
        }
        // The import flag defaults to true and is set to false only after the copy finishes, so
        // the sample is added once.
        if (SPUtil.getInstance().getBoolean("import", true)) {
            // File copying and the database insert run on a worker thread, off the main thread.
            Thread {
                val assetIn = assets.open("示例音频.wav")
                val fileOut = FileOutputStream(
                    File(VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + "示例音频.wav")
                )
                val bis = BufferedInputStream(assetIn)
                val bos = BufferedOutputStream(fileOut)
                val byArray = ByteArray(1024)
                var bytes: Int
                // Copies in 1024-byte blocks; read returns -1 at the end of the stream, and only
                // the bytes actually read are written.
                while (bis.read(byArray).also { bytes = it } != -1) {
                    bos.write(byArray, 0, bytes)
                }
                fileOut.flush()
                bos.close()
                bis.close()
                assetIn.close()
                fileOut.close()
                SPUtil.getInstance().putBoolean("import", false)
                val file = File(VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + "示例音频.wav")
                // The record points at the copied file in folder 0 and carries a ready-made
                // transcript, so the sample opens with text and needs no transcription run. Its
                // three segments chain end to start: 0–15100, 15100–25880 and 25880–29980.
                val fileBean = FileBean().apply {
                    file_name = file.name
                    file_path = file.path
                    file_size = file.length()
                    folder_id = 0
                    is_folder = false
                    save_time = file.lastModified()
                    data_text =
                        "{\"text\":\"语音文字转换大师是一款AI智能产品，支持导入文本或输入文字转换成音频，也可以将音频文件转换识别成文字应用场景，商场辩护。\\n\\n广告影视后期制作公共场所播报有声朗读编评，制作办公文件，语音转换博主，短视频配音。\\n\\n为用户带来便捷，提升工作生活效率。\\n\\n\",\"textLists\":[{\"beginTime\":0,\"endTime\":15100,\"res\":\"语音文字转换大师是一款AI智能产品，支持导入文本或输入文字转换成音频，也可以将音频文件转换识别成文字应用场景，商场辩护。\",\"select\":false},{\"beginTime\":15100,\"endTime\":25880,\"res\":\"广告影视后期制作公共场所播报有声朗读编评，制作办公文件，语音转换博主，短视频配音。\",\"select\":false},{\"beginTime\":25880,\"endTime\":29980,\"res\":\"为用户带来便捷，提升工作生活效率。\",\"select\":false}]}"
                }
                DaoUtilsStore.getInstance().fileDaoUtils.insert(fileBean)
            }.start()
        }
        // Callback from the tools page: switch to the files page and let it run autoIn.
        toolsFragment.toFilesFragment = {
            val index = fragments.indexOf(filesFragment)
            if (index != -1) {
                viewpager.currentItem = index
                filesFragment.autoIn()
            }
        }
        // The flag is cleared right after the dialog is shown, so the coupon appears at most once
        // whether or not the user acts on it.
        if (SPUtil.getInstance().getBoolean("isShowCoupon", true)) {
            CouponDialog(this) {
                startActivity(Intent(this, VipActivity::class.java))
            }.show()
            SPUtil.getInstance().putBoolean("isShowCoupon", false)
        }
        // A share intent that launched the activity is handled here; later ones arrive through
        // onNewIntent.
        getShare(intent)
        mainFragment.toAll = {
            val index = fragments.indexOf(toolsFragment)
            if (index != -1) {
                viewpager.currentItem = index
            }
        }
        close.setOnClickListener {
            floatIcon.gone()
        }
        toText.setOnClickListener {
            // Only the _huawei channel requires login before converting. Other channels go
            // straight to ToTextActivity, and its result is handled under mainFragment.TO_TEXT.
            if (!SPUtil.getInstance()
                    .getBoolean("islogin", false) && BaseConstant.channel == "_huawei"
            ) {
                toast(this, "请先登录")
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                startActivityForResult(Intent(this, ToTextActivity::class.java), mainFragment.TO_TEXT)
            }
        }
        Glide.with(this).load(R.drawable.ic_home_page_float).into(toText)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            getShare(it)
        }

    }

    /**
     * Accepts ACTION_SEND with the file in EXTRA_STREAM, or ACTION_VIEW with a non-null MIME type
     * and the file in data; any other intent is ignored. All file work happens only inside the
     * callback passed to askPermission.
     */
    private fun getShare(intent: Intent) {
        val action = intent.action
        val type = intent.type
        if (action == Intent.ACTION_SEND ||
            (action == Intent.ACTION_VIEW && type != null)
        ) {
            PermissionUtils.askPermission(
                this@HomeActivity,
                "我们将向您申请存储权限以保存并读取文件,是否前往授权？",
                listOf("android.permission.MANAGE_EXTERNAL_STORAGE"),{
                    val uri = if (action == Intent.ACTION_SEND) {
                        intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    } else if (action == Intent.ACTION_VIEW) {
                        intent.data
                    } else null

                    uri?.let {
                        // The URI is resolved to a local path. A null or empty path, or a path to
                        // a file that does not exist, ends the import with a toast.
                        val realPathFromURI = FileTextUtils.uriToFileApiQ(this@HomeActivity, it)
                        if (realPathFromURI.isNullOrEmpty()) {
                            ToastUtil.showToast("出错了")
                            return@askPermission
                        }
                        val file = File(realPathFromURI)
                        if (!file.exists()) {
                            ToastUtil.showToast("获取文件失败")
                            return@askPermission
                        }
                        // Only names ending in one of the ImportDocumentActivity.format entries
                        // are read as documents; any other file gets the unsupported-format toast.
                        if (ImportDocumentActivity.format.any { file.name.endsWith(it) }) {
                            // The limit is 10 × 1024 × 1024 = 10,485,760 bytes; a file of exactly
                            // that size still passes.
                            if (file.length() > 10 * 1024 * 1024) {
                                ToastUtil.showToast("文件大于10Mb,无法导入")
                                return@askPermission
                            }
                            loadingDialog.show()
                            // Text extraction runs on a worker thread; dismissing the dialog and
                            // starting the next screen happen back on the UI thread.
                            Thread {
                                val fileText = FileTextUtils.getFileText(this@HomeActivity, file.path)
                                runOnUiThread {
                                    loadingDialog.dismiss()
                                    if (fileText.isEmpty()) {
                                        ToastUtil.showToast("未发现文字")
                                    } else {
                                        // Text longer than 10000 characters is cut to its first
                                        // 10000. For example, 12,500 characters are passed on as
                                        // 10,000, while 9,000 pass unchanged.
                                        val toInput =
                                            if (fileText.length > 10000) fileText.substring(
                                                0,
                                                10000
                                            ) else fileText
                                        val intent =
                                            Intent(this@HomeActivity, TextToVoiceActivity::class.java)
                                        intent.putExtra("pic_text", toInput)
                                        startActivity(intent)
                                    }
                                }
                            }.start()

                        } else {
                            ToastUtil.showToast("暂不支持该格式")
                        }
                    }
                }
            )

        }
    }

    /**
     * Branches are tried in order and only the first match runs, so a request code that matches
     * two branches is handled by the earlier one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An import started from the main page always refreshes its list; a result of IMPORT_CODE
        // also switches to the files page.
        if (requestCode == mainFragment.TO_IMPORT) {
            mainFragment.getDbData()
            if (resultCode == ImportActivity.IMPORT_CODE) {
                val index = fragments.indexOf(filesFragment)
                if (index != -1) {
                    viewpager.currentItem = index
                    filesFragment.autoIn()
                }
            }
        } else if (requestCode == filesFragment.TO_IMPORT) {
            filesFragment.getDbData()
            if (resultCode == ImportActivity.IMPORT_CODE) {
                filesFragment.autoIn()
            }
        } else if (requestCode == mainFragment.TO_TEXT && resultCode == ToTextActivity.SAVE_CODE) {
            mainFragment.getDbData()
            val index = fragments.indexOf(filesFragment)
            if (index != -1) {
                viewpager.currentItem = index
                filesFragment.autoIn()
            }
        } else if (requestCode == MoveActivity.REQUESTCODE && resultCode == MoveActivity.RESULTCODE) { // 文件库选择文件夹 移动文件
            // The chosen folder id comes back in RETURN_DATA, and 0 is used if the extra is
            // missing.
            filesFragment.moveFile(data!!.getLongExtra(MoveActivity.RETURN_DATA, 0))
        } else if (requestCode == MoveActivity.REQUESTCODE) { // cancelled: drop the queued beans
            FilesFragment.moveList.clear()
        } else if (requestCode == filesFragment.TO_BATCH && resultCode == BatchActivity.MOVE_CODE) {// 批量管理 移动
            filesFragment.toMove()
        } else if (requestCode == filesFragment.TO_BATCH && resultCode == BatchActivity.DELETE_CODE) { // 批量管理 删除
            filesFragment.deleteFile()
        } else if (resultCode == Activity.RESULT_OK) {
            // Results for request 188 are read with PictureSelector. Only the first selected item
            // is used, and it falls back from realPath to path when realPath is null or empty.
            if (requestCode == 188) {
                var localMedia = PictureSelector.obtainMultipleResult(data)
                var realPath = localMedia?.get(0)?.realPath
                LogUtils.e("------------------------" + realPath)
                if (realPath.isNullOrEmpty()) {
                    var path = localMedia?.get(0)?.path
                    if (path.isNullOrEmpty()) {
                        ToastUtil.showCenterToast("视频提取失败")
                    } else {
                        toolsFragment.toAudio(path)
                    }
                } else {
                    toolsFragment.toAudio(realPath)
                }
            }
        } else if (requestCode == ToolsFragment.TEXT_AUDIO && resultCode == TextToVoiceActivity.SAVE_CODE) {
            val index = fragments.indexOf(filesFragment)
            if (index != -1) {
                viewpager.currentItem = index
                filesFragment.autoIn()
            }
        } else if (requestCode == FilesFragment.TO_AUDIO && resultCode == AudioToTextActivity.BACK_CODE) {
            mainFragment.getDbData()
            filesFragment.getDbData()
        } else if (requestCode == FilesFragment.TO_CLOUD || requestCode == FilesFragment.TO_FOLDER) {
            filesFragment.getDbData()
        } else if ((requestCode == ToolsFragment.TO_GS || requestCode == ToolsFragment.TO_CJ) && resultCode == 1005) {
            val index = fragments.indexOf(filesFragment)
            if (index != -1) {
                viewpager.currentItem = index
                filesFragment.autoIn()
            }
        } else if (requestCode == ToolsFragment.TO_FG && resultCode == 1005) {
            // Unlike the other tool results, this one switches to the files page without calling
            // autoIn.
            val index = fragments.indexOf(filesFragment)
            if (index != -1) {
                viewpager.currentItem = index
            }
        } else if (requestCode == ToolsFragment.TO_HB && resultCode == 1005) {
            val index = fragments.indexOf(filesFragment)
            if (index != -1) {
                viewpager.currentItem = index
                filesFragment.autoIn()
            }
        } else if (requestCode == ToolsFragment.TO_RECODE && resultCode == 1005) {
            val index = fragments.indexOf(filesFragment)
            if (index != -1) {
                viewpager.currentItem = index
                filesFragment.autoIn()
            }

        }

    }

    /**
     * Each unfinished Transfer schedules one more status query for its taskId 3000 ms later on the
     * shared handler. Polling continues only while new Transfer events keep arriving, and an
     * isOver event only logs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun transfer(transfer: Transfer) {
        if (!transfer.isOver) {
            BaseApplication.handler.postDelayed(
                {
                    HttpHelper.queryAudioToTextTask(transfer.taskId)
                },
                3000
            )
        } else {
            LogUtils.e("转写", "停止查询")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun complete(complete: Complete) {
        // Shown on the main thread when a Complete event arrives, whichever screen started the
        // task.
        ToastUtils.getInstance(this).showImgToast()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun transferFailure(transferFailure: TransferFailure) {
        ToastUtil.showCenterToast("转写失败")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        // Both list fragments are told to pause along with the activity; the tools page gets no
        // call.
        mainFragment.pause()
        filesFragment.pause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        // Unregistering first stops events from reaching the activity while the fragments release
        // their resources.
        EventBus.getDefault().unregister(this)
        mainFragment.doRelease()
        filesFragment.doRelease()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // super is not called, so Back never closes the screen directly and BackDialog decides
        // what happens.
        BackDialog(this).show()
    }

    companion object {

        /**
         * Created once per process on the first use of speakText or stopSpeak. It uses the
         * application context, so it outlives this activity, and it is initialized in ONLINE mode
         * only after the keys and listener are set.
         */
        private val speechSynthesizer by lazy {
            SpeechSynthesizer.getInstance().apply {
                setContext(BaseApplication.application)
                setAppId(VoiceConstants.APP_ID)
                setApiKey(VoiceConstants.API_KEY, VoiceConstants.SECRET_KEY)
                setSpeechSynthesizerListener(object : SpeechSynthesizerListener {
                    override fun onSynthesizeStart(s: String?) {
                        LogUtils.i("onSynthesizeStart=$s     百度语音合成")
                    }

                    override fun onSynthesizeDataArrived(
                        p0: String?, p1: ByteArray?, p2: Int, p3: Int
                    ) {
                        LogUtils.i("onSynthesizeDataArrived     百度语音合成")

                    }

                    override fun onSynthesizeFinish(s: String?) {
                        LogUtils.i("onSynthesizeFinish=$s    百度语音合成")
                    }

                    override fun onSpeechStart(s: String?) {
                        LogUtils.i("onSpeechStart=$s     百度语音合成")
                        // Runs the callback stored by the most recent speakText call; it stays
                        // null until the first call.
                        startCall?.invoke()
                    }

                    override fun onSpeechProgressChanged(p0: String?, p1: Int) {
                        //这里主要是播报的进度
                        LogUtils.i("onSpeechProgressChanged     百度语音合成")
                    }

                    override fun onSpeechFinish(s: String?) {
                        LogUtils.i("onSpeechFinish=$s        百度语音合成")
                        endCall?.invoke()
                    }

                    override fun onError(p0: String?, p1: SpeechError?) {
                        LogUtils.i("onError=$p0       百度语音合成")
                    }

                })
                initTts(TtsMode.ONLINE)
                LoggerProxy.printable(false)
            }
        }

        /**
         * Shared by every caller: each speakText call replaces both callbacks, so only the latest
         * caller is notified.
         */
        private var startCall: (() -> Unit)? = null
        private var endCall: (() -> Unit)? = null

        /**
         * Stops any current speech, then queues the text in pieces of at most 60 characters. For
         * example, 130 characters become 60, 60 and 10, and exactly 120 become two pieces of 60,
         * because the loop runs only while more than 60 remain.
         */
        fun speakText(text: String, startCall: () -> Unit, endCall: () -> Unit) {
            speechSynthesizer.run {
                stop()
                if (text.length > 60) {
                    var tempText = StringBuilder(text)
                    val texts = arrayListOf<String>()
                    while (tempText.length > 60) {
                        val text60 = tempText.take(60)
                        texts.add(text60.toString())
                        // removePrefix always matches here because text60 was taken from the start
                        // of tempText, so this drops exactly 60 characters.
                        tempText = StringBuilder(tempText.removePrefix(text60))
                    }
                    // the last chunk (at most 60 characters) is left over after the loop
                    texts.add(tempText.toString())
                    for (t in texts) {
                        speak(t)
                    }

                } else {
                    speak(text)
                }
                this@Companion.startCall = startCall
                this@Companion.endCall = endCall
            }
        }

        fun stopSpeak() {
            speechSynthesizer.stop()
        }

        /**
         * Only the language codes of GTLanguage.zh and GTLanguage.en count as speakable; any other
         * code returns false.
         */
        fun isSupportSpeak(languageCode: String): Boolean {
            return GTLanguage.zh.language == languageCode || GTLanguage.en.language == languageCode
        }


        /**
         * Looks up the record, converts its file to MP3 in the transfer cache folder, uploads the
         * result and creates the transcription task for file_id. pid is passed to that task as a
         * string.
         */
        fun transferFormat(file_id: Long, pid: Int) {
            val fileBean = DaoUtilsStore.getInstance().fileDaoUtils.queryById(file_id)

            // The output name is the file name without its last extension and with spaces removed.
            // Example: "my talk.wav" becomes "mytalk".
            val code =
                fileBean.file_name.substringBeforeLast(".").replace(
                    " ",
                    ""
                )
            // -y overwrites an earlier output with the same name, and -ac 1 with -ar 16000 gives
            // mono audio at the same 16000 rate passed to createAudioToTextTask below.
            val cmd = arrayOf("ffmpeg", "-y", "-i", fileBean.file_path, "-acodec", "libmp3lame", "-ac", "1", "-ar", "16000",
                "${VoiceConstants.CACHE_PATH + VoiceConstants.TRANSFER_PATH}$code.mp3")
            FFmpegCommand.runCmd(cmd, object : IFFmpegCallBack {
                override fun onStart() {

                }

                override fun onProgress(progress: Int, pts: Long) {

                }

                override fun onComplete() {

                    // Upload and task creation are network calls, so they run on a new thread
                    // rather than inside the FFmpeg callback.
                    Thread {
                        val musicFile = File("${VoiceConstants.CACHE_PATH + VoiceConstants.TRANSFER_PATH}$code.mp3")
                        // The upload name gets a millisecond timestamp prefix, e.g.
                        // "<millis>_mytalk.mp3", so repeated uploads of the same file get distinct
                        // names.
                        val url = HttpHelper.putObjectToBOS(
                            "${System.currentTimeMillis()}_$code.mp3", musicFile
                        )
                        // The local MP3 is removed right after the upload attempt whether it
                        // succeeded or not. PutBos is posted in both cases, before the null check.
                        musicFile.delete()
                        EventBus.getDefault().post(PutBos())
                        if (url == null) { EventBus.getDefault().post(TransferFailure()); return@Thread }
                        HttpHelper.createAudioToTextTask(
                            file_id, url, "mp3", pid.toString(), "16000"
                        )
                    }.start()

                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    // A failed conversion reports through the same TransferFailure event as a
                    // failed upload, and the subscriber in this activity shows it as a centered
                    // toast.
                    EventBus.getDefault().post(TransferFailure())
                }

                override fun onCancel() {

                }

            })
        }
    }


}
