/*
 * Plays an audio file, lets the user pick one split point and cuts the file into two pieces with
 * FFmpeg, then records each piece in the local database. The shared clock is virtualPosition, in
 * ms. The main-thread runnable advances it every 100 ms by the playback speed instead of reading
 * it from the player, and sends it to AudioEditView2 through the handler. The seek buttons and
 * cursor drags also write it, and seek the player to match. Confirm pauses playback and runs
 * segment on a worker thread, which cuts at virtualPosition's whole second and then finishes on
 * the UI thread; onDestroy restores the audio mode found at start.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.TimeUtils
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.galvania.tecordtotext.ui.dialog.DoubleDialog
import com.galvania.tecordtotext.ui.dialog.NoSaveDialog
import com.galvania.tecordtotext.ui.fragment.ToolsSelectFileFragment
import com.galvania.tecordtotext.utils.ViewUtil
import com.galvania.tecordtotext.view.AudioEditView2
import java.io.File
import java.io.IOException

/**
 * Implements DoubleDialog.DoubleCallback so the speed dialog reports the chosen rate back through
 * doubleCallback.
 */
class SegmentationActivity : BaseActivity(), DoubleDialog.DoubleCallback {

    /**
     * Used in onScrollThumb to turn the end thumb's pixel position into a right margin.
     */
    private var screenWidth = 0
    /**
     * Created once in initView and reused by the back button, the cancel button and onBackPressed.
     */
    private lateinit var dialog: NoSaveDialog
    private var audioManager: AudioManager? = null
    private var audioMode = AudioManager.MODE_NORMAL // 进入时的音频模式，销毁时还原

    /**
     * Read by playVoice and segment; file is only built from it when it is non-empty.
     */
    private var filePath = ""
    private var file: File? = null

    // region 播放器部分
    private var voicePlayer: MediaPlayer? = null


    companion object {
        const val FilePathKey = "file_path_key"
    }

    /**
     * Set only in the prepared listener, so it stays 0 until the player is ready; while 0, the
     * one-second checks always fail.
     */
    private var voiceDuration = 0

    // 播放器是否运行中
    private var isRun = false

    // 虚拟位置
    private var virtualPosition = 0
        set(value) {
            // Every write, each runnable tick included, refreshes the playTime label, so writes
            // must happen on the main thread.
            field = value
            findViewById<TextView>(R.id.playTime).text = TimeUtils.millisToHHmmss(field)
        }

    /**
     * Scales the per-tick advance: at 1.5 the clock gains 150 ms per 100 ms tick.
     */
    private var speed = 1.0f
    // endregion

    override fun getLayoutId(): Int {
        return R.layout.activity_segmentation
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Saved before any routing change so onDestroy can give it back.
        audioMode = audioManager!!.mode

        // A missing extra throws here, so callers must put FilePathKey.
        filePath = intent.getStringExtra(FilePathKey)!!
        dialog = NoSaveDialog(object : NoSaveDialog.NoSaveCallback {
            override fun notSave() {
                finish()
            }
        })
        dialog.setTitle("您正在分割音频，现在退出编辑吗？")

        findViewById<ImageView>(R.id.barBack).setOnClickListener {
            // Asks before leaving only when the split leaves a whole second on each side: with
            // 5400 ms total, position 1200 gives 1 > 0 and 5 - 1 = 4 > 0, so the dialog shows;
            // position 500 gives 0 and the screen just closes.
            if (virtualPosition / 1000 > 0 && voiceDuration / 1000 - virtualPosition / 1000 > 0) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(dialog, null).commitAllowingStateLoss()
            } else {
                finish()
            }
        }

        if (filePath.isNotEmpty()) {
            file = File(filePath)
            val view = findViewById<TextView>(R.id.fileName)
            view.text = file?.name
        }

        val resources = this.resources
        val dm = resources.displayMetrics
        screenWidth = dm.widthPixels

        val playStop = findViewById<ImageView>(R.id.play)
        // "0" means paused and "1" playing; playVoice and startPlayVoice set "1", stopPlay sets
        // "0", and the click toggles on it.
        playStop.tag = "0"
        playStop.setOnClickListener {
            if ("1" == playStop.tag) {
                stopPlay()
            } else {
                // Resumes from wherever the player paused, without seeking.
                startPlayVoice(false)
            }
        }

        findViewById<ImageView>(R.id.playBack).setOnClickListener {
            // Steps back 10 s, clamped at 0: 7000 becomes 0, 25000 becomes 15000.
            if (virtualPosition - 10000 < 0) {
                virtualPosition = 0
            } else {
                virtualPosition -= 10000
            }
            voicePlayer?.seekTo(virtualPosition)
        }

        findViewById<ImageView>(R.id.playForward).setOnClickListener {
            // The clock and the player are moved together so the ticking position and the audio
            // stay aligned.
            virtualPosition += 10000
            voicePlayer?.seekTo(virtualPosition)
        }

        findViewById<TextView>(R.id.playSpeed).setOnClickListener {
            // The chosen rate comes back through doubleCallback.
            DoubleDialog(this).show(supportFragmentManager, null)
        }
        val outputWay = findViewById<ImageView>(R.id.outputWay)
        outputWay.setOnClickListener {
            if (audioManager != null) {
                // isCall starts true, so the first tap switches to the speaker; the flag flips
                // after each switch.
                if (isCall) {
                    // 切换到扬声器
                    changeToSpeaker()
                    outputWay.setImageResource(R.drawable.ic_play_speaker)
                } else {
                    changeToReceiver()
                    outputWay.setImageResource(R.drawable.ic_play_receiver)
                }
                isCall = !isCall
            }
        }

        findViewById<ImageView>(R.id.cancel).setOnClickListener {
            if (virtualPosition / 1000 > 0 && voiceDuration / 1000 - virtualPosition / 1000 > 0) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(dialog, null).commitAllowingStateLoss()
            } else {
                finish()
            }
        }

        findViewById<ImageView>(R.id.confirm).setOnClickListener {
            // Zero means the cursor never moved; it is checked first so that case gets its own
            // message.
            if (virtualPosition == 0) {
                ToastUtil.showToast("请调整分割位置")
                return@setOnClickListener
            }
            // Same whole-second rule as the back button, so each output piece gets at least one
            // second. With 3000 ms total, 2999 passes (3 - 2 = 1) while 3000 fails (3 - 3 = 0).
            if (virtualPosition / 1000 > 0 && voiceDuration / 1000 - virtualPosition / 1000 > 0) {
                // stopPlay clears isRun, so the runnable stops advancing virtualPosition before
                // segment reads it.
                stopPlay()
                segment()
            } else {
                ToastUtil.showToast("分割后的音频不能小于1秒，请重新调整")
            }
        }

        findViewById<AudioEditView2>(R.id.audioEditView).setOnScrollListener(object : AudioEditView2.OnScrollListener {
            override fun onScrollThumb(info: AudioEditView2.ScrollInfo) {
                Log.d(TAG, info.toString())
                // Kept for startPlayVoice, which seeks here when called with seek set.
                currentStartTime = info.startTime
                findViewById<TextView>(R.id.tv_start_time).text = TimeUtils.millisToHHmmss(info.startTime)
                findViewById<TextView>(R.id.tv_end_time).text = TimeUtils.millisToHHmmss(info.endTime)
                // Centres each time label over its thumb; the right margin is measured from the
                // screen edge, e.g. width 1080, endPx 900 and a 120-wide label give 1080 - 900 -
                // 60 = 120.
                val left = info.startPx.toInt() - findViewById<TextView>(R.id.tv_start_time).width / 2
                val right = screenWidth - info.endPx - findViewById<TextView>(R.id.tv_end_time).width / 2
                ViewUtil.setMargins(findViewById<TextView>(R.id.tv_start_time), left, 0, 0, 0)
                ViewUtil.setMargins(findViewById<TextView>(R.id.tv_end_time), 0, 0, right.toInt(), 0)
                // Once the cursor reaches or passes the end thumb, playback pauses and rewinds to
                // the start thumb.
                if (info.indexPx >= info.endPx) {
                    stopPlay()
                    virtualPosition = info.startTime
                    voicePlayer?.seekTo(info.startTime)
                }
            }

            override fun onScrollCursor(info: AudioEditView2.ScrollInfo) {
                // Cursor drags only move the clock once a player exists.
                voicePlayer?.let {
                    it.seekTo(info.indexTime)
                    virtualPosition = info.indexTime
                }
            }
        })
        // Called after all listeners are wired so the prepared player finds a ready screen.
        playVoice()

    }

    private var currentStartTime = 0

    // region 扬声器部分
    private var isCall = true

    fun changeToSpeaker() {
        audioManager?.let {
            // 关闭听筒
            it.mode = AudioManager.MODE_NORMAL
            // 打开扬声器
            it.isSpeakerphoneOn = true
        }
    }

    // 切换到通话模式
    fun changeToReceiver() {
        audioManager?.let {
            // 关闭扬声器
            it.isSpeakerphoneOn = false
            // Speaker off plus MODE_IN_COMMUNICATION routes playback to the earpiece; onDestroy
            // later restores the saved mode.
            it.mode = AudioManager.MODE_IN_COMMUNICATION
        }
    }
    // endregion

    private fun playVoice() {
        // A reused player is stopped and reset back to the idle state, which setDataSource
        // requires.
        if (voicePlayer == null) {
            voicePlayer = MediaPlayer()
        } else {
            voicePlayer!!.stop()
            voicePlayer!!.reset()
        }
        voicePlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        try {
            voicePlayer!!.setDataSource(filePath)
            // Returns at once; start and the duration only come in the prepared listener set
            // below.
            voicePlayer!!.prepareAsync()
        } catch (e: IOException) {
            // On a load failure the screen closes, and the return skips starting the refresh loop.
            e.printStackTrace()
            ToastUtil.showToast("加载该文件失败")
            finish()
            return
        }
        voicePlayer!!.setOnPreparedListener {
            it.start()
            voiceDuration = it.duration
            findViewById<AudioEditView2>(R.id.audioEditView).setDuration(voiceDuration)
        }
        isRun = true
        findViewById<ImageView>(R.id.play).tag = "1"
        findViewById<ImageView>(R.id.play).setImageResource(R.drawable.ic_play_start)
        // Removing first keeps a single loop pending; repeated calls would otherwise stack loops
        // and advance the clock several times per tick.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, refreshInterval.toLong())
    }

    private fun startPlayVoice(seek: Boolean) {
        voicePlayer?.let {
            it.start()
            if (seek) {
                // Seeks to the start thumb after starting, only when the caller asks.
                it.seekTo(currentStartTime)
            }
        }
        isRun = true
        findViewById<ImageView>(R.id.play).tag = "1"
        findViewById<ImageView>(R.id.play).setImageResource(R.drawable.ic_play_start)
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, refreshInterval.toLong())
    }

    private fun stopVoice() {
        // With isRun false the runnable stops reposting itself on its next run.
        isRun = false
        voicePlayer?.pause()
    }

    private fun stopPlay() {
        stopVoice()
        findViewById<ImageView>(R.id.play).tag = "0"
        findViewById<ImageView>(R.id.play).setImageResource(R.drawable.ic_play_stop)
    }

    private fun release() {
        if (null != voicePlayer) {
            // Nulling it makes later ?. calls skip it and makes playVoice build a new player.
            voicePlayer!!.release()
            voicePlayer = null
        }
    }

    override fun finish() {
        // release leaves voicePlayer null, so the second release in onDestroy does nothing.
        super.finish()
        stopPlay()
        release()
    }

    /**
     * Also reached without finish (e.g. on rotation): the refresh loop stops, the player is
     * released and the audio mode the screen found is given back.
     */
    override fun onDestroy() {
        handler.removeCallbacks(runnable)
        release()
        audioManager?.mode = audioMode
        super.onDestroy()
    }

    /**
     * Builds two output names, cuts both pieces on a background thread, stores the successful ones
     * and returns to the UI thread to finish.
     */
    private fun segment() {
        loadingDialog.setTitleText("正在分割...")
        loadingDialog.show()
        // Suffix keeps the dot; both parts split at the last dot, so "a.b.mp3" gives base "a.b" and
        // suffix ".mp3". A name with no dot is all base and has an empty suffix.
        val suffix = file?.name?.let { if (it.lastIndexOf(".") != -1) it.substring(it.lastIndexOf(".")) else "" }
        // "a.b.mp3" gives "a.b"; a name without a dot is kept whole. With no file, newName is null
        // and the !! below throws.
        val newName = file?.name?.substringBeforeLast(".")
        val rename = getFileName(newName!!)
        // The pieces are "<rename>_1<suffix>" and "<rename>_2<suffix>" in the save folder.
        val filePath1 =
            VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + "${rename}_1${suffix}"
        val filePath2 =
            VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + "${rename}_2${suffix}"
        Thread {

            // Both cuts use seconds truncated from ms, e.g. 12750 becomes 12, so the two pieces
            // share the same split second.
            val result1 = FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(filePath, 0, virtualPosition / 1000, filePath1)
            )
            val result2 = FFmpegCommand.runCmd(
                FFmpegUtils.cutAudio(
                    filePath,
                    virtualPosition / 1000,
                    voiceDuration / 1000,
                    filePath2
                )
            )
            val file1 = File(filePath1)
            val file2 = File(filePath2)
            val fileBean1 = FileBean()
            val fileBean2 = FileBean()
            fileBean1.file_name = file1.name
            fileBean1.file_path = file1.path
            // Size and time are read after runCmd returns; a piece whose cut failed (non-zero
            // result) gets no row.
            fileBean1.file_size = file1.length()
            fileBean1.save_time = file1.lastModified()
            fileBean1.folder_id = 0
            fileBean1.is_folder = false

            fileBean2.file_name = file2.name
            fileBean2.file_path = file2.path
            fileBean2.file_size = file2.length()
            fileBean2.save_time = file2.lastModified()
            fileBean2.folder_id = 0
            fileBean2.is_folder = false
            if (result1 == 0) DaoUtilsStore.getInstance().fileDaoUtils.insert(fileBean1)
            if (result2 == 0) DaoUtilsStore.getInstance().fileDaoUtils.insert(fileBean2)
            // Back on the main thread for the dialog and views; the result code is set only when
            // both commands returned 0.
            runOnUiThread {
                loadingDialog.dismiss()
                if (result1 == 0 && result2 == 0) setResult(ToolsSelectFileFragment.COMPLETE_CODE) else ToastUtil.showToast("分割失败")
                finish()
            }
        }.start()

    }

    /**
     * Adds "(1)" until no database row holds either output name: "song" becomes "song(1)", then
     * "song(1)(1)".
     */
    private fun getFileName(name: String): String {
        val suffix = file?.name?.let { if (it.lastIndexOf(".") != -1) it.substring(it.lastIndexOf(".")) else "" }
        val list1 = DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
            FileBeanDao.Properties.File_name.eq("${name}_1${suffix}")
        )
        val list2 = DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
            FileBeanDao.Properties.File_name.eq("${name}_2${suffix}")
        )
        return if (list1.size > 0 || list2.size > 0) {
            //名称相同
            getFileName("$name(1)")
        } else {
            //不相同，
            name
        }

    }

    override fun onBackPressed() {
        // Same whole-second rule as the back button; otherwise the default back handling runs.
        if (virtualPosition / 1000 > 0 && voiceDuration / 1000 - virtualPosition / 1000 > 0) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(dialog, null).commitAllowingStateLoss()
        } else {
            super.onBackPressed()
        }
    }

    override fun doubleCallback(rate: Float, label: String) {
        // PlaybackParams on MediaPlayer exist from API 23 (M); older devices only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 获取参数
            val params: PlaybackParams = voicePlayer?.playbackParams!!
            // 重新设置播放速度
            params.speed = rate
            voicePlayer?.playbackParams = params
            // Stored so the runnable advances the clock at the same rate the audio plays.
            speed = rate
            findViewById<TextView>(R.id.playSpeed).text = "${label}X"
            // Marks the player as playing and restarts the tick loop.
            startPlayVoice(false)
        } else {
            ToastUtil.showToast("您的设备不支持该功能")
        }

    }

    private val TAG = javaClass.simpleName
    private val refreshInterval = 100 // 屏幕刷新间隔时间
    /**
     * Runs on the main looper; each message's what carries the position in ms, which is passed to
     * updateCursor.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            findViewById<AudioEditView2>(R.id.audioEditView).updateCursor(msg.what)
        }
    }
    /**
     * Each tick adds refreshInterval * speed, e.g. 50 ms at 0.5; the loop ends by not reposting
     * once isRun is false or the player is gone.
     */
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            if (isRun && voicePlayer != null) {
                virtualPosition += (refreshInterval * speed).toInt()
                handler.sendEmptyMessage(virtualPosition)
                handler.postDelayed(this, refreshInterval.toLong())
            }
        }
    }
}
