/*
 * Runs the home screen: it lists the local database's non-folder file records, newest first by
 * `lately`, and offers entry buttons for recording, import, video-to-text, text-to-speech,
 * translation and the VIP page. The fragment passes itself as the callback to `MainAdapter`,
 * `ShareDialog`, `MoreDialog` and `ReNameDialog`, so the overrides below are driven from the list
 * rows and those dialogs. One `MediaPlayer` field is shared by `setDataSource`, `start`, `pause`,
 * `setUserVisibleHint` and `doRelease`. When playback ends, `onCompletion` tells the adapter. File
 * actions such as upload, share, video generation, rename, move and delete write the changed
 * `FileBean` back through `DaoUtilsStore`, and several of them call `getDbData` to reload the
 * list. Uploads and ffmpeg run on plain threads and return to the UI thread through the host
 * Activity's `runOnUiThread`.
 */
package com.galvania.tecordtotext.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.MD5Utlis
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.elmemex.base.util.toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.umeng.analytics.MobclickAgent
import com.youth.banner.indicator.CircleIndicator
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.adapter.BannerImageAdapter
import com.galvania.tecordtotext.adapter.Callback
import com.galvania.tecordtotext.adapter.MainAdapter
import com.galvania.tecordtotext.bean.TextBean
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.galvania.tecordtotext.https.HttpHelper
import com.galvania.tecordtotext.ui.activity.AudioToTextActivity
import com.galvania.tecordtotext.ui.activity.HomeActivity
import com.galvania.tecordtotext.ui.activity.ImportActivity
import com.galvania.tecordtotext.ui.activity.LoginActivity
import com.galvania.tecordtotext.ui.activity.MoveActivity
import com.galvania.tecordtotext.ui.activity.MyActivity
import com.galvania.tecordtotext.ui.activity.TailoringActivity
import com.galvania.tecordtotext.ui.activity.TextToVoiceActivity
import com.galvania.tecordtotext.ui.activity.ToTextActivity
import com.galvania.tecordtotext.ui.activity.VipActivity
import com.galvania.tecordtotext.ui.activity.VoiceTranslationActivity
import com.galvania.tecordtotext.ui.dialog.MoreDialog
import com.galvania.tecordtotext.ui.dialog.ReNameDialog
import com.galvania.tecordtotext.ui.dialog.ShareDialog
import com.galvania.tecordtotext.ui.dialog.TransferSelectDialog
import com.galvania.tecordtotext.utils.FileUtils
import com.galvania.tecordtotext.utils.GlideEngine
import com.galvania.tecordtotext.utils.HttpUtils
import com.galvania.tecordtotext.utils.OtherUtils
import com.galvania.tecordtotext.utils.ShareUtils
import com.galvania.tecordtotext.utils.permission.PermissionUtils
import kotlinx.android.synthetic.main.fragment_main.*
import java.io.File
import java.util.TreeMap
import org.json.JSONObject

@SuppressLint("CheckResult")
class MainFragment : BaseFragment(), MainAdapter.CilckItemCallback, Callback,
    MediaPlayer.OnCompletionListener, ShareDialog.ShareDialogCallback, MoreDialog.MoreCallback,
    ReNameDialog.ReNameCallback {
    override fun getLayoutId(): Int {
        return R.layout.fragment_main
    }

    /**
     * Stays null until `initView` creates it, so a `getDbData` call before that point queries the
     * database but shows nothing, because of the `?.` call.
     */
    private var adapter: MainAdapter? = null
    /**
     * Set by whoever owns this fragment. While it is null, tapping the "all" view does nothing.
     */
    var toAll: (() -> Unit)? = null

    override fun initView() {
        super.initView()

        iv_user_avatar.setOnClickListener {
            MobclickAgent.onEvent(context, "10000_home_setting_click") // 首页设置点击
            startActivity(Intent(context, MyActivity::class.java))
        }
        voiceToText.setOnClickListener {
            MobclickAgent.onEvent(context, "10003_home_recording_conversion_click") // 首页录音转文字点击
            // Only the "_huawei" channel checks the login flag. On every other channel the tool
            // opens directly, whether or not the user is logged in.
            if (!SPUtil.getInstance().getBoolean("islogin", false) && BaseConstant.channel == "_huawei") {
                toast("请先登录")
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            } else {
                (context as Activity).startActivityForResult(Intent(context, ToTextActivity::class.java), TO_TEXT)
            }
        }

        tv_vip.setOnClickListener {
            MobclickAgent.onEvent(context, "10001_home_vip_click") // 首页会员点击
            startActivity(Intent(context, VipActivity::class.java))
        }

        importVoice.setOnClickListener {
            MobclickAgent.onEvent(context, "10004_home_inport_audio_click") // 首页导入音频点击
            if (!SPUtil.getInstance().getBoolean("islogin", false) && BaseConstant.channel == "_huawei") {
                toast("请先登录")
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            } else {
                (context as Activity).startActivityForResult(Intent(context, ImportActivity::class.java), TO_IMPORT)
            }
        }

        video_to_text.setOnClickListener {
            MobclickAgent.onEvent(context, "30004_tools_video_to_text") // 视频转文字
            if (!SPUtil.getInstance().getBoolean("islogin", false) && BaseConstant.channel == "_huawei") {
                toast("请先登录")
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            } else {
                // The picker opens only after `PermissionUtils` grants the storage permission. It
                // is a single-video gallery with no camera and no preview. Its result, request
                // code 188, also goes to the host Activity.
                PermissionUtils.askPermission(requireContext(),"我们将向您申请存储权限以获取本地文件，是否前往授权？", listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE), {
                    PictureSelector.create(context as Activity)
                        .openGallery(PictureMimeType.ofVideo())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .isCamera(false)
                        .isPreviewVideo(false)
                        .setPictureUIStyle(OtherUtils.getWhiteStyle())
                        .selectionMode(PictureConfig.SINGLE)
                        .forResult(188)
                })
            }
        }

        text_to_audio.setOnClickListener {
            MobclickAgent.onEvent(context, "30002_tools_text_to_speech") // 文字转音频点击
            if (!SPUtil.getInstance().getBoolean("islogin", false) && BaseConstant.channel == "_huawei") {
                toast("请先登录")
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            } else {
                (context as Activity).startActivityForResult(Intent(context, TextToVoiceActivity::class.java), ToolsFragment.TEXT_AUDIO)
            }
        }

        translate.setOnClickListener{
            MobclickAgent.onEvent(context, "30000_tools_phonetic_translation") // 语音翻译点击
            if (!SPUtil.getInstance().getBoolean("islogin", false) && BaseConstant.channel == "_huawei") {
                toast("请先登录")
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            } else {
                // Uses a plain `startActivity`, so no result comes back from the translation
                // screen.
                startActivity(Intent(context, VoiceTranslationActivity::class.java))
            }
        }

        all.setOnClickListener {
            toAll?.invoke()
        }

        // The fragment is the completion listener, which routes the end of playback to
        // `onCompletion` and then to `adapter.reData()`.
        player.setOnCompletionListener(this)
        // The adapter gets this fragment twice, once as the item-click callback and once as the
        // playback/action `Callback`.
        adapter = MainAdapter(context as Activity, this, this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Loads the list once here, and `onResume` loads it again, so the list also reflects
        // changes made in screens opened from it.
        getDbData()
        // VIP users never see the banner or the VIP entry. `onResume` repeats this check and shows
        // both again for non-VIP users.
        if (OtherUtils.isVip()) {
            gone(banner, tv_vip)
        }
        imgList.add(R.mipmap.ic_main_top_banner_1)
        imgList.add(R.mipmap.ic_main_top_banner_2)
        imgList.add(R.mipmap.ic_main_top_banner_3)
        // Tying the banner to the fragment lifecycle lets the banner library start and stop its
        // own auto-scroll with this fragment.
        banner.addBannerLifecycleObserver(this)
        banner.setIndicator(CircleIndicator(requireContext()))
        banner.setBannerRound(20F)
        banner.setAdapter(BannerImageAdapter(imgList))
            .setIndicatorSelectedColor(Color.parseColor("#0c0c0c"))
            .setIndicatorNormalColor(Color.parseColor("#cccccc"))
            .setOnBannerListener { _, _ -> //会员横幅点击
                MobclickAgent.onEvent(context, "10002_home_vip_banner_click")
                startActivity(
                    Intent(
                        context,
                        VipActivity::class.java
                    )
                )
            }

        Glide.with(this).load(R.drawable.ic_main_voice_to_text).into(voiceToText)
        Glide.with(this).load(R.drawable.ic_main_page_import_audio).into(importVoice)
    }

    /**
     * Request codes handed to the host Activity's `startActivityForResult`. The Activity has to
     * recognise these same values to react to the results.
     */
    val TO_IMPORT = 111
    val TO_TEXT = 12453

    /**
     * A single player is used for all rows. `setDataSource` resets it before each new file, so
     * only one item plays at a time.
     */
    private var player = MediaPlayer()
    private val imgList: MutableList<Int> = ArrayList()

    /**
     * Reloads every record whose `is_folder` is false and pushes the list to the adapter. Any
     * database exception is only printed, and in that case the adapter keeps its previous list.
     */
    fun getDbData() {
        try {
            // `clean()` on the DAO helper always runs before the query, so every reload goes
            // through this step first.
            DaoUtilsStore.getInstance().fileDaoUtils.clean()
            val list = DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(
                FileBeanDao.Properties.Is_folder.eq(false)
            )
            // Sorts in place, newest first. For example, `lately` values 5, 9, 2 become 9, 5, 2. A
            // list with zero or one item is left as it is.
            if (list.size > 1) {
                list.sortByDescending { it.lately }
            }
            adapter?.setData(list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Picks the analytics event by `file_id`: a value of exactly 1 logs the demo-file event, and
     * anything else, including null, logs the recent-use event.
     */
    override fun itemClick(bean: FileBean) {
        if (bean.file_id == null || bean.file_id != 1L) {
            MobclickAgent.onEvent(context, "10006_home_recent_use_click") // 最近使用点击
        } else {
            MobclickAgent.onEvent(context, "10005_home_demo_audio_click") // 演示文件点击
        }

         Intent(context, AudioToTextActivity::class.java).apply {
            // `AudioToTextActivity` reads the `file_id` extra as a Long. It is started on the host
            // Activity, so the `FilesFragment.TO_AUDIO` result goes there.
            putExtra("file_id", bean.file_id!!)
            (context as Activity).startActivityForResult(this, FilesFragment.TO_AUDIO)
        }
    }

    override fun share(bean: FileBean) {
        MobclickAgent.onEvent(context, "20008_file_share") // 分享客户端点击
        ShareDialog(requireContext(), bean, this).show()
    }

    override fun more(bean: FileBean) {
        MoreDialog(requireContext(), bean, this).show()
    }

    /**
     * Runs on every return to this screen. It refreshes the list and re-applies the VIP
     * visibility, because either may have changed in another screen.
     */
    override fun onResume() {
        super.onResume()
        getDbData()
        if (OtherUtils.isVip()) {
            gone(banner, tv_vip)
        } else {
            visible(banner, tv_vip)
        }
    }

    /**
     * When the fragment is hidden, any playback stops. `stop()` throws if the player is in a state
     * that does not allow it, and the catch keeps that from escaping.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            try {
                player.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The order `reset`, `setDataSource`, `prepare` follows the `MediaPlayer` state machine:
     * `reset` returns the player to Idle so a new path can be set, and `prepare` loads the file
     * synchronously on the calling thread. Failures are only printed.
     */
    override fun setDataSource(path: String) {
        LogUtils.e("---------------设置音频资源 $path")
        try {
            player.reset()
            player.setDataSource(path)
            player.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun pause() {
        LogUtils.e("---------------暂停音频")
        try {
            player.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike `pause`, this call has no try/catch around it, so an exception from `player.start()`
     * reaches the caller.
     */
    override fun start() {
        LogUtils.e("---------------播放音频")
        player.start()
    }

    /**
     * Lets the adapter reset its playing state once the current file finishes.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        LogUtils.e("---------------播放结束")
        adapter?.reData()
    }

    /**
     * This screen does not react to empty-list notifications, so the method is left empty.
     */
    override fun noData(noData: Boolean) {

    }

    /**
     * This list only holds non-folder records, so the folder-click hook does nothing.
     */
    override fun clickFolder(bean: FileBean) {

    }

    /**
     * After `release()` this `MediaPlayer` instance cannot be used again. `setDataSource` and
     * `start` must not be called on this fragment after `doRelease`.
     */
    fun doRelease() {
        try {
            player.stop()
            player.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles a choice from the share options. Non-VIP users may use only position 6; every other
     * position sends them to `VipActivity`.
     */
    override fun itemClick(fileBean: FileBean, position: Int) {
        if (!OtherUtils.isVip() && position != 6) {
            startActivity(Intent(context, VipActivity::class.java))
            return
        }
        when (position) {
            0 -> {
                // Positions 0–3 and the `else` branch share one pattern. If `url` is null, the
                // file is uploaded under the name "<millis>_<file_name>", and the returned URL is
                // stored on the bean and in the database, so later shares skip the upload. The
                // dialog is shown only when an upload actually happens.
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS("${System.currentTimeMillis()}_${fileBean.file_name}", File(fileBean.file_path))
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    (context as Activity).runOnUiThread {
                        loadingDialog.dismiss()
                        // A null URL after the upload attempt counts as failure: the dialog is
                        // closed, a toast is shown, and the share step is skipped.
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        // Sets the shared `ForegroundObserver.hideAd` flag right after handing the
                        // link to the share target. Every successful share branch below does the
                        // same.
                        ShareUtils.shareTextToWX(context as Activity, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }
                }.start()
            }
            1 -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS("${System.currentTimeMillis()}_${fileBean.file_name}", File(fileBean.file_path))
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    (context as Activity).runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        // Same flow as position 0, but the link goes to QQ.
                        ShareUtils.shareTextToQQ(context as Activity, fileBean.url)
                        ForegroundObserver.hideAd = true
                    }

                }.start()
            }
            2 -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS("${System.currentTimeMillis()}_${fileBean.file_name}", File(fileBean.file_path))
                        DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                    }
                    (context as Activity).runOnUiThread {
                        loadingDialog.dismiss()
                        if (fileBean.url == null) { ToastUtil.showCenterToast("上传失败"); return@runOnUiThread }
                        // Positions 2 and 3, and the `else` branch, all send the link to the
                        // general system share.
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
                        fileBean.url = HttpHelper.putObjectToBOS("${System.currentTimeMillis()}_${fileBean.file_name}", File(fileBean.file_path))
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
            4 -> {
                // Position 4 shares the local file itself, with no upload and no loading dialog.
                ShareUtils.shareFileToAll(context as Activity, fileBean.file_path)
                ForegroundObserver.hideAd = true
            }
            5 -> {
                // Position 5 shares the stored transcript text when `data_text` exists. Otherwise
                // it opens the transcription screen for this file, and the result goes to the host
                // Activity.
                if (fileBean.data_text != null){
                    val data = GsonUtils.parseObject(fileBean.data_text, TextBean::class.java)
                    ShareUtils.shareTextToAll(context as Activity, data.text)
                } else {
                    Intent(context,AudioToTextActivity::class.java).apply {
                        putExtra("file_id",fileBean.file_id!!)
                        (context as Activity).startActivityForResult(this, FilesFragment.TO_AUDIO)
                    }
                }
            }
            6 -> {
                // Position 6 reuses a video made earlier and stored in `videoPath`. Only when none
                // exists does it build one with ffmpeg, then store the path on the bean so the
                // next share skips this step.
                if (fileBean.videoPath == null) {
                    loadingDialog.setTitleText("生成视频中...")
                    loadingDialog.show()
                    // The duration is divided by 1000 before it is passed to ffmpeg's `-t`, which
                    // takes seconds and limits the output to that length.
                    val duration = OtherUtils.getDuration(fileBean.file_path) / 1000
                    val videoPath = VoiceConstants.SAVE_PATH
                    val childPath = VoiceConstants.SAVE_CHILD_PATH2.toString()
                    // The output keeps the file name up to its last dot. For example, "rec.mp3"
                    // becomes "rec.mp4" in `SAVE_PATH` + `SAVE_CHILD_PATH2`. Because of `-y`, a
                    // second file with the same base name overwrites that mp4.
                    val title = fileBean.file_name.substringBeforeLast(".")
                    val newPath = "${videoPath}${childPath}${title}.mp4"
                    // Takes `file_path` as input at 10 frames per second (`-r` before `-i`) and
                    // encodes 1920x1080 H.264 in `yuvj420p`.
                    val cmd = arrayOf("ffmpeg", "-y", "-r", "10", "-i", fileBean.file_path, "-s", "1920x1080",
                        "-pix_fmt", "yuvj420p", "-t", "$duration", "-vcodec", "libx264", newPath)
                    Thread {
                        // `runCmd` runs on the new thread, and its callbacks switch back to the UI
                        // thread before they touch the dialog or the bean.
                        FFmpegCommand.runCmd(cmd, object : IFFmpegCallBack {
                            override fun onComplete() {
                                (context as Activity).runOnUiThread {
                                    fileBean.videoPath = newPath
                                    DaoUtilsStore.getInstance().fileDaoUtils.update(fileBean)
                                    loadingDialog.dismiss()
                                    ShareUtils.shareFileToAll(context as Activity, newPath)
                                    ForegroundObserver.hideAd = true
                                }
                            }

                            // On error, only the dialog and a toast are handled. `videoPath` stays
                            // null, so the next tap tries the conversion again.
                            override fun onError(errorCode: Int, errorMsg: String?) {
                                (context as Activity).runOnUiThread {
                                    loadingDialog.dismiss()
                                    ToastUtil.showCenterToast("生成视频失败")
                                }
                            }

                            // Progress, start and cancel events are not used by this screen.
                            override fun onProgress(progress: Int, pts: Long) {

                            }

                            override fun onStart() {

                            }

                            override fun onCancel() {

                            }
                        })
                    }.start()
                } else {
                    ShareUtils.shareFileToAll(context as Activity, fileBean.videoPath)
                    ForegroundObserver.hideAd = true
                }
            }
            else -> {
                loadingDialog.setTitleText("上传中...")
                Thread {
                    if (fileBean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.show() }
                        fileBean.url = HttpHelper.putObjectToBOS("${System.currentTimeMillis()}_${fileBean.file_name}", File(fileBean.file_path))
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

    override fun toText(bean: FileBean) {
        MobclickAgent.onEvent(context, "20010_file_turn_text") // 转写点击
        // VIP users pick a transcription format in `TransferSelectDialog`. Non-VIP users log a
        // purchase event and go to `VipActivity`.
        if (OtherUtils.isVip()) {
            // `commitAllowingStateLoss` lets the dialog be added even after the fragment's state
            // has been saved, at the cost of losing that addition if the state is restored.
            childFragmentManager.beginTransaction()
                .add(TransferSelectDialog(object : TransferSelectDialog.TransferSelectCallback {
                    override fun click(which: Int) {
                        // transcription format code handed to HomeActivity
                        var type = 80001
                        // Any `which` other than 1 or 2 keeps the default of 80001.
                        when (which) {
                            1 -> {
                                type = 80001
                            }
                            2 -> {
                                type = 1737
                            }
                        }
                        // `transferFormat` runs off the UI thread. The toast below appears at
                        // once, before the transcription has finished.
                        Thread {
                            HomeActivity.transferFormat(bean.file_id!!, type)
                        }.start()
                        ToastUtil.showCenterToast("后台转写中，请勿退出APP")
                    }
                }), null).commitAllowingStateLoss()
        } else {
            MobclickAgent.onEvent(context, "20011_file_turn_text_goto_purchase") // vip购买
            startActivity(Intent(context,VipActivity::class.java))
        }
    }

    override fun toYun(bean: FileBean) {
        MobclickAgent.onEvent(context, "20012_file_uploadfile") // 上传云文件
        if (OtherUtils.isVip()) {
            // The cloud object name is md5(file name + current millis) plus the original
            // extension (none when the name has no dot). For example, "rec.mp3" becomes
            // "<32-char hash>.mp3", so repeated uploads of the same name don't collide.
            val md5Str = bean.file_name + System.currentTimeMillis()
            val md5Name = MD5Utlis.md5(md5Str)
            val extension = if (bean.file_name.lastIndexOf(".") != -1) bean.file_name.substring(bean.file_name.lastIndexOf(".")) else ""
            val saveName = md5Name + extension
            val file = File(bean.file_path)
            // When the local file is missing, nothing happens: no dialog and no message.
            if (file.exists()){
                loadingDialog.setTitleText("上传中...")
                loadingDialog.show()
                Thread {
                    // A URL already stored on the bean is reused, so a file that was uploaded
                    // before is only registered with the server again.
                    if (bean.url.isNullOrEmpty()){
                        bean.url = HttpHelper.putObjectToBOS(saveName, file)
                    }
                    if (bean.url == null) {
                        (context as Activity).runOnUiThread { loadingDialog.dismiss(); ToastUtil.showCenterToast("上传失败") }
                        return@Thread
                    }
                    DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
                    // A `TreeMap` keeps the keys sorted, so they are sent in the order
                    // `file_address`, `file_name`, `file_size`, `user_id`.
                    val params = TreeMap<String, String>()
                    params["user_id"] = OtherUtils.getUserId().toString()
                    params["file_name"] = bean.file_name
                    params["file_address"] = bean.url
                    params["file_size"] = bean.file_size.toString()
                    // Registers the uploaded file with the server action "passport.uploadFile".
                    // Success and every failure path both dismiss the loading dialog on the UI
                    // thread.
                    HttpUtils.getData(params, "passport.uploadFile", object : HttpUtils.RequestCallback {
                        override fun onSuccess(response: String?) {
                            try {
                                LogUtils.e(response.toString())
                                (context as Activity).runOnUiThread {
                                    if (response != null) {
                                        val obj = JSONObject(response)
                                        // Only a JSON body whose `ret` is 200 counts as success. A
                                        // different `ret` or a null response shows the failure
                                        // toast.
                                        if (obj.getInt("ret") == 200) {
                                            loadingDialog.dismiss()
                                            ToastUtil.showCenterToast("上传成功")
                                        } else {
                                            loadingDialog.dismiss()
                                            ToastUtil.showCenterToast("上传失败")
                                        }
                                    } else {
                                        loadingDialog.dismiss()
                                        ToastUtil.showCenterToast("上传失败")
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                (context as Activity).runOnUiThread {
                                    loadingDialog.dismiss()
                                    ToastUtil.showCenterToast("上传失败")
                                }
                            }
                        }

                        override fun onFailure(msg: String?, e: Exception?) {
                            e?.printStackTrace()
                            (context as Activity).runOnUiThread {
                                loadingDialog.dismiss()
                                ToastUtil.showCenterToast("上传失败")
                            }
                        }

                    })
                }.start()
            }
        } else {
            MobclickAgent.onEvent(context, "20013_file_uploadfile_goto_purchase") // 上传购买vip
            startActivity(Intent(context, VipActivity::class.java))
        }
    }

    override fun tailor(bean: FileBean) {
        MobclickAgent.onEvent(context, "20014_file_tailoring") // 剪辑点击
        // `TailoringActivity` receives the file path under the key "file_path_key" and returns no
        // result to this screen.
        Intent(context,TailoringActivity::class.java).let {
            it.putExtra("file_path_key",bean.file_path)
            startActivity(it)
        }
    }

    override fun move(bean: FileBean) {
        MobclickAgent.onEvent(context, "20015_file_move") // 移动点击
        // The bean is put into the static `FilesFragment.moveList` before `MoveActivity` starts,
        // because that shared list is how the record to move is passed on. The current folder id
        // goes along as an extra.
        FilesFragment.moveList.add(bean)
        val intent = Intent(context, MoveActivity::class.java)
        intent.putExtra(MoveActivity.FOLDER_ID, bean.folder_id)
        (context as Activity).startActivityForResult(intent, MoveActivity.REQUESTCODE)
    }

    override fun rename(bean: FileBean) {
        MobclickAgent.onEvent(context, "20016_file_move_rename") // 重命名点击
        // The dialog is given this fragment as its `ReNameCallback`.
        ReNameDialog(bean, this).show(childFragmentManager, null)
    }

    override fun delete(bean: FileBean) {
        MobclickAgent.onEvent(context, "20017_file_delete") // 删除点击
        deleteFile(bean)
    }

    /**
     * For a folder, only the database row is updated. For a file, it is moved on disk to
     * `SAVE_PATH` + `SAVE_CHILD_PATH` + the new `file_name`, whatever directory it was in before.
     * For example, the name "a.mp3" gives that directory plus "a.mp3". The path and row change
     * only if `renameTo` succeeds.
     */
    override fun fileName(bean: FileBean) {
        try {
            if (bean.is_folder) {
                DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
                ToastUtil.showToast("修改成功")
                getDbData()
            } else {
                val oldFile = File(bean.file_path)
                val newFile =
                    File(VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + bean.file_name)
                if (oldFile.renameTo(newFile)) {
                    bean.file_path = newFile.path
                    DaoUtilsStore.getInstance().fileDaoUtils.update(bean)
                    ToastUtil.showToast("修改成功")
                    getDbData()
                } else {
                    ToastUtil.showToast("修改失败")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception while renaming or updating also ends in the failure toast.
            ToastUtil.showToast("修改失败")
        }
    }

    private fun deleteFile(bean: FileBean) {
        // `&&` short-circuits, so the database row is deleted only if deleting the file on disk
        // returned true. If the file deletion fails, the record stays and the failure toast is
        // shown.
        if (FileUtils.deleteSingleFile(bean.file_path) && DaoUtilsStore.getInstance().fileDaoUtils.delete(bean)) {
            if (bean.videoPath != null){
                // A generated video is removed after the record itself is gone. Its delete result
                // is not checked and does not change the message.
                FileUtils.deleteSingleFile(bean.videoPath)
            }
            ToastUtil.showToast("删除成功")
            getDbData()
        } else {
            ToastUtil.showToast("删除失败")
        }
    }
}
