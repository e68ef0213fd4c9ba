/*
 * The record button steps the shared recorder through its states, and each pause queues the
 * finished piece's PCM path with its begin and end times. recognizeNext hands queued pieces to the
 * recogniser one at a time; onEvent gathers each piece's final text into textLists and, on
 * asr.exit, starts the next. Saving pauses, then waits through saveName until the queue is empty.
 * It then calls stopRecord, whose success callback writes textLists into the saved row.
 */
package com.galvania.tecordtotext.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.TimeUtils
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.bean.TextBean
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.galvania.tecordtotext.ui.dialog.NoSaveDialog
import com.galvania.tecordtotext.ui.dialog.SelectLanguageDialog
import com.galvania.tecordtotext.ui.dialog.SetFileNameDialog
import com.galvania.tecordtotext.utils.FileUtils
import com.galvania.tecordtotext.utils.permission.PermissionUtils
import com.galvania.tecordtotext.utils.recorder.AudioRecorder
import com.galvania.tecordtotext.utils.recorder.RecordFileUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_to_text.*
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Records with the shared AudioRecorder and turns each recorded piece into text: when recording
 * pauses, the piece's PCM goes to the speech recogniser as its "infile", so the microphone has
 * one reader only. Saving writes the WAV and stores the timed text as the file's data_text.
 */
class ToTextActivity : BaseActivity(), SetFileNameDialog.SetNameCallback,
    AudioRecorder.RecordCallback, NoSaveDialog.NoSaveCallback, EventListener {

    companion object {
        const val SAVE_CODE = 1457
    }

    var audioRecorder: AudioRecorder? = null

    var asr: EventManager? = null

    /**
     * Milliseconds shown on the timer, advanced by 100 at each tick. A value above zero also makes
     * back ask before leaving.
     */
    private var recordTime: Long = 0

    /** Recognition model; 15372 (Mandarin) is SelectLanguageDialog's default. */
    private var pid = 15372

    /**
     * Timestamp name of the current recording, set when it starts. It is passed to
     * createDefaultAudio and used to find each piece's PCM path.
     */
    private var recordName = ""

    /** Pieces started so far; AudioRecorder names piece i after recordName and i. */
    private var pieceCount = 0

    /** Milliseconds of audio in the pieces already queued, i.e. where the next piece begins. */
    private var audioTime: Long = 0

    /** Pieces waiting for the recogniser, each with its begin and end time in the recording. */
    private val pending = ArrayDeque<Triple<String, Long, Long>>()
    /**
     * The piece being recognised. While it is non-null no other piece is started, and asr.exit
     * clears it.
     */
    private var current: Triple<String, Long, Long>? = null
    private val result = StringBuffer()
    /**
     * One entry per piece that gave text, in queue order. Pieces with errors or no text add none.
     */
    private val textLists = mutableListOf<TextBean.TextList>()

    /** Set once a name is chosen; the WAV is saved when the recogniser has read every piece. */
    private var saveName: String? = null

    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
        }
    }

    private val runnable = object : Runnable {
        override fun run() {
            setRecordTime(recordTime + 100)
            val uptimeMillis = SystemClock.uptimeMillis()
            // Each tick adds 100 ms, whatever the real gap was, and books the next tick at the
            // next whole 100 ms of uptime. At uptime 12345, 12345 % 100 is 45, so the next run is
            // at 12400.
            val next = uptimeMillis + (100 - uptimeMillis % 100)
            mHandler.postAtTime(this, next)
        }
    }

    private val tipDialog: Dialog by lazy {
        Dialog(this).apply {
            setContentView(R.layout.dialog_not_voice)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_to_text
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()
        audioRecorder = AudioRecorder.getInstance()
        // The listener is registered here, before any asr.start, so every event of every piece
        // reaches onEvent.
        asr = EventManagerFactory.create(this, "asr")
        asr?.registerListener(this)

        gone(save)

        language.setOnClickListener {
            SelectLanguageDialog(this, pid, object : SelectLanguageDialog.ClickCallback {
                override fun click(pid: Int) {
                    // 0 is the dialog's cancel.
                    if (pid != 0) setLanguage(pid)
                }
            }).show()
        }

        btn.setOnClickListener {
            PermissionUtils.askPermission(
                this,
                "我们将向您申请录音权限以录制音频，是否前往授权？",
                listOf(Manifest.permission.RECORD_AUDIO),
                {
                    // The recorder's status picks the action: not ready starts a new recording,
                    // started pauses, and paused resumes with a new piece. Any other status does
                    // nothing.
                    when (audioRecorder?.status) {
                        AudioRecorder.Status.STATUS_NO_READY -> {
                            recordName = SimpleDateFormat("yyyyMMddhhmmss").format(Date())
                            // This has to come before startPiece, which returns at once while the
                            // status is still STATUS_NO_READY. The counters are reset so the new
                            // recording's piece indexes and times start at 0.
                            audioRecorder?.createDefaultAudio(recordName)
                            pieceCount = 0
                            audioTime = 0
                            startPiece()
                            visible(save)
                        }
                        AudioRecorder.Status.STATUS_START -> pause()
                        AudioRecorder.Status.STATUS_PAUSE -> startPiece()
                        else -> {}
                    }
                }
            )
        }
        save.setOnClickListener {
            // Pausing first queues the piece being recorded, so its text is already in the queue
            // before a name is asked for.
            pause()
            SetFileNameDialog(this, this).show(supportFragmentManager, null)
        }
        barBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun setLanguage(pid: Int) {
        this.pid = pid
        // Maps the chosen pid to its label and analytics event. Any pid not listed here, including
        // the default 15372, is shown as 普通话.
        val (name, event) = when (pid) {
            17372 -> "英语" to BaseConstant.transcribe_choose_english
            16372 -> "粤语" to BaseConstant.transcribe_choose_cantonese
            1837 -> "四川话" to BaseConstant.transcribe_choose_sichuandialect
            19362 -> "普通话(远场)" to BaseConstant.transcribe_choose_mandarin2
            else -> "普通话" to BaseConstant.transcribe_choose_mandarin
        }
        MobclickAgent.onEvent(this, event)
        language.text = name
    }

    private fun startPiece() {
        if (audioRecorder?.status == AudioRecorder.Status.STATUS_NO_READY) return
        MobclickAgent.onEvent(this, BaseConstant.transcribe_soundrecording)
        audioRecorder?.startRecord(null)
        // Counted after starting, so pause finds this piece at index pieceCount - 1; the first
        // piece is index 0.
        pieceCount++
        startTimer()
        round.start()

        visible(startBtn)
        invisible(recordBtn, stopBtn)
    }

    /** Pauses a running recording and queues the piece just written for recognition. */
    private fun pause() {
        // Only a running recording is paused, so calling this again while paused queues no piece
        // twice.
        if (audioRecorder?.status != AudioRecorder.Status.STATUS_START) return
        MobclickAgent.onEvent(this, BaseConstant.transcribe_soundrecording_pause)
        audioRecorder?.pauseRecord()
        stopTimer()
        round.stop()

        visible(stopBtn)
        invisible(recordBtn, startBtn)

        val piece = RecordFileUtil.getPcmFileAbsolutePath(recordName, pieceCount - 1)
        // 16 kHz mono 16-bit: 32 bytes a millisecond.
        val end = audioTime + File(piece).length() / 32
        pending.add(Triple(piece, audioTime, end))
        audioTime = end
        recognizeNext()
    }

    private fun recognizeNext() {
        if (current != null) return
        val next = pending.removeFirstOrNull()
        // An empty queue means every piece has been read. If a name was chosen, stopRecord now
        // writes the WAV and answers through success or error.
        if (next == null) {
            saveName?.let { audioRecorder?.stopRecord(it, this) }
            return
        }
        current = next
        result.setLength(0)
        val params = HashMap<String, Any>()
        params["appid"] = VoiceConstants.APP_ID
        params["key"] = VoiceConstants.API_KEY
        params["secret"] = VoiceConstants.SECRET_KEY
        params["vad"] = "touch"
        params["pid"] = pid
        params["infile"] = next.first
        asr?.send("asr.start", JSONObject(params).toString(), null, 0, 0)
    }

    override fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int) {
        when (name) {
            "asr.partial" -> {
                // Only events whose params contain the quoted word final_result are added, so
                // interim text never enters result.
                if (params != null && params.contains("\"final_result\"")) {
                    result.append(JSONObject(params).getString("best_result"))
                }
            }
            "asr.finish" -> {
                val piece = current ?: return
                val errorCode = if (params.isNullOrEmpty()) 0 else JSONObject(params).optInt("error")
                if (errorCode == 0) {
                    if (result.isNotEmpty()) {
                        textLists.add(TextBean.TextList(piece.second, piece.third, result.toString()))
                        // The page shows every piece's text so far, joined by blank lines, then
                        // scrolls to the end once laid out.
                        content.text = textLists.joinToString("\n\n") { it.res }
                        scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
                    }
                } else {
                    // The piece gives no text, but the queue still moves on at asr.exit.
                    showTip(errorCode)
                }
            }
            "asr.exit" -> {
                // The only place the queue advances: the next piece, or the pending save, starts
                // only after the recogniser exits.
                current = null
                recognizeNext()
            }
        }
    }

    /** The recogniser's error codes, worded as in VoiceTranslationActivity. */
    private fun showTip(errorCode: Int) {
        // Codes 1 to 9 have their own wording; any other code shows 其它错误.
        val tipText = when (errorCode) {
            1 -> "网络超时"
            2 -> "网络连接失败"
            3 -> "音频错误"
            4 -> "协议错误"
            5 -> "客户端调用错误"
            6 -> "超时"
            7 -> "没有识别结果"
            8 -> "引擎忙"
            9 -> "缺少权限"
            else -> "其它错误"
        }
        tipDialog.findViewById<TextView>(R.id.tipFail).text = tipText
        tipDialog.show()
        // Closes the tip after 2 seconds if it is still showing. An exception from dismiss is
        // printed, not thrown.
        BaseConstant.mainHandler.postDelayed({
            if (tipDialog.isShowing) {
                try {
                    tipDialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 2000)
    }

    fun startTimer() {
        mHandler.removeCallbacks(runnable)
        mHandler.postDelayed(runnable, 100)
    }

    fun stopTimer() {
        mHandler.removeCallbacks(runnable)
    }

    private fun setRecordTime(recordTime: Long) {
        this@ToTextActivity.recordTime = recordTime
        time.text = TimeUtils.millisToHHmmss(recordTime)
    }

    override fun fileName(name: String) {
        loadingDialog.setCancelable(false)
        loadingDialog.setTitleText("保存中...")
        loadingDialog.show()
        saveName = name
        // Saving deletes the pieces, so it waits until the recogniser has read the last one.
        recognizeNext()
    }

    /**
     * Clearing saveName keeps a later empty queue from calling stopRecord again.
     */
    override fun error() {
        runOnUiThread {
            saveName = null
            loadingDialog.dismiss()
            ToastUtil.showToast("保存失败")
        }
    }

    /** Called on the recorder's worker thread: the row exists now and gets the transcript. */
    override fun success() {
        // The saved row is found by its file name, the chosen name plus .wav, and only the first
        // match gets the text.
        val rows = DaoUtilsStore.getInstance().fileDaoUtils
            .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq("$saveName.wav"))
        // With no text or no row nothing is written, but the save is still reported as done.
        if (textLists.isNotEmpty() && rows.isNotEmpty()) {
            val textBean = TextBean()
            // Each piece's text is followed by a blank line, so pieces A and B give A, a blank
            // line, B, a blank line.
            textBean.text = textLists.joinToString("") { it.res + "\n\n" }
            textBean.textLists = textLists
            rows[0].data_text = GsonUtils.toJson(textBean)
            DaoUtilsStore.getInstance().fileDaoUtils.update(rows[0])
        }
        runOnUiThread {
            loadingDialog.dismiss()
            ToastUtil.showToast("保存成功")
            setResult(SAVE_CODE)
            finish()
        }
    }

    override fun onBackPressed() {
        // Once any piece was started or time was shown, back pauses and asks whether to discard;
        // otherwise it leaves at once.
        if (recordTime > 0 || pieceCount > 0) {
            pause()
            NoSaveDialog(this).show(supportFragmentManager, null)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        stopTimer()
        round.stop()
        asr?.send("asr.cancel", null, null, 0, 0)
        asr?.unregisterListener(this)
        audioRecorder?.cancel()
        FileUtils.deleteDirectory(RecordFileUtil.AUDIO_PCM_PATH)
        super.onDestroy()
    }

    override fun notSave() {
        finish()
    }
}
