/*
 * Lets the user mark a start and end range on an audio file in an AudioEditView, play it back with
 * seeking, speed and speaker or earpiece output, then cut that range into a new file with FFmpeg
 * and record the file in the database. Playback runs through one MediaPlayer, while a main-looper
 * Handler loop adds refreshInterval times speed milliseconds to virtualPosition every 100 ms and
 * sends it to the view to move the cursor. Dragging the thumbs sets startTime and endTime in
 * milliseconds. A shared untouched-selection test decides what back, cancel and confirm do.
 * Confirm asks for a name, then fileName checks for duplicates and runs the cut on a worker
 * thread. onDestroy stops the loop, releases the player and restores the audio mode.
 */
package com.galvania.tecordtotext.ui.activity

import android.annotation.SuppressLint
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.DensityUtil
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.TimeUtils
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.galvania.tecordtotext.ui.dialog.DoubleDialog
import com.galvania.tecordtotext.ui.dialog.NoSaveDialog
import com.galvania.tecordtotext.ui.dialog.SetFileNameDialog
import com.galvania.tecordtotext.ui.fragment.ToolsSelectFileFragment
import com.galvania.tecordtotext.utils.ViewUtil
import com.galvania.tecordtotext.view.AudioEditView
import kotlinx.android.synthetic.main.activity_tailoring.*
import java.io.File
import java.io.IOException

@Suppress("NAME_SHADOWING")
class TailoringActivity : BaseActivity(), SetFileNameDialog.SetNameCallback,
    DoubleDialog.DoubleCallback {
    /**
     * Set only when filePath is non-empty, yet fileName dereferences it with !!.
     */
    private var file: File? = null
    private var filePath = ""
    private var audioManager: AudioManager? = null
    private var audioMode = AudioManager.MODE_NORMAL // 进入时的音频模式，销毁时还原
    /**
     * Start of the selection in ms, which startPlayVoice seeks to when asked to seek.
     */
    private var currentStartTime = 0
    private var startTime = 0 //时间轴的起始时间
    private var endTime = 0 //时间轴结束时间
    private var dialog: NoSaveDialog? = null
    /**
     * Rate multiplier applied to the estimated position step; it stays 1.0 until doubleCallback
     * changes it.
     */
    private var speed = 1.0f

    override fun getLayoutId(): Int {
        return R.layout.activity_tailoring
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true)
            .init()
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioMode = audioManager!!.mode
        // Starting this screen without the FilePathKey extra throws here.
        filePath = intent.getStringExtra(FilePathKey)!!
        // Shown when the user leaves with a changed selection; its notSave choice closes the
        // screen without cutting.
        dialog = NoSaveDialog(object : NoSaveDialog.NoSaveCallback {
            override fun notSave() {
                finish()
            }
        })
        dialog!!.setTitle("您正在裁剪音频，现在退出编辑吗？")
        barBack.setOnClickListener {
            // The selection counts as untouched when both ends are 0 (no thumb scroll yet) or it
            // spans the whole duration, for example 0 to 60000 on a 60000 ms file, and then the
            // screen closes directly.
            if ((startTime == 0 && endTime == 0
                        || (endTime - startTime == voiceDuration))
            ) finish()
            else {
                supportFragmentManager.beginTransaction()
                    .add(dialog!!, null).commitAllowingStateLoss()
            }
        }

        if (filePath.isNotEmpty()) {
            file = File(filePath)
            fileName.text = file?.name
        }
        val dm = resources.displayMetrics
        screenWidth = dm.widthPixels
        // The tag holds the play state: "0" is paused and "1" is playing.
        play!!.tag = "0"
        //播放暂停按钮
        play!!.setOnClickListener {
            if ("1" == play!!.tag) { //播放的时候
                stopPlay()
            } else { //没播放的时候
                startPlayVoice(false)
            }
        }

        playBack.setOnClickListener {
            // Steps back 10 s, clamped at 0: 4000 goes to 0 and 25000 goes to 15000.
            if (virtualPosition - 10 * 1000 < 0) {
                virtualPosition = 0
            } else {
                virtualPosition -= 10 * 1000
            }
            voicePlayer?.seekTo(virtualPosition)
        }

        playForward.setOnClickListener {
            virtualPosition += 10 * 1000
            voicePlayer?.seekTo(virtualPosition)
        }

        cancel.setOnClickListener {
            if ((startTime == 0 && endTime == 0
                        || (endTime - startTime == voiceDuration))
            ) finish()
            else
                supportFragmentManager.beginTransaction()
                    .add(dialog!!, null).commitAllowingStateLoss()
        }

        confirm.setOnClickListener {
            if ((startTime == 0 && endTime == 0
                        || (endTime - startTime == voiceDuration))
            ) ToastUtil.showToast("请选择裁剪范围")
            else {
                stopPlay()
                SetFileNameDialog(this, this)
                    .show(supportFragmentManager, null)
            }
        }

        playSpeed.setOnClickListener {
            DoubleDialog(this).show(supportFragmentManager, null)
        }

        outputWay.setOnClickListener {
            if (audioManager == null)
                return@setOnClickListener
            // isCall starts true, so the first tap selects the speaker and its icon; each later
            // tap alternates.
            if (isCall) {
                changeToSpeaker()
                outputWay.setImageResource(R.drawable.ic_play_speaker)
            } else {
                changeToReceiver()
                outputWay.setImageResource(R.drawable.ic_play_receiver)
            }
            isCall = !isCall
        }

        audioEditView.setOnScrollListener(object : AudioEditView.OnScrollListener {
            override fun onScrollThumb(info: AudioEditView.ScrollInfo) {
                Log.d(TAG, info.toString())
                // Every thumb drag overwrites the range that the untouched test and the cut use.
                currentStartTime = info.startTime
                startTime = info.startTime
                endTime = info.endTime

                tv_start_time.text = TimeUtils.millisToHHmmss(info.startTime)
                tv_end_time.text = TimeUtils.millisToHHmmss(info.endTime)

                // Centres the start label on its thumb plus 10 dp: a thumb at 200 px, an 80 px
                // label and 10 dp = 30 px give a left margin of 200 - 40 + 30 = 190.
                val startThumbX = info.startPx.toInt()
                val halfStartLabel = tv_start_time.width / 2
                val startMargin =
                    startThumbX - halfStartLabel + DensityUtil.dipTopxAsInt(10f)

                val endThumbX = info.endPx
                val halfEndLabel = tv_end_time.width / 2
                // The end label is placed by its right margin from the screen edge: 1080 - 900 -
                // 40 + 30 = 170 for a thumb at 900 px.
                val endMargin = ((screenWidth - endThumbX - halfEndLabel).toInt()
                        + DensityUtil.dipTopxAsInt(10f))

                ViewUtil.setMargins(
                    tv_start_time,
                    startMargin,
                    0,
                    0,
                    0
                )
                ViewUtil.setMargins(
                    tv_end_time,
                    0,
                    0,
                    endMargin,
                    0
                )
                // When the cursor reaches or passes the end thumb, playback pauses and rewinds to
                // the selection start.
                if (info.indexPx >= info.endPx) { //超出范围时
                    stopPlay()
                    virtualPosition = info.startTime
                    voicePlayer?.seekTo(info.startTime)
                }
            }

            override fun onScrollCursor(info: AudioEditView.ScrollInfo) {
                // Dragging the cursor seeks only while a player exists.
                voicePlayer?.let {
                    it.seekTo(info.indexTime)
                    virtualPosition = info.indexTime
                }
            }
        })

        // Playback begins on its own as soon as the file is prepared.
        playVoice(filePath)
    }

    fun changeToSpeaker() {
        if (audioManager == null) return

        // Speaker output returns to normal mode and then turns the speakerphone on; the earpiece
        // path does the opposite, in reverse order.
        audioManager!!.mode = AudioManager.MODE_NORMAL
        audioManager!!.isSpeakerphoneOn = true
    }

    fun changeToReceiver() {
        if (audioManager == null) return
        audioManager!!.isSpeakerphoneOn = false
        audioManager!!.mode = AudioManager.MODE_IN_CALL
    }

    /**
     * 播放录音的方法
     */
    private fun playVoice(voicePath: String) {
        // A reused player is stopped and reset back to idle, because setDataSource is allowed only
        // in that state.
        if (voicePlayer == null) {
            voicePlayer = MediaPlayer()
        } else {
            voicePlayer!!.stop()
            voicePlayer!!.reset()
        }
        voicePlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        try {
            voicePlayer!!.setDataSource(voicePath)
            voicePlayer!!.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
            ToastUtil.showToast("加载该文件失败")
            finish()
            return
        }
        // The duration is known only after preparation; until then voiceDuration stays 0 and the
        // view has no length.
        voicePlayer!!.setOnPreparedListener { mp ->
            mp.start()
            voiceDuration = mp.duration
            audioEditView.setDuration(voiceDuration)
        }
        isRun = true
        play!!.tag = "1"
        play!!.setImageResource(R.drawable.ic_play_start)
        // Removing pending callbacks first keeps repeated calls from running two refresh loops at
        // once.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, refreshInterval.toLong())
    }

    private fun startPlayVoice(seekTo: Boolean) {
        voicePlayer?.let {
            it.start()
            if (seekTo) {
                it.seekTo(currentStartTime)
            }
        }
        isRun = true
        play!!.tag = "1"
        play!!.setImageResource(R.drawable.ic_play_start)
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, refreshInterval.toLong())
    }

    /**
     * 停止播放
     */
    private fun stopVoice() {
        // Clearing isRun ends the refresh chain at its next tick.
        isRun = false
        if (voicePlayer != null) {
            voicePlayer!!.pause()
        }
    }

    private fun stopPlay() {
        stopVoice()
        play!!.tag = "0"
        play!!.setImageResource(R.drawable.ic_play_stop)
    }

    private fun release() {
        if (voicePlayer != null) {
            voicePlayer!!.release()
            voicePlayer = null
        }
    }

    /**
     * super.finish comes first; the play view is still attached, so stopPlay can update it before
     * the player is released.
     */
    override fun finish() {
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
     * Called by SetFileNameDialog with the typed name.
     */
    override fun fileName(name: String) {
        loadingDialog.setTitleText("裁剪中...")
        loadingDialog.show()
        // Keeps the source extension, including the dot (empty if the name has none); the
        // duplicate check looks up that name.
        val suffix = file!!.name.let { if (it.lastIndexOf(".") != -1) it.substring(it.lastIndexOf(".")) else "" }
        // Looks up an existing record whose file name exactly matches the new name with its
        // extension.
        val result = DaoUtilsStore.getInstance().fileDaoUtils
            .queryByQueryBuilder(
                FileBeanDao.Properties.File_name.eq("$name$suffix")
            )
        // A free name is cut now; a taken one retries with "(1)" appended, so "a" becomes "a(1)"
        // and then "a(1)(1)".
        if (result.size <= 0) {
            val chooseFile =
                VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + name + suffix
            Thread {

                // Integer division truncates to whole seconds: 12500 to 47900 ms cuts from 12 to
                // 47 s.
                FFmpegCommand.runCmd(
                    FFmpegUtils.cutAudio(filePath, startTime / 1000, endTime / 1000, chooseFile),
                    object : IFFmpegCallBack {
                        override fun onStart() {}
                        override fun onProgress(progress: Int, pts: Long) {}
                        // This may run off the main thread, so the record is inserted here and the
                        // UI work goes through runOnUiThread.
                        override fun onComplete() {
                            val newFile = File(chooseFile)
                            val bean = FileBean()
                            bean.file_name = newFile.name
                            bean.file_size = newFile.length()
                            bean.file_path = newFile.path
                            bean.is_folder = false
                            bean.folder_id = 0
                            bean.save_time = newFile.lastModified()
                            DaoUtilsStore.getInstance().fileDaoUtils.insert(bean)
                            runOnUiThread {
                                ToastUtil.showToast("裁剪成功")
                                loadingDialog.dismiss()
                                // COMPLETE_CODE tells the caller that a new file was saved.
                                setResult(ToolsSelectFileFragment.COMPLETE_CODE)
                                finish()
                            }

                        }

                        // On failure the screen stays open so the user can pick again.
                        override fun onError(errorCode: Int, errorMsg: String) {
                            runOnUiThread {
                                ToastUtil.showToast("裁剪失败")
                                loadingDialog.dismiss()
                            }
                        }
                        override fun onCancel() {}
                    })
            }.start()
        } else {
            fileName("$name(1)")
        }
    }

    override fun onBackPressed() {
        if ((startTime == 0 && endTime == 0
                    || (endTime - startTime == voiceDuration))
        )
            super.onBackPressed()
        else {
            supportFragmentManager.beginTransaction()
                .add(dialog!!, null).commitAllowingStateLoss()
        }
    }

    /**
     * Estimated play position in ms, counted by the refresh loop rather than read from the player;
     * each assignment refreshes the playTime label.
     */
    private var virtualPosition = 0
        private set(value) {
            field = value
            playTime.text = TimeUtils.millisToHHmmss(virtualPosition)
            LogUtils.e("-------------$value")
        }
    private val refreshInterval = 100
    private var isRun = false
    private var voicePlayer: MediaPlayer? = null
    private var voiceDuration = 0 //录音文件时长
    private var screenWidth = 0 //屏幕宽度

    /**
     * The position in ms arrives as msg.what and moves the cursor.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            audioEditView.updateCursor(msg.what)
        }
    }
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            // The loop reschedules itself only while playing and while a player exists; once
            // either is false, the chain ends.
            if (isRun && voicePlayer != null) {
                // At speed 1.5, each 100 ms tick adds 150 ms.
                virtualPosition += (refreshInterval * speed).toInt()
                handler.sendEmptyMessage(virtualPosition)
                handler.postDelayed(this, refreshInterval.toLong())
            }
        }
    }

    override fun doubleCallback(speed: Float, speedString: String) {
        // playbackParams needs API 23, so older devices only get a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val myPlayParams = voicePlayer!!.playbackParams
            myPlayParams.setSpeed(speed)
            voicePlayer?.playbackParams = myPlayParams
            this.speed = speed
            playSpeed.text = "${speedString}X"
            // Resumes playback and restarts the refresh loop at the new rate.
            startPlayVoice(false)
        } else {
            ToastUtil.showToast("您的设备不支持该功能")
        }
    }

    private var currVolume = 100
    private var isCall = true

    companion object {
        const val FilePathKey = "file_path_key"
    }

    private val TAG: String = this::class.java.simpleName
}
