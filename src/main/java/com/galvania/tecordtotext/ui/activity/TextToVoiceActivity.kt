/*
 * Lets the user type or import up to 10000 characters, turns them into speech with the
 * SpeechSynthesizer SDK, plays the result and can save it as a WAV file. A tap on the convert or
 * play button splits the text into short segments and queues each one with its list index as the
 * utterance id. The listener callbacks in this activity write each segment's PCM data to its own
 * file under destDir and collect the file paths in pathList. When the last index finishes, those
 * files are merged into one WAV in the cache, which MediaPlayer then plays while a 20 ms runnable
 * moves the seek bar and time label. The save button copies that WAV to the save folder and
 * records it in the database.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Intent
import android.graphics.Rect
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.SeekBar

import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizeBag
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.TimeUtils
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants.API_KEY
import com.galvania.tecordtotext.VoiceConstants.APP_ID
import com.galvania.tecordtotext.VoiceConstants.CACHE_PATH
import com.galvania.tecordtotext.VoiceConstants.SAVE_CHILD_PATH
import com.galvania.tecordtotext.VoiceConstants.SAVE_PATH
import com.galvania.tecordtotext.VoiceConstants.SECRET_KEY
import com.galvania.tecordtotext.VoiceConstants.ToAudioTransfer_PATH
import com.galvania.tecordtotext.VoiceConstants.ToAudio_PATH
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.ui.dialog.NoSaveDialog
import com.galvania.tecordtotext.ui.dialog.SelectAnchorDialog
import com.galvania.tecordtotext.ui.dialog.TextToVoiceProgressDialog
import com.galvania.tecordtotext.utils.FileUtils
import com.galvania.tecordtotext.utils.OtherUtils.isVip
import com.galvania.tecordtotext.utils.recorder.PcmToWav
import kotlinx.android.synthetic.main.activity_text_to_voice.*

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.abs

/**
 * The activity is its own synthesis listener and also receives the speaker chosen in the anchor
 * dialog.
 */
class TextToVoiceActivity : BaseActivity(), SpeechSynthesizerListener, SelectAnchorDialog.SelectAnchorDialogCallback {
    companion object {
        const val PIC_TEXT = "pic_text"
        /**
         * Request code for the template screen; onActivityResult accepts its text only when that
         * screen returns result 102.
         */
        const val TO_TEXT_TEMPLATE = 101
        /**
         * Result code set after a successful save, just before the activity finishes.
         */
        val SAVE_CODE = 1458
    }

    /**
     * Released and set up again by initSpeechSynthesizer before every conversion, so a changed
     * speaker takes effect.
     */
    private var mSpeechSynthesizer: SpeechSynthesizer? = null

    /**
     * Built once in initView from the current date string. The same name is the merge target, the
     * playback source and the saved copy's name.
     */
    private var wavName: String? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * True only while playing; the runnable stops rescheduling itself once it is false.
     */
    private var isRun = false
    /**
     * True while the user drags the seek bar, so progress changes also move the time label.
     */
    private var isSlide = false
    /**
     * Playback position in ms, kept by counting 20 ms ticks instead of reading it from
     * MediaPlayer.
     */
    private var virtualPosition = 0
    private var ttsFile: File? = null
    private var ttsFileOutputStream //指向保存PCM文件的输出流
            : FileOutputStream? = null
    private var ttsFileBufferedOutputStream //包装 FileOutputStream 的缓冲流
            : BufferedOutputStream? = null
    private var destDir //保存的文件夹路径
            : String? = null
    private val skipList = arrayListOf("\n", " ")
    /**
     * Segments to synthesize. A segment's index is its utterance id, so the list must not change
     * until the last segment finishes.
     */
    private var textList = mutableListOf<String>()

    private val TAG = "文字转语音"
    /**
     * PCM paths in the order their segments started; cleared when utterance "0" starts and merged
     * into the WAV at the end.
     */
    private val pathList: MutableList<String> = mutableListOf()
    /**
     * Passed as PARAM_SPEAKER. anchorCallback changes it, and it applies from the next
     * initSpeechSynthesizer.
     */
    private var speaker = "0"

    private var isConverting = false

    private val progressDialog by lazy { TextToVoiceProgressDialog(this) }
    private val baseName = "output-"

    /**
     * Tick length in ms for the runnable and for each virtualPosition step.
     */
    private val refreshInterval = 20

    /**
     * Kept in playerBtn.tag, it picks what a tap does: STATUS_NO_READY converts, STATUS_START
     * pauses, STATUS_PAUSE resumes.
     */
    enum class Status {
        STATUS_NO_READY, STATUS_START, STATUS_PAUSE
    }

    /**
     * Runs on the main looper; a message's what field carries the position in ms and becomes the
     * seek bar progress.
     */
    private val handler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                seekBar.progress = msg.what
            }
        }

    /**
     * Last progress reported by the seek bar; used as the seek target when a drag ends.
     */
    private var seekProgress = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_text_to_voice
    }

    private val selectAnchorDialog by lazy { SelectAnchorDialog(this) }

    /**
     * While playing, each run adds 20 ms and reschedules for the next uptime that is a multiple of
     * 20. For uptime 1013, next is 1013 + (20 - 13) = 1020; for exactly 1020, next is 1040.
     */
    private val runnable = object : Runnable {
        override fun run() {
            if (isRun && mediaPlayer != null) {
                setVirtualPosition(virtualPosition + refreshInterval)
                handler.sendEmptyMessage(virtualPosition)
                val uptimeMillis = SystemClock.uptimeMillis()
                val next = uptimeMillis + (refreshInterval - uptimeMillis % refreshInterval)
                handler.postAtTime(this, next)
            }
        }
    }

    /**
     * Setting seekBar.progress calls onProgressChanged, which calls back here only while isSlide
     * is true, so no loop forms.
     */
    private fun setVirtualPosition(value: Int) {
        virtualPosition = value
        LogUtils.e("---------------$virtualPosition")
        startTime.text = TimeUtils.millisToHHmmss(virtualPosition)
        seekBar.progress=virtualPosition
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        // Folder for the per-segment PCM files.
        destDir = CACHE_PATH + ToAudioTransfer_PATH
        wavName = "转语音" + TimeUtils.getStringDate() + ".wav"
        playerBtn.tag = Status.STATUS_NO_READY
        val stringExtra = intent.getStringExtra(PIC_TEXT)
        // Text passed under PIC_TEXT fills the editor and the counter.
        if (!(stringExtra.isNullOrEmpty())){
            body.setText(stringExtra)
            textNum.text= body.text.length.toString()
        }
        setGlobalLayoutListener()
        setTextChangedListener()
        selectAnchorDialog.setCallback(this)
        // A visible save button means there is an unsaved result, so back asks first and finishes
        // only on notSave.
        barBack.setOnClickListener { if (save.visibility==View.VISIBLE) {
            NoSaveDialog(object : NoSaveDialog.NoSaveCallback {
                override fun notSave() {
                    finish()
                }
            }).show(supportFragmentManager, null)
        }else{
            finish()
        }}
        // The label states the 100-character limit that applies to non-VIP users.
        if (isVip())
            btn.text = "开始转换"
        else
            btn.text = "试听前100字"
        btn.setOnClickListener {
            if (body.text.toString().isNotEmpty()) {
                // isConverting is true while a conversion is running, so a second tap only shows a
                // toast; it is cleared on success, on merge failure and on error.
                if (!isConverting) {
                    if (mSpeechSynthesizer != null) {
                        mSpeechSynthesizer?.release()
                    }
                    initSpeechSynthesizer()
                    progressDialog.show()
                    // 非会员只合成前100字
                    if (!isVip() && body.text.toString().length > 100) {
                        // For a non-VIP user with 250 characters, only characters 0 to 99 are
                        // split and synthesized.
                        val finalText = body.text.toString().substring(0, 100)
                        splitText(finalText)
                    } else
                        splitText(body.text.toString())

                    isConverting = true
                    // Only queues the work; the results arrive through the listener callbacks
                    // further down.
                    synthetic()
                } else {
                    ToastUtil.showToast("正在转换...")
                }
            } else {
                ToastUtil.showToast("请输入文字")
            }
        }
        toggle_anchor.setOnClickListener {
            selectAnchorDialog.setSelect(speaker)
            selectAnchorDialog.show()
        }
        // Before any conversion the tag is STATUS_NO_READY, so the else branch repeats the convert
        // button's flow.
        playerBtn.setOnClickListener {
            when (it.tag) {
                Status.STATUS_START -> {
                    pause()
                }
                Status.STATUS_PAUSE -> {
                    start()
                }
                else -> {
                    if (body.text.toString().isNotEmpty()) {
                        if (!isConverting) {
                            if (mSpeechSynthesizer != null) {
                                mSpeechSynthesizer?.release()
                            }
                            initSpeechSynthesizer()
                            progressDialog.show()
                            if (!isVip() && body.text.toString().length > 100) {
                                val finalText = body.text.toString().substring(0, 100)
                                splitText(finalText)
                            } else
                                splitText(body.text.toString())
                            isConverting = true
                            synthetic()
                        } else {
                            ToastUtil.showToast("正在转换...")
                        }
                    } else {
                        ToastUtil.showToast("请输入文字")
                    }
                }
            }
        }
        sample_text.setOnClickListener {
            // onActivityResult checks only the result code for this screen, not request code 111.
            startActivityForResult(Intent(this,ImportDocumentActivity::class.java),111)
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                seekProgress = progress
                if (isSlide) setVirtualPosition(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSlide = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSlide = false
                // Playback seeks only when the drag ends; virtualPosition and the label already
                // followed the thumb during the drag.
                mediaPlayer?.seekTo(seekProgress)
            }
        })

        save.setOnClickListener {
            // A VIP save copies the WAV on a background thread. It then inserts a FileBean with
            // the copy's name, path, size and time, and returns to the UI thread to show a toast,
            // set SAVE_CODE and finish.
            if (isVip()){//保存
                Thread{
                    FileUtils.copyFile(File("$CACHE_PATH${ToAudio_PATH}$wavName"),File("$SAVE_PATH${SAVE_CHILD_PATH}$wavName"))

                    val fileT= File("$SAVE_PATH${SAVE_CHILD_PATH}$wavName")
                    val fileBean =FileBean()
                    fileBean.file_name=fileT.name
                    fileBean.file_path=fileT.path
                    fileBean.file_size=fileT.length()
                    fileBean.save_time=fileT.lastModified()
                    fileBean.is_folder=false
                    fileBean.folder_id=0
                    DaoUtilsStore.getInstance().fileDaoUtils.insert(fileBean)
                    this@TextToVoiceActivity.runOnUiThread{
                        ToastUtil.showCenterToast("保存成功")
                        setResult(SAVE_CODE)
                        finish()

                    }
                }.start()

            }else{//开通vip
                // Non-VIP users are sent to the VIP screen instead of saving.
                startActivity(Intent(this, VipActivity::class.java))
            }
        }

        material.setOnClickListener {
            startActivityForResult(Intent(this, TextTemplateActivity::class.java),TO_TEXT_TEMPLATE)
        }
    }

    override fun onBackPressed() {
        if (save.visibility == View.VISIBLE) {
            // The save button becomes visible only after player() has created mediaPlayer, so
            // pause() has a player here.
            pause()
            NoSaveDialog(object : NoSaveDialog.NoSaveCallback {
                override fun notSave() {
                    finish()
                }
            }).show(supportFragmentManager, null)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The steps run in order: context, listener, app credentials and speaker, then initTts in
     * online-only mode.
     */
    private fun initSpeechSynthesizer() {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance()
        mSpeechSynthesizer?.setContext(this)
        mSpeechSynthesizer?.setSpeechSynthesizerListener(this)
        mSpeechSynthesizer?.setAppId(APP_ID)
        mSpeechSynthesizer?.setApiKey(API_KEY, SECRET_KEY)
        //设置合成的发音人
        mSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_SPEAKER, speaker)
        //合成时在线模式和离线模式的选择，分为纯在线合成(TtsMode.ONLINE)、离线优先(TtsMode.MIX)和离线合成(TtsMode.OFFLINE)
        mSpeechSynthesizer?.initTts(TtsMode.ONLINE)
    }

    private fun setGlobalLayoutListener() {
        val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener =
            object : ViewTreeObserver.OnGlobalLayoutListener {
                var mKeyboardHeight = 0
                var mScreenHeight = 0
                override fun onGlobalLayout() {
                    val rect = Rect()
                    window.decorView.getWindowVisibleDisplayFrame(rect)
                    // Screen height is read once and cached in the listener for later layouts.
                    if (mScreenHeight <= 0) {
                        val windowManager =
                            this@TextToVoiceActivity.getSystemService(WINDOW_SERVICE) as WindowManager
                        mScreenHeight = windowManager.defaultDisplay.height
                    }
                    // Screen height minus the visible frame height. With a screen of 2000 and a
                    // frame from 0 to 1200, diff is 800, more than 400, so the keyboard counts as
                    // open.
                    val diff = mScreenHeight - rect.bottom + rect.top
                    // 可见区域差值超过屏幕高度的五分之一时视为软键盘弹出
                    if (abs(diff) > mScreenHeight / 5) {
                        // The counter row gets a bottom margin equal to the keyboard height so it
                        // sits above the keyboard, and the bottom bar is hidden.
                        mKeyboardHeight = diff
                        val lp = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        lp.setMargins(0, 0, 0, mKeyboardHeight)

                        // Only a changed margin is set: new layout params lay out again and call
                        // this listener again, which would never end.
                        if ((numTipRootView.layoutParams as LinearLayout.LayoutParams).bottomMargin != mKeyboardHeight)
                        numTipRootView.layoutParams = lp
                        gone(bottomView)
                    } else {
                        // Keyboard closed: the margin goes back to 0 and the bottom bar shows
                        // again.
                        val lp = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        lp.setMargins(0, 0, 0, 0)

                        if ((numTipRootView.layoutParams as LinearLayout.LayoutParams).bottomMargin != 0)
                        numTipRootView.layoutParams = lp
                        visible(bottomView)
                    }
                }
            }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    private fun setTextChangedListener() {
        body.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                var text = s.toString()
                // Text is cut to 10000 characters. setText runs this watcher again, and that
                // second pass leaves the text unchanged.
                if (text.length > 10000) {
                    text = text.substring(0, 10000)
                    body.setText(text)
                }
                textNum.text = text.length.toString()
            }
        })
    }

    /**
     * Splits on Chinese and ASCII punctuation and drops empty pieces. For example, "ab,cd." gives
     * "ab", "cd" and "", and the empty piece is dropped. checkString then shortens long pieces.
     */
    private fun splitText(str: String) {
        textList.clear()
        val split = str.split('，', ',', '。', '?', '!', '`', '、', '.')
        for (s in split) {
            if (s.isNotEmpty()) {
                textList.add(s)
            }
        }
        checkString()
        for (s in textList) {
            LogUtils.d(TAG, s)
        }
    }

    // 将超过50字的片段拆分
    private fun checkString() {
        var i = 0
        val size = textList.size
        while (i < size) {
            // The first piece over 50 characters is cut at 50 and the rest is inserted after it.
            // The scan then restarts, because size is fixed at loop start. A 120-character piece
            // becomes 50 + 70, then 50 + 50 + 20.
            if (textList[i].length > 50) {
                val s1 = textList[i].substring(0, 50)
                val substring = textList[i].substring(50)
                textList[i] = s1
                textList.add(i + 1, substring)
                checkString()
                return
            }
            i++
        }
    }


    //构造Bag
    private fun getSpeechSynthesizeBag(text: String, utteranceId: String): SpeechSynthesizeBag {
        val bag = SpeechSynthesizeBag()
        bag.setText(text)
        bag.setUtteranceId(utteranceId)
        return bag
    }

    /**
     * Each segment is queued with its index as a string id. onSynthesizeFinish treats id size-1 as
     * the end of the whole job.
     */
    private fun synthetic() {
        var i = 0
        val size = textList.size
        while (i < size) {
            mSpeechSynthesizer?.synthesize(textList[i], i.toString())
            i++
        }
    }

    override fun onSynthesizeStart(utteranceId: String?) {
        LogUtils.d("$TAG: 合成开始 $utteranceId ")
        // Id "0" starts a new job, so paths from an earlier conversion are dropped.
        if (utteranceId == "0") {
            pathList.clear()
        }
        val fileName = baseName + utteranceId + ".pcm"
        // Each segment writes to output-<id>.pcm. A leftover file with that name is deleted and
        // created again empty.
        ttsFile = File(destDir, fileName)
        //创建文件
        try {
            if (!File(destDir!!).exists()) {
                File(destDir!!).mkdirs()
            }
            if (ttsFile!!.exists()) {
                ttsFile!!.delete()
            }
            ttsFile!!.createNewFile()
            ttsFileBufferedOutputStream = BufferedOutputStream(FileOutputStream(ttsFile))
        } catch (e: IOException) {
            e.printStackTrace()
            LogUtils.d("$TAG: 创建文件失败:$destDir$fileName ")
            // A file that cannot be created stops synthesis with an unchecked exception.
            throw RuntimeException(e)
        }
        LogUtils.d("$TAG: 创建文件成功:$destDir$fileName ")
        // Paths are added in start order, which is the order they are merged in.
        pathList.add(destDir + fileName)
    }

    override fun onSpeechStart(s: String?) {
        LogUtils.d("$TAG: 播放开始 $s")
    }

    override fun onSynthesizeDataArrived(
        utteranceId: String?, audioData: ByteArray?, progress: Int, engineType: Int
    ) {
        try {
            // Chunks go to the currently open segment stream. After close() sets it to null, the
            // safe call makes a write do nothing.
            ttsFileBufferedOutputStream?.write(audioData)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onSpeechProgressChanged(s: String?, i: Int) {
    }

    override fun onSpeechFinish(s: String?) {
        LogUtils.d("$TAG: 播放结束 $s")
    }

    override fun onSynthesizeFinish(utteranceId: String?) {
        LogUtils.d("$TAG: 合成结束 $utteranceId")
        if (textList.size != 1) {
            // Share of segments done. With 5 segments, id 2 gives 2*100/4 = 50. The size check
            // above avoids dividing by zero when there is one segment.
            val progress = (utteranceId?.toInt() ?: 0) * 100 / (textList.size - 1)
            progressDialog.setProgress(progress)
        }
        // Flushes and closes this segment's PCM file before a merge can read it.
        close()
        if (utteranceId == (textList.size - 1).toString()) {
            // The merge runs on the callback thread, and UI changes are posted with runOnUiThread.
            val successful = PcmToWav.mergePCMFilesToWAVFile(
                pathList, CACHE_PATH + ToAudio_PATH + wavName
            )
            if (successful) {
                this@TextToVoiceActivity.runOnUiThread {
                    progressDialog.dismiss()
                    ToastUtil.showToast("转换成功")
                    isConverting = false
                    // Playback starts from 0 and the save button appears only after a successful
                    // merge.
                    setVirtualPosition(0)
                    player()
                    visible(save)
                }
            } else {
                this@TextToVoiceActivity.runOnUiThread {
                    progressDialog.dismiss()
                    ToastUtil.showToast("转换失败")
                    isConverting = false
                }
            }
        }
    }

    override fun onError(s: String?, speechError: SpeechError?) {
        // Dismisses the dialog, stops the synthesizer and clears isConverting on the UI thread.
        // The open PCM stream is closed on the callback thread.
        this@TextToVoiceActivity.runOnUiThread {
            progressDialog.dismiss()
            LogUtils.d(
                "$TAG: 合成出错：${speechError?.code}${speechError?.description} "
            )
            if (mSpeechSynthesizer != null) {
                mSpeechSynthesizer!!.stop()
            }
            ToastUtil.showToast("转换失败")
            isConverting = false
        }
        close()
    }

    //关闭文件流
    private fun close() {
        // Flushes and closes the buffered stream, which also closes the FileOutputStream it wraps,
        // then sets the field to null so later calls skip it.
        if (ttsFileBufferedOutputStream != null) {
            try {
                ttsFileBufferedOutputStream!!.flush()
                ttsFileBufferedOutputStream!!.close()
                ttsFileBufferedOutputStream = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (ttsFileOutputStream != null) {
            try {
                ttsFileOutputStream!!.close()
                ttsFileOutputStream = null
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        LogUtils.d("$TAG  关闭文件成功")
    }

    private fun player() {
        // One MediaPlayer is reused; stop and reset put it back to a state where a new data source
        // can be set.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        } else {
            mediaPlayer!!.stop()
            mediaPlayer!!.reset()
        }
        try {
            mediaPlayer!!.setDataSource(CACHE_PATH + ToAudio_PATH + wavName)
            // prepare() blocks until the file is loaded. The seek bar max is then the duration in
            // ms, the same unit as virtualPosition.
            mediaPlayer!!.prepare()
            seekBar.max = mediaPlayer!!.duration
            endTime.text = TimeUtils.millisToHHmmss(mediaPlayer!!.duration)
            mediaPlayer?.setOnCompletionListener {
                // At the end of playback the tag becomes STATUS_PAUSE and the position goes back
                // to 0, so the next tap starts again.
                pause()
                setVirtualPosition(0)
            }
            start()
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToast("播放失败")
        }
    }

    private fun start() {
        playerBtn.setImageResource(R.drawable.ic_text_to_audio_start)
        mediaPlayer!!.start()
        isRun = true
        playerBtn.tag = Status.STATUS_START
        // Removing pending callbacks first keeps only one tick chain running.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, refreshInterval.toLong())
    }

    private fun pause() {
        playerBtn.setImageResource(R.drawable.ic_text_to_audio_stop)
        // Needs mediaPlayer to exist; each caller reaches this only after player() has run.
        mediaPlayer!!.pause()
        isRun = false
        handler.removeCallbacks(runnable)
        playerBtn.tag = Status.STATUS_PAUSE
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen pauses playback only when a player exists.
        if (mediaPlayer != null) {
            pause()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode==ImportDocumentActivity.SUCCESS_BACK_CODE){
            val str = data?.getStringExtra(ImportDocumentActivity.TEXT_KEY)
            // Imported text is appended to the current text; the text watcher still applies the
            // 10000 limit.
            body.setText("${body.text}$str")
            textNum.text = body.text.length.toString()
        }else if (requestCode == TO_TEXT_TEMPLATE&&resultCode==102){//特定返回值
            val stringExtra = data?.getStringExtra("text_key")
            body.setText("${body.text}$stringExtra")
            textNum.text = body.text.length.toString()
        }
    }

    override fun onDestroy() {
        // Both cache folders are deleted on background threads, so onDestroy does not wait for
        // them.
        Thread(Runnable {
            FileUtils.deleteDirectory(CACHE_PATH + ToAudio_PATH)
        }).start()
        Thread(Runnable {
            var fileTt = File(cacheDir.absolutePath + File.separator + "documentCache")
            if (fileTt.exists()) FileUtils.deleteDirectory(fileTt.path)
        }).start()
        // Releases the synthesizer and the player.
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer?.release()
        }
        if (mediaPlayer != null) {
            mediaPlayer?.release()
        }
        super.onDestroy()
    }

    override fun anchorCallback(pair: Pair<String, String>) {
        // first is the speaker id sent to the SDK and second is the name shown in the label.
        speaker = pair.first
        anchor.text = "当前主播:${pair.second}"
    }

}
