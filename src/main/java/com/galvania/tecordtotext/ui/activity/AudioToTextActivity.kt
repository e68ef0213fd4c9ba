/*
 * Plays one recorded audio file and shows its transcript, colouring whichever segment the playback
 * clock falls in, and offers transcription, translation, copy, rename and sharing for that file.
 * initView loads the FileBean row whose id came in the intent, prepares a MediaPlayer and wires
 * the listeners, and onResume then picks the panel to show from whether data_text exists and
 * whether the user is a member. The clock is virtualPosition: a runnable on the main handler
 * advances it every refreshInterval ms, scaled by speed, and the seek and skip controls push it
 * into mediaPlayer. Transcription progress arrives as EventBus events on the main thread; they
 * retitle the TransferDialog, and on completion fileBean and textBean are reloaded from the
 * database. The activity registers with EventBus in initView and unregisters in onDestroy, where
 * it also releases the player and stops the tick loop.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.TimeUtils
import com.elmemex.base.util.ToastUtil
import com.umeng.analytics.MobclickAgent
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.bean.TextBean
import com.galvania.tecordtotext.bean.event.Complete
import com.galvania.tecordtotext.bean.event.PutBos
import com.galvania.tecordtotext.bean.event.Transfer
import com.galvania.tecordtotext.bean.event.TransferFailure
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.https.BaiduApi
import com.galvania.tecordtotext.https.HttpHelper
import com.galvania.tecordtotext.ui.dialog.CopyDialog
import com.galvania.tecordtotext.ui.dialog.DoubleDialog
import com.galvania.tecordtotext.ui.dialog.ReNameDialog
import com.galvania.tecordtotext.ui.dialog.ShareDialog
import com.galvania.tecordtotext.ui.dialog.TransferDialog
import com.galvania.tecordtotext.ui.dialog.TransferSelectDialog
import com.galvania.tecordtotext.ui.dialog.TranslationDialog
import com.galvania.tecordtotext.utils.OtherUtils
import com.galvania.tecordtotext.utils.ShareUtils
import kotlinx.android.synthetic.main.activity_audio_to_text.*

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 音频转文字
 */
class AudioToTextActivity : BaseActivity(), DoubleDialog.DoubleCallback, TransferSelectDialog.TransferSelectCallback,
    ShareDialog.ShareDialogCallback {

    /**
     * File_ID is the intent extra key carrying the database id of the file to open. BACK_CODE is
     * the result code set when the screen is left by the back arrow or the back button.
     */
    companion object {
        const val File_ID = "file_id"
        const val BACK_CODE = 1492
    }

    /**
     * Kept in playerBtn.tag to choose what a tap does. It is STATUS_NO_READY until initPlayer
     * succeeds, then STATUS_START while playing and STATUS_PAUSE while paused.
     */
    enum class Status {
        STATUS_NO_READY, STATUS_START, STATUS_PAUSE
    }

    /**
     * True between start() and pause(). The runnable stops rescheduling itself once it sees false.
     */
    private var isRun: Boolean = false
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Playback clock in milliseconds, shown in the time labels and used to pick the highlighted
     * segment. It is advanced by the runnable and never read back from mediaPlayer.
     */
    private var virtualPosition = 0
    /**
     * Length in milliseconds of one clock tick. Each tick is also scheduled on a 100 ms grid of
     * uptime.
     */
    private val refreshInterval = 100
    /**
     * Latest seek bar progress, applied to mediaPlayer when the finger lifts.
     */
    private var seekProgress = 0
    /**
     * True only while the user is dragging the seek bar.
     */
    private var isSlide: Boolean = false
    private var audioManager: AudioManager? = null
    private var textBean: TextBean = TextBean()
    /**
     * Stays -1 until initView reads the extra, which defaults to 0 when it is absent.
     */
    private var fileId: Long = -1
    private var transferSelectDialog: TransferSelectDialog? = null
    private var transferDialog: TransferDialog? = null
    var fileBean: FileBean = FileBean()
    /**
     * When true, the next tap on outputWay switches to the speaker; when false, it switches to the
     * earpiece. The flag flips after each tap.
     */
    private var isCall: Boolean = true
    /**
     * Playback rate chosen in DoubleDialog. It also scales each clock step, so the shown time
     * keeps pace with the faster or slower audio.
     */
    private var speed: Float = 1.0f
    /**
     * Runs on the main looper. A message carries a position in msg.what and copies it into
     * seekBar. The same handler also schedules runnable.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            seekBar.progress = msg.what
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_to_text
    }

    override fun initView() {
        mImmersionBar
            .statusBarColor(android.R.color.transparent)
            .statusBarDarkFont(true)
            .init()

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Must be paired with the unregister in onDestroy. Events go to the @Subscribe methods
        // further down.
        EventBus.getDefault().register(this)
        transferSelectDialog = TransferSelectDialog(this)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekProgress = progress
                // Progress also changes when code sets it, from setVirtualPosition or the handler.
                // Only changes made during a user drag move the clock.
                if (isSlide) {
                    setVirtualPosition(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isSlide = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                isSlide = false
                // Moves the real player. setVirtualPosition, used by the clock and completion
                // paths, only changes the displayed clock, not mediaPlayer.
                mediaPlayer?.seekTo(seekProgress)
            }

        })
        // Until initPlayer finishes, a tap on playerBtn only shows the initialising toast.
        playerBtn.tag = Status.STATUS_NO_READY
        gone(play)
        // The counter ignores line breaks. For example, "ab\ncd" shows 4字.
        text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val plainText = s?.toString()?.replace("\n", "")
                textCount.text = "${plainText?.length}字"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // A missing extra gives 0, which is then looked up like any other id.
        fileId = intent.getLongExtra(File_ID, 0L)
        // Marks the file as opened now and saves that at once. If queryById returns no row, the
        // assignment throws.
        fileBean = DaoUtilsStore.getInstance().fileDaoUtils.queryById(fileId)
        fileBean.lately = System.currentTimeMillis()
        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
        barTitle.text = fileBean.file_name
        // The dialog title is the file name without its extension; a name with no "." is taken
        // whole.
        transferDialog = TransferDialog(
            fileBean.file_name.substringBeforeLast(".")
        )
        if (OtherUtils.isVip()) {
            gone(vip_icon)
        }
        // initPlayer may call finish() and return early, but initClickListener still runs
        // afterwards.
        initPlayer()
        initClickListener()
    }

    override fun onResume() {
        super.onResume()
        // A null data_text means the file has no transcript yet. The text actions stay disabled,
        // and the panel shown depends on membership.
        if (fileBean.data_text == null) {
            translation_icon.setImageResource(R.drawable.ic_to_translation)
            copy_icon.setImageResource(R.drawable.ic_to_copy)
            translation.isEnabled = false
            copy.isEnabled = false
            if (OtherUtils.isVip()) {
                visible(transferRootView)
                gone(textRootView, vipRootView)
                // A stored task_id means transcription was already requested. The task is queried
                // again and the progress tip replaces the start button.
                if (fileBean.task_id != null) {
                    HttpHelper.queryAudioToTextTask(fileBean.task_id)
                    visible(transferTip)
                    gone(transferBtn)
                } else {
                    visible(transferBtn)
                    gone(transferTip)
                }
            } else {
                // 引导用户开通会员
                visible(vipRootView)
                gone(textRootView, transferRootView)
            }

        } else {
            visible(textRootView)
            gone(vipRootView)
            // The stored JSON becomes textBean. Its textLists segments drive the highlighting in
            // showText.
            textBean = GsonUtils.parseObject(fileBean.data_text, TextBean::class.java)
            text.text = textBean.text
        }
    }

    //初始化点击事件
    private fun initClickListener() {
        // Behaves the same as onBackPressed.
        barBack.setOnClickListener {
            setResult(BACK_CODE)
            finish()
        }
        playerBtn.setOnClickListener {
            // The action comes from the tag that start, pause and initPlayer keep up to date.
            when (it.tag) {
                Status.STATUS_START -> {
                    pause()
                }
                Status.STATUS_PAUSE -> {
                    start()
                }
                else -> {
                    ToastUtil.showToast("正在初始化")
                }
            }
        }
        barTitle.setOnClickListener {
            MobclickAgent.onEvent(this, "10301_play_editname")
            // The callback receives the edited bean; the file on disk is moved to match its new
            // name.
            ReNameDialog(fileBean, object : ReNameDialog.ReNameCallback {
                override fun fileName(bean: FileBean) {
                    // Moves the file under its new name and saves the row, as the file lists do.
                    val newFile = File(VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + bean.file_name)
                    if (File(bean.file_path).renameTo(newFile)) {
                        bean.file_path = newFile.path
                        DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
                        barTitle.text = bean.file_name
                        ToastUtil.showToast("修改成功")
                    } else {
                        // When the move fails, the bean's name is put back to the title still
                        // shown, so the in-memory row matches the file on disk again.
                        bean.file_name = barTitle.text.toString()
                        ToastUtil.showToast("修改失败")
                    }
                }
            }).show(supportFragmentManager, null)
        }
        ll_vip_view.setOnClickListener { startActivity(Intent(this, VipActivity::class.java)) }
        // Hides or shows the animation, clock and bottom controls together, and swaps the icon to
        // match.
        fullScreen.setOnClickListener {
            if (bottomView.visibility == View.GONE) {
                visible(round, time, bottomView)
                fullScreen.setImageResource(R.drawable.ic_full_screen)
            } else {
                gone(round, time, bottomView)
                fullScreen.setImageResource(R.drawable.ic_full_screen_n)
            }
        }

        transferBtn.setOnClickListener {
            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            supportFragmentManager.beginTransaction().add(transferSelectDialog!!, null)
                .commitAllowingStateLoss()
        }

        outputWay.setOnClickListener {
            // Nothing happens if the audio service could not be obtained.
            if (audioManager != null) {
                if (isCall) {
                    changeToSpeaker()
                    outputWay.setImageResource(R.drawable.ic_play_speaker)

                } else {
                    changeToReceiver()
                    outputWay.setImageResource(R.drawable.ic_play_receiver)
                }
                isCall = !isCall
            }

        }

        playSpeed.setOnClickListener {
            // The chosen rate comes back through doubleCallback.
            DoubleDialog(this).show(supportFragmentManager, null)
        }

        playBack.setOnClickListener {
            // Moves back 10 s, clamped at 0. For example, 7000 becomes 0 and 25000 becomes 15000;
            // the player is then seeked to the clamped clock.
            if (virtualPosition - 10 * 1000 < 0) {
                setVirtualPosition(0)
            } else {
                setVirtualPosition(virtualPosition - 10 * 1000)
            }
            mediaPlayer?.seekTo(virtualPosition)
        }
        playForward.setOnClickListener {
            // Adds 10 s to the clock and seeks the player to the new value.
            setVirtualPosition(virtualPosition + 10 * 1000)
            mediaPlayer?.seekTo(virtualPosition)
        }
        tailoring.setOnClickListener {
            MobclickAgent.onEvent(this, "10307_play_tailoring")
            // The trimming screen receives only the file path.
            val intent = Intent(this, TailoringActivity::class.java)
            intent.putExtra(TailoringActivity.FilePathKey, fileBean.file_path)
            startActivity(intent)
        }
        copy.setOnClickListener {
            // Non-members are sent to the purchase screen. An empty stored string or an empty
            // transcript text shows a toast and copies nothing.
            MobclickAgent.onEvent(this, "10309_play_copy")
            if (!OtherUtils.isVip()) {
                MobclickAgent.onEvent(this, "10308_play_translate_copy_goto_purchase")
                startActivity(Intent(this, VipActivity::class.java))
                return@setOnClickListener
            }
            if (fileBean.data_text == "") {
                ToastUtil.showCenterToast("内容为空，无法复制")
                return@setOnClickListener
            }
            // Parses the stored JSON again so the check uses the transcript text itself.
            if (GsonUtils.parseObject(
                    fileBean.data_text,
                    TextBean::class.java
                ).text == ""
            ) {
                ToastUtil.showCenterToast("内容为空，无法复制")
                return@setOnClickListener
            }
            // With no translation panel shown, the text is copied straight away. Otherwise the
            // CopyDialog asks which panel: 0 the transcript, 1 the translation, 2 both.
            if (translationRootView.visibility == View.GONE) {
                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText("text", text.text.toString()))
                if (cmb.hasPrimaryClip()) {
                    cmb.primaryClip?.getItemAt(0)?.text
                }
                ToastUtil.showToast("复制成功")
            } else {
                supportFragmentManager.beginTransaction().add(
                    CopyDialog(object : CopyDialog.CopyCallback {
                        override fun copyItem(position: Int) {
                            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            // Position 0 copies the transcript, 1 the translation, and any other
                            // value both, joined by a blank line.
                            val copied = when (position) {
                                0 -> text.text.toString()
                                1 -> translationText.text.toString()
                                else -> text.text.toString() + "\n\n" + translationText.text.toString()
                            }
                            cmb.setPrimaryClip(ClipData.newPlainText("text", copied))
                            ToastUtil.showToast("复制成功")
                        }
                    }),
                    null
                ).commitAllowingStateLoss()
            }
        }
        close2.setOnClickListener {
            gone(translationRootView)
        }
        translation.setOnClickListener {
            MobclickAgent.onEvent(this, "10302_play_translate")
            // Both null and empty data_text stop here before the dialog opens.
            if (fileBean.data_text == null || fileBean.data_text.isEmpty()) {
                ToastUtil.showCenterToast("未找到文字")
                return@setOnClickListener
            }
            supportFragmentManager.beginTransaction()
                .add(TranslationDialog(object : TranslationDialog.TranslationCallback {
                    override fun translation(type: Int) {
                        // Translation is for members (0 to Chinese, 1 to English).
                        if (!OtherUtils.isVip()) {
                            MobclickAgent.onEvent(this@AudioToTextActivity, if (type == 0) "10303_play_translate_chinese_goto_purchase" else "10304_play_translate_english_goto_purchase")
                            startActivity(Intent(this@AudioToTextActivity, VipActivity::class.java))
                            return
                        }
                        MobclickAgent.onEvent(this@AudioToTextActivity, if (type == 0) "10305_play_translate_chinese" else "10306_play_translate_english")
                        // The source language is detected automatically and the target is zh or
                        // en. On success, the translated pieces are joined with blank lines and
                        // the translation panel opens; on failure, a toast is shown.
                        BaiduApi.translation(textBean.text, "auto", if (type == 0) "zh" else "en", { _, to ->
                            translationText.text = to.joinToString("\n\n")
                            visible(translationRootView)
                        }, {
                            ToastUtil.showCenterToast("翻译失败")
                        })
                    }
                }), null)
                .commitAllowingStateLoss()
        }
        share.setOnClickListener {
            MobclickAgent.onEvent(this, "10310_play_share")
            // The dialog reports the chosen entry back to itemClick on this activity.
            ShareDialog(this, fileBean, this).show()
        }
    }

    /**
     * Used while a transcription is running, so the title cannot be renamed and text actions are
     * blocked; the icons switch to their plain variants.
     */
    private fun disableTextActions() {
        barTitle.isEnabled = false
        translation.isEnabled = false
        copy.isEnabled = false
        translation_icon.setImageResource(R.drawable.ic_to_translation)
        copy_icon.setImageResource(R.drawable.ic_to_copy)
    }

    /**
     * Undoes disableTextActions once a transcript exists; complete calls it.
     */
    private fun enableTextActions() {
        barTitle.isEnabled = true
        translation.isEnabled = true
        copy.isEnabled = true
        translation_icon.setImageResource(R.drawable.ic_to_translation_y)
        copy_icon.setImageResource(R.drawable.ic_to_copy_y)
    }

    /**
     * 修改扬声器状态
     */
    fun changeToSpeaker() {
        audioManager ?: return
        //外放
        audioManager!!.mode = AudioManager.MODE_NORMAL
        audioManager!!.isSpeakerphoneOn = true
    }

    /**
     * 修改听筒状态
     */
    fun changeToReceiver() {
        audioManager ?: return
        // Speakerphone off with MODE_IN_COMMUNICATION routes playback to the earpiece.
        audioManager!!.isSpeakerphoneOn = false
        audioManager!!.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    //初始化播放器
    private fun initPlayer() {
        if (mediaPlayer == null) {
            // A reused player is stopped and reset so it returns to the idle state, where
            // setDataSource is allowed again.
            mediaPlayer = MediaPlayer()
        } else {
            mediaPlayer!!.stop()
            mediaPlayer!!.reset()
        }
        // A missing file closes the screen, and so does a file the player cannot load or prepare.
        if (!File(fileBean.file_path).exists()) {
            ToastUtil.showToast("未找到该文件")
            finish()
            return
        }
        try {
            mediaPlayer!!.setDataSource(fileBean.file_path)
            // prepare() is synchronous, so the main thread waits here until the file is loaded.
            mediaPlayer!!.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToast("加载该文件失败")
            finish()
            return
        }
        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        // The seek bar's max is the duration in ms, so its progress, virtualPosition and seekTo
        // all use the same unit.
        seekBar.max = mediaPlayer!!.duration
        findViewById<TextView>(R.id.endTime).text = TimeUtils.millisToHHmmss(mediaPlayer!!.duration)
        // When playback ends, the UI returns to paused and the clock goes back to 0.
        mediaPlayer?.setOnCompletionListener {
            pause()
            setVirtualPosition(0)
        }
        // From here on, playerBtn taps toggle between start and pause.
        playerBtn.tag = Status.STATUS_PAUSE
    }

    //开始播放
    private fun start() {
        // Updates the icon and animation, starts audio, and starts the clock loop.
        playerBtn.setImageResource(R.drawable.ic_text_to_audio_start)
        round.start()
        mediaPlayer!!.start()
        isRun = true
        playerBtn.tag = Status.STATUS_START
        // The runnable is removed before it is posted, so repeated start() calls never leave two
        // tick loops running.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, refreshInterval.toLong())
    }

    //暂停播放
    private fun pause() {
        playerBtn.setImageResource(R.drawable.ic_text_to_audio_stop)
        round.stop()
        mediaPlayer!!.pause()
        isRun = false
        // Stops the tick loop, which freezes the clock where it is.
        handler.removeCallbacks(runnable)
        playerBtn.tag = Status.STATUS_PAUSE
    }

    //根据滑动时间key显示不同的文字
    private fun showText() {
        // The whole text is rebuilt on every clock change. A segment is highlighted when begin <
        // clock <= end: for a segment from 1000 to 3000, a clock of 1000 is plain and 1100 is
        // highlighted. Every segment is followed by a blank line.
        val sb = SpannableStringBuilder()
        for (segment in textBean.textLists!!) {
            if (virtualPosition > segment.beginTime && virtualPosition <= segment.endTime) {
                //改变文字颜色
                val ss = SpannableString(segment.res)
                ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#09C1CE")),
                    0,
                    ss.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                sb.append(ss).append("\n\n")
            } else {
                val ss = SpannableString(segment.res)
                ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#343434")),
                    0,
                    ss.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                sb.append(ss).append("\n\n")
            }
        }
        text.text = sb
    }

    //动态改变播放时间
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            if (isRun && mediaPlayer != null) {
                setVirtualPosition(virtualPosition + (refreshInterval * speed).toInt())
                // The position goes to handleMessage as msg.what, which copies it into seekBar.
                handler.sendEmptyMessage(virtualPosition)
                val uptimeMillis = SystemClock.uptimeMillis()
                val next = uptimeMillis + (refreshInterval - uptimeMillis % refreshInterval)
                handler.postAtTime(this, next)
            }
        }
    }

    /**
     * 设置播放的时间
     */
    private fun setVirtualPosition(position: Int) {
        virtualPosition = position
        val positionStr = TimeUtils.millisToHHmmss(virtualPosition)
        findViewById<TextView>(R.id.startTime).text = positionStr
        findViewById<TextView>(R.id.time).text = positionStr
        seekBar.progress = virtualPosition
        //根据时间去展示文字
        if (textBean.textLists != null) {
            showText()
        }
    }

    /**
     * Sent during the transcription flow; it only retitles the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun putBosOver(putBos: PutBos) {
        transferDialog?.setTitle("正在创建转写任务...")
    }

    /**
     * 正在转化文字
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun transfer(transfer: Transfer) {
        transferDialog?.setTitle("正在转写...")
    }

    /**
     * 转化文字完成
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun complete(complete: Complete) {
        enableTextActions()
        gone(vipRootView, transferRootView)
        visible(textRootView)
        DaoUtilsStore.getInstance().fileDaoUtils.clean()
        fileBean = DaoUtilsStore.getInstance().fileDaoUtils.queryById(fileId)
        textBean = GsonUtils.parseObject(fileBean.data_text, TextBean::class.java)
        text.text = textBean.text
        // warnOnDestroy is cleared before each dismiss here and in transferFailure.
        transferDialog?.warnOnDestroy = false
        transferDialog?.dismiss()
    }

    /**
     * 转化文字失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun transferFailure(transferFailure: TransferFailure) {
        // Closes the progress dialog and shows the failure in the tip. The start button stays
        // hidden.
        transferDialog?.warnOnDestroy = false
        transferDialog?.dismiss()
        transferTip.text = "转写失败"
    }

    override fun onBackPressed() {
        // Same result as the back arrow, so the caller sees BACK_CODE either way.
        setResult(BACK_CODE)
        finish()
    }

    override fun onDestroy() {
        // Releases the player, stops clock ticks and unregisters from EventBus.
        mediaPlayer?.release()
        handler.removeCallbacks(runnable)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun doubleCallback(rate: Float, label: String) {
        // playbackParams needs API 23. The new speed is stored for the clock step, the label gets
        // an X suffix (for example "1.5X"), and start() brings the icon and tick loop into the
        // playing state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val params = mediaPlayer?.playbackParams
            params!!.speed = rate
            mediaPlayer?.setPlaybackParams(params)
            speed = rate
            playSpeed.text = "${label}X"

            start()
        } else {
            ToastUtil.showToast("您的设备不支持该功能")
        }
    }

    override fun click(type: Int) {
        // A type of 2 selects 1737; 1 and every other value select 80001.
        val format = when (type) {
            1 -> 80001
            2 -> 1737
            else -> 80001
        }
        // Disables text actions, swaps the start button for the tip and shows the progress dialog,
        // which is titled for the upload stage first.
        disableTextActions()
        gone(transferBtn)
        visible(transferTip)
        transferDialog?.setTitle("上传文件...")
        supportFragmentManager
            .beginTransaction()
            .add(transferDialog!!, null)
            .commitAllowingStateLoss()
        // transferFormat runs on a background thread; its progress is reported through the
        // EventBus handlers above.
        Thread {
            HomeActivity.transferFormat(
                fileId, format
            )
        }.start()
        // Writes the current in-memory row back to the database.
        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
    }

    /**
     * Non-members can use only entry 6; every other entry opens the purchase screen. Entries 0 to
     * 3 and any unknown entry upload the audio if needed and share its URL, 4 shares the local
     * file, 5 shares the transcript, and 6 shares a generated video.
     */
    override fun itemClick(fileBean: FileBean, position: Int) {
        if (!OtherUtils.isVip() && position != 6) {
            startActivity(Intent(this, VipActivity::class.java))
            return
        }
        when (position) {
            0 -> {
                // The upload happens only once per file: the resulting URL is saved in the row and
                // reused later. The key is prefixed with the current millis, so the same file name
                // uploaded twice gets two keys. The loading dialog appears only while uploading.
                loadingDialog.setTitleText("上传中...")
                // 分享微信
                Thread {
                    if (fileBean.url == null) {
                        runOnUiThread {
                            loadingDialog.show()
                        }
                        fileBean.url = HttpHelper.putObjectToBOS("${System.currentTimeMillis()}_${fileBean.file_name}", File(fileBean.file_path))
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    runOnUiThread {
                        loadingDialog.dismiss()
                        // A null URL after the upload attempt means it failed, so nothing is
                        // shared.
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        ShareUtils.shareTextToWX(this, fileBean.url)
                        // Set each time the app hands off to another app for sharing.
                        ForegroundObserver.hideAd = true
                    }

                }.start()
            }
            1 -> {
                loadingDialog.setTitleText("上传中...")
                // 分享QQ
                Thread {
                    if (fileBean.url == null) {
                        runOnUiThread {
                            loadingDialog.show()
                        }
                        fileBean.url = HttpHelper.putObjectToBOS("${System.currentTimeMillis()}_${fileBean.file_name}", File(fileBean.file_path))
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
                // 分享链接
                Thread {
                    if (fileBean.url == null) {
                        runOnUiThread {
                            loadingDialog.show()
                        }
                        fileBean.url = HttpHelper.putObjectToBOS("${System.currentTimeMillis()}_${fileBean.file_name}", File(fileBean.file_path))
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
                // 分享音频
                Thread {
                    if (fileBean.url == null) {
                        runOnUiThread {
                            loadingDialog.show()

                        }
                        fileBean.url = HttpHelper.putObjectToBOS("${System.currentTimeMillis()}_${fileBean.file_name}", File(fileBean.file_path))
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
                ShareUtils.shareFileToAll(this, fileBean.file_path)
                ForegroundObserver.hideAd = true
            }
            5 -> {
                // With no transcript, this screen opens again for the file; otherwise the
                // transcript text is shared.
                if (fileBean.data_text == null) {
                    val intent = Intent(this, AudioToTextActivity::class.java)
                    intent.putExtra(File_ID, fileBean.file_id)
                    startActivity(intent)
                } else {
                    val textBean = GsonUtils.parseObject(
                        fileBean.data_text,
                        TextBean::class.java
                    )
                    ShareUtils.shareTextToAll(this, textBean.text)
                }

            }
            6 -> {
                // 分享视频
                if (fileBean.videoPath == null) {
                    loadingDialog.setTitleText("生成视频中...")
                    loadingDialog.show()
                    // The length in whole seconds limits the output. It is 0 when getDuration
                    // fails.
                    val duration = getDuration(fileBean.file_path) / 1000
                    val newPath = VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH2 +
                            fileBean.file_name.substringBeforeLast(".") + ".mp4"
                    // -y overwrites an existing output. The video is 10 fps at 1920x1080 in
                    // yuvj420p, encoded with libx264, and written under SAVE_CHILD_PATH2 with the
                    // audio's base name plus .mp4.
                    val cmd = arrayOf("ffmpeg", "-y", "-r", "10", "-i", fileBean.file_path, "-s", "1920x1080",
                        "-pix_fmt", "yuvj420p", "-t", "$duration", "-vcodec", "libx264", newPath)
                    Thread {
                        FFmpegCommand.runCmd(cmd, object : IFFmpegCallBack {
                            override fun onStart() {
                            }

                            override fun onProgress(progress: Int, pts: Long) {
                            }

                            override fun onCancel() {
                            }

                            // The video path is saved in the row, so later shares skip generation.
                            // Dialog and share calls are posted with runOnUiThread.
                            override fun onComplete() {
                                fileBean.videoPath = newPath
                                DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                                runOnUiThread {
                                    loadingDialog.dismiss()
                                    ShareUtils.shareFileToAll(this@AudioToTextActivity, newPath)
                                    ForegroundObserver.hideAd = true
                                }
                            }

                            override fun onError(errorCode: Int, errorMsg: String?) {
                                runOnUiThread {
                                    loadingDialog.dismiss()
                                    ToastUtil.showToast("生成失败")
                                }
                            }
                        })
                    }.start()
                } else {
                    // Reuses the video made earlier.
                    ShareUtils.shareFileToAll(this, fileBean.videoPath)
                    ForegroundObserver.hideAd = true
                }
            }
            else -> {
                loadingDialog.setTitleText("上传中...")
                // 分享文件
                Thread {
                    if (fileBean.url == null) {
                        runOnUiThread {
                            loadingDialog.show()
                        }
                        fileBean.url = HttpHelper.putObjectToBOS("${System.currentTimeMillis()}_${fileBean.file_name}", File(fileBean.file_path))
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

    /**
     * Uses a separate short-lived player just to read the length in milliseconds, and releases it
     * again. It returns 0 on any failure.
     */
    private fun getDuration(filePath: String): Int {
        val mediaPlayer = MediaPlayer()
        try {
            mediaPlayer.setDataSource(filePath)
            mediaPlayer.prepare()
            return mediaPlayer.duration
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaPlayer.release()
        }
        return 0
    }
}
