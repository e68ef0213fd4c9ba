/*
 * Runs a recording screen: one button moves the shared AudioRecorder through start, pause and
 * resume, while a main-thread Handler ticks an elapsed-time counter that is shown on screen.
 * Saving pauses an active recording, asks for a name through SetFileNameDialog, and passes that
 * name to stopRecord, whose success or error callback closes the loading dialog. recordTime is the
 * shared state: only the runnable advances it, and both back paths read it to decide between
 * finishing at once and showing NoSaveDialog.
 */
package com.galvania.tecordtotext.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.TimeUtils
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.ui.dialog.NoSaveDialog
import com.galvania.tecordtotext.ui.dialog.SetFileNameDialog
import com.galvania.tecordtotext.ui.fragment.ToolsSelectFileFragment
import com.galvania.tecordtotext.utils.FileUtils
import com.galvania.tecordtotext.utils.permission.PermissionUtils
import com.galvania.tecordtotext.utils.recorder.AudioRecorder
import com.galvania.tecordtotext.utils.recorder.RecordFileUtil
import kotlinx.android.synthetic.main.activity_record.*
import java.text.SimpleDateFormat
import java.util.Date

class RecordActivity : BaseActivity(), SetFileNameDialog.SetNameCallback,
    AudioRecorder.RecordCallback, NoSaveDialog.NoSaveCallback {

    var audioRecorder: AudioRecorder? = null

    private var recordTime: Long = 0

    /**
     * Nothing is handled in handleMessage; this handler only serves as the main-looper target for
     * posting and removing the timer runnable.
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
        }
    }

    // Advances the record time by 100 and reschedules itself on the next 100 ms uptime boundary
    private val runnable = object : Runnable {
        override fun run() {
            setRecordTime(recordTime + 100)

            val uptimeMillis = SystemClock.uptimeMillis()
            // Aligns each tick to the next 100 ms uptime boundary, e.g. 12345 gives 12345 + 55 =
            // 12400, and an exact 12300 gives 12400; each tick still adds a flat 100 to
            // recordTime.
            val next = uptimeMillis + (100 - uptimeMillis % 100)
            mHandler.postAtTime(this, next)

        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_record
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()
        audioRecorder = AudioRecorder.getInstance()

        gone(save)

        btn.setOnClickListener {
            PermissionUtils.askPermission(
                this,
                "我们将向您申请录音权限以录制音频，是否前往授权？",
                listOf(Manifest.permission.RECORD_AUDIO),
                {
                    // The button cycles on recorder status: NO_READY creates a file named from the
                    // current time and starts, START pauses, PAUSE resumes, and any other status
                    // is ignored.
                    when (audioRecorder?.status) {
                        AudioRecorder.Status.STATUS_NO_READY -> {
                            val recordName = SimpleDateFormat("yyyyMMddhhmmss").format(Date())
                            audioRecorder?.createDefaultAudio(recordName)
                            audioRecorder?.startRecord(null)

                            startTimer()
                            round.start()

                            visible(startBtn)
                            invisible(recordBtn, stopBtn)
                            // Save stays hidden from initView until the first recording begins.
                            visible(save)
                        }
                        AudioRecorder.Status.STATUS_START -> {
                            audioRecorder?.pauseRecord()
                            stopTimer()
                            round.stop()

                            visible(stopBtn)
                            invisible(recordBtn, startBtn)
                        }
                        AudioRecorder.Status.STATUS_PAUSE -> {
                            audioRecorder?.startRecord(null)
                            startTimer()
                            round.start()

                            visible(startBtn)
                            invisible(recordBtn, stopBtn)
                        }
                        else -> {}
                    }

                }
            )


        }
        save.setOnClickListener {
            // An active recording is paused first, so the recorder and timer hold still while the
            // name dialog is open.
            if (audioRecorder?.status == AudioRecorder.Status.STATUS_START) {
                audioRecorder?.pauseRecord()
                stopTimer()
                round.stop()

                visible(stopBtn)
                invisible(recordBtn, startBtn)
            }

            SetFileNameDialog(this, this).show(supportFragmentManager, null)
        }
        barBack.setOnClickListener {
            // recordTime stays 0 until the first tick, so back within the first 100 ms of
            // recording finishes without a prompt.
            if (recordTime > 0) {
                if (audioRecorder?.status == AudioRecorder.Status.STATUS_START) {
                    audioRecorder?.pauseRecord()
                    stopTimer()
                    round.stop()

                    visible(stopBtn)
                    invisible(recordBtn, startBtn)
                }
                NoSaveDialog(this).show(supportFragmentManager, null)
            } else {
                finish()
            }
        }

    }

    fun startTimer() {
        mHandler.removeCallbacks(runnable)
        // Ticks run every 100 ms from start or resume.
        mHandler.postDelayed(runnable, 100)
    }

    fun stopTimer() {
        mHandler.removeCallbacks(runnable)
    }

    private fun setRecordTime(recordTime: Long) {
        this@RecordActivity.recordTime = recordTime
        showTime()
    }

    private fun showTime() {
        time.text = TimeUtils.millisToHHmmss(recordTime)
    }

    /**
     * The loading dialog cannot be cancelled while stopRecord writes the named file; this activity
     * receives the outcome through success or error.
     */
    override fun fileName(name: String) {
        loadingDialog.setCancelable(false)
        loadingDialog.setTitleText("保存中...")
        loadingDialog.show()
        audioRecorder?.stopRecord(name, this)
    }

    override fun error() {
        // runOnUiThread makes sure the dialog and toast are handled on the main thread, whichever
        // thread the recorder calls back on.
        runOnUiThread {
            loadingDialog.dismiss()
            ToastUtil.showToast("保存失败")
        }
    }

    override fun success() {
        runOnUiThread {
            loadingDialog.dismiss()
            ToastUtil.showToast("保存成功")
            // Gives the calling screen the result code that tells it a recording was saved.
            setResult(ToolsSelectFileFragment.COMPLETE_CODE)
            finish()
        }
    }

    override fun onBackPressed() {
        if (recordTime > 0) {
            // Unlike barBack, this path calls pauseRecord without checking the status first.
            audioRecorder?.pauseRecord()
            stopTimer()
            round.stop()

            visible(stopBtn)
            invisible(recordBtn, startBtn)

            NoSaveDialog(this).show(supportFragmentManager, null)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // The timer is stopped so it does not keep ticking on the closed screen. The recorder is
        // cancelled before its PCM directory is deleted, so nothing is still writing there.
        stopTimer()
        audioRecorder?.cancel()
        FileUtils.deleteDirectory(RecordFileUtil.AUDIO_PCM_PATH)
        super.onDestroy()
    }

    override fun notSave() {
        // Finishing leads to onDestroy, which cancels the recorder and deletes the PCM directory.
        finish()
    }

}
