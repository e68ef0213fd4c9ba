/*
 * Shows a four-column grid of video files and lets the user pick one and extract its audio. Files
 * arrive through the scan callbacks: addVideoFile reads each file's length with a shared
 * MediaPlayer, appends a VideoBean to the static list and refreshes the adapter on the UI thread.
 * complete then hides the loading dialog and toggles the empty view. A tap marks one item as
 * selected and a long press opens a player for it. toAudio runs an FFmpeg audio extraction,
 * records the output as a FileBean in the database and, on success, returns EXTRACT_CODE to the
 * caller and closes.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer

import androidx.recyclerview.widget.GridLayoutManager

import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.TimeUtils
import com.elmemex.base.util.ToastUtil
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.adapter.VideoAdapter
import com.galvania.tecordtotext.bean.VideoBean
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.FileManager
import com.galvania.tecordtotext.utils.GlideEngine
import kotlinx.android.synthetic.main.activity_video_to_audio.*

import java.io.File

/**
 * Implements the scan callbacks (addVideoFile, addAudioFile, complete) and the adapter's click
 * callbacks, so both the file scan and the grid report back into this activity.
 */
class VideoToAudioActivity : BaseActivity(), FileManager.ScanCallBack, VideoAdapter.VideoClickCallback {

    /**
     * Created in initView. complete treats a null adapter the same as an empty one.
     */
    private var adapter: VideoAdapter? = null
    /**
     * One player is reused for every duration probe and is released in onDestroy, so it must not
     * be used after the activity is destroyed.
     */
    private var mediaPlayer = MediaPlayer()

    override fun getLayoutId(): Int {
        return R.layout.activity_video_to_audio
    }

    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance and outlives any one
         * activity. initView clears it so entries from an earlier visit do not reappear.
         */
        val mList: MutableList<VideoBean> = ArrayList()
        /**
         * Passed to setResult after a successful extraction, so the starting screen can compare
         * its resultCode against this value.
         */
        val EXTRACT_CODE = 1452
    }

    override fun initView() {

        mImmersionBar.statusBarDarkFont(true).statusBarColor(android.R.color.transparent).init()

        // Must run before any scan callback appends to the list, or leftovers from a previous
        // instance would mix with the new results.
        mList.clear()

        adapter = VideoAdapter(this, this)
        // Four columns per row. Each VideoBean fills one cell.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = adapter

        barBack.setOnClickListener {
            finish()
        }
        btn.setOnClickListener {

            // Opens the gallery for videos only with single selection. Request code 188 must match
            // the branch in onActivityResult.
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isPreviewVideo(false)
                .setPictureUIStyle(getWhiteStyle())
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .forResult(188)
        }

    }

    /**
     * Builds the picker's light theme: white status bar, container and title bar, dark title text
     * and a dark navigation bar. Icons and strings come from both the app's and the library's
     * resources.
     */
    private fun getWhiteStyle(): PictureSelectorUIStyle {
        val mPictureParameterStyle = PictureSelectorUIStyle()
        // 状态栏背景色
        mPictureParameterStyle.picture_statusBarBackgroundColor = Color.parseColor("#ffffff")
        // 整个外部背景色
        mPictureParameterStyle.picture_container_backgroundColor = Color.parseColor("#ffffff")
        // 状态栏文字颜色是否随背景变化
        mPictureParameterStyle.picture_statusBarChangeTextColor = true
        // 是否开启右下角已完成按钮(做样式&在原基础上修改)
        mPictureParameterStyle.picture_switchSelectTotalStyle = false
        // 导航栏颜色
        mPictureParameterStyle.picture_navBarColor = Color.parseColor("#393a3e")

        // 图片列表勾选样式(做样式&在原基础上修改)
        mPictureParameterStyle.picture_check_style = R.drawable.selector_video_checkbox

        // 图片标题左边的返回按钮样式(做样式&在原基础上修改)
        mPictureParameterStyle.picture_top_leftBack = R.drawable.ic_arrow_left_black
        // Takes a two-colour array, here the same colour twice, so both states of the right title
        // text look identical.
        mPictureParameterStyle.picture_top_titleRightTextColor = intArrayOf(Color.parseColor("#09C1CE"), Color.parseColor("#09C1CE"))
        mPictureParameterStyle.picture_top_titleRightTextSize = 14

        // 设置相册Title文字大小
        mPictureParameterStyle.picture_top_titleTextSize = 18

        // The up and down arrows beside the album title come from the picker library's own
        // drawables, not the app's.
        mPictureParameterStyle.picture_top_titleArrowUpDrawable = com.luck.picture.lib.R.drawable.picture_icon_arrow_up
        mPictureParameterStyle.picture_top_titleArrowDownDrawable = com.luck.picture.lib.R.drawable.picture_icon_arrow_down

        // 设置相册列表标题文字颜色
        mPictureParameterStyle.picture_top_titleTextColor = Color.parseColor("#141414")
        // 设置相册标题背景
        mPictureParameterStyle.picture_top_titleBarBackgroundColor = Color.parseColor("#ffffff")

        /**
         * 相册内页item
         */
        mPictureParameterStyle.picture_album_textSize = 16
        // 设置相册内页背景
        mPictureParameterStyle.picture_album_backgroundStyle = com.luck.picture.lib.R.drawable.picture_item_select_bg
        // 设置相册内页文本颜色
        mPictureParameterStyle.picture_album_textColor = Color.parseColor("#4d4d4d")
        // 设置相册Item右侧图标
        mPictureParameterStyle.picture_album_checkDotStyle = R.drawable.ic_select_video_y

        /**
         * 预览文字大小
         */
        mPictureParameterStyle.picture_bottom_previewTextSize = 14
        /**
         * 预览文字颜色
         */
        mPictureParameterStyle.picture_bottom_previewTextColor = intArrayOf(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"))

        /**
         * 数量大小
         */
        mPictureParameterStyle.picture_bottom_completeRedDotTextSize = 12

        /**
         * 已完成文字大小
         */
        mPictureParameterStyle.picture_bottom_completeTextSize = 14
        /**
         * 数量文字颜色
         */
        mPictureParameterStyle.picture_bottom_completeRedDotTextColor = Color.parseColor("#FFFFFF")
        /**
         * 数量背景
         */
        mPictureParameterStyle.picture_bottom_completeRedDotBackground = R.drawable.picture_num_oval

        /**
         * 已完成文字颜色
         */
        mPictureParameterStyle.picture_bottom_completeTextColor = intArrayOf(Color.parseColor("#9b9b9b"), Color.parseColor("#F56491"))


        /**
         * 相册界面底部按钮背景色
         */
        mPictureParameterStyle.picture_bottom_barBackgroundColor = Color.parseColor("#ffffff")


        /**
         * 图片列表界面拍照按钮颜色
         */
        mPictureParameterStyle.picture_adapter_item_camera_backgroundColor = Color.parseColor("#999999")
        /**
         * 图片列表界面拍照文字颜色
         */
        mPictureParameterStyle.picture_adapter_item_camera_textColor = Color.parseColor("#FFFFFF")
        /**
         * 图片列表界面拍照文字大小
         */
        mPictureParameterStyle.picture_adapter_item_camera_textSize = 14
        /**
         * 图片列表界面拍照图标
         */
        mPictureParameterStyle.picture_adapter_item_camera_textTopDrawable = com.luck.picture.lib.R.drawable.picture_icon_camera


        /**
         * 图片列表界面列表item文字大小
         */
        mPictureParameterStyle.picture_adapter_item_textSize = 12
        /**
         * 图片列表界面列表item视频文字颜色
         */
        mPictureParameterStyle.picture_adapter_item_textColor = Color.parseColor("#FFFFFF")
        /**
         * 图片列表界面列表item视频图标
         */
        mPictureParameterStyle.picture_adapter_item_video_textLeftDrawable = com.luck.picture.lib.R.drawable.picture_icon_video
        /**
         * 图片列表界面列表item音频图标
         */
        mPictureParameterStyle.picture_adapter_item_audio_textLeftDrawable = com.luck.picture.lib.R.drawable.picture_icon_audio
        /**
         * 图片列表界面列表item原图文字大小
         */
        mPictureParameterStyle.picture_bottom_originalPictureTextSize = 14
        /**
         * 图片列表界面列表item原图图标
         */
        mPictureParameterStyle.picture_bottom_originalPictureCheckStyle = com.luck.picture.lib.R.drawable.picture_original_wechat_checkbox
        /**
         * 图片列表界面列表item原图文字颜色
         */
        mPictureParameterStyle.picture_bottom_originalPictureTextColor = Color.parseColor("#FFFFFF")

        /**
         * 预览
         */
        mPictureParameterStyle.picture_bottom_previewNormalText = com.luck.picture.lib.R.string.picture_preview

        /**
         * 图片列表界面原图
         */
        mPictureParameterStyle.picture_bottom_originalPictureText = com.luck.picture.lib.R.string.picture_original_image

        /**
         * 请选择文字
         */
        mPictureParameterStyle.picture_bottom_completeDefaultText = com.luck.picture.lib.R.string.picture_please_select

        /**
         * 已完成文字
         */
        mPictureParameterStyle.picture_bottom_completeNormalText = R.string.text_picture_completed

        /**
         * 图片列表界面列表拍照
         */
        mPictureParameterStyle.picture_adapter_item_camera_text = com.luck.picture.lib.R.string.picture_take_picture


        /**
         * 相册界面右方取消
         */
        mPictureParameterStyle.picture_top_titleRightDefaultText = com.luck.picture.lib.R.string.picture_cancel
        /**
         * 相册界面右方取消
         */
        mPictureParameterStyle.picture_top_titleRightNormalText = com.luck.picture.lib.R.string.picture_cancel

        /**
         * 预览
         */
        mPictureParameterStyle.picture_bottom_previewDefaultText = com.luck.picture.lib.R.string.picture_preview

        // Every call returns a newly built style object.
        return mPictureParameterStyle
    }

    /**
     * Only successful results with request code 188 are handled. Anything else is passed to super
     * and otherwise ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                188 -> {
                    // 图片、视频、音频选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)

                    // The safe calls turn a null result list or a null entry into the text null in
                    // the log, not a crash. Only the first selection's real path is logged.
                    LogUtils.e("------------------------" + selectList?.get(0)?.realPath)
                }
            }
        }
    }

    /**
     * Scan callback for one video. A file whose duration cannot be read (getDuration returns -1)
     * or is zero is skipped. For example, a 90000 ms clip is formatted by TimeUtils.millisToHHmmss
     * and added unselected.
     */
    override fun addVideoFile(file: File) {
        val bean = VideoBean()
        val duration = getDuration(file.path)
        if (duration <= 0) {
            return
        }
        bean.duration = TimeUtils.millisToHHmmss(duration)
        bean.name = file.name
        bean.path = file.path
        bean.select = false
        // The list is changed on the calling thread, while the adapter refresh below is posted to
        // the UI thread.
        mList.add(bean)
        runOnUiThread {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Audio files reported by the scan are not shown on this screen.
     */
    override fun addAudioFile(fileBean: FileBean) {
    }

    /**
     * End-of-scan callback. It dismisses the loading dialog on the UI thread and shows the empty
     * view when there is no adapter or it has zero items.
     */
    override fun complete() {
        runOnUiThread {
            loadingDialog.dismiss()

            if (adapter == null || adapter!!.getItemCount() == 0) {
                visible(noData)
            } else {
                gone(noData)
            }
        }
    }

    /**
     * Returns the length in milliseconds as reported by the prepared player, or -1 when setting
     * the source or preparing throws. addVideoFile drops any result of zero or less.
     */
    private fun getDuration(path: String): Int {
        try {
            // reset puts the reused player back into its idle state, which is required before
            // setDataSource can be called again after an earlier prepare.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(path)
            mediaPlayer.prepare()
            return mediaPlayer.duration
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }
    }

    /**
     * Output name = save directory + child directory + fixed prefix + current date string + .aac.
     * Two calls that produce the same date string would therefore target the same file.
     */
    private fun toAudio(oldPath: String) {
        val newPath = VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + "提取视频" + TimeUtils.getStringDate() + ".aac"
        FFmpegCommand.runCmd(FFmpegUtils.extractAudio(oldPath, newPath), object : IFFmpegCallBack {
            override fun onStart() {
            }

            override fun onProgress(progress: Int, pts: Long) {
            }

            // Describes the finished output file as a root-level entry (folder_id 0, not a
            // folder), using its name, path, size and modification time, then inserts it into the
            // database.
            override fun onComplete() {
                val file = File(newPath)
                val bean = FileBean()
                bean.file_name = file.name
                bean.file_path = file.path
                bean.file_size = file.length()
                bean.is_folder = false
                bean.save_time = file.lastModified()
                bean.folder_id = 0
                val result = DaoUtilsStore.getInstance().fileDaoUtils.insert(bean)
                if (result) {
                    runOnUiThread {
                        ToastUtil.showToast("提取成功")
                        loadingDialog.dismiss()
                        // Sets EXTRACT_CODE as the result before finish, so the caller receives
                        // it.
                        setResult(EXTRACT_CODE)
                        finish()
                    }
                } else {
                    runOnUiThread {
                        ToastUtil.showToast("提取失败")
                        loadingDialog.dismiss()
                    }
                    // Runs on the FFmpeg callback thread, outside the UI block. If the database
                    // insert fails, the extracted file is deleted so it does not remain without a
                    // matching record.
                    File(newPath).delete()
                }
            }

            // Shows the FFmpeg error code and message and dismisses the dialog. Nothing is written
            // to the database.
            override fun onError(errorCode: Int, errorMsg: String?) {
                runOnUiThread {
                    ToastUtil.showToast("提取视频失败  $errorCode  $errorMsg")
                    loadingDialog.dismiss()
                }
            }

            override fun onCancel() {

            }
        })
    }

    /**
     * Single selection: every item is cleared first, then only the tapped one is set. For example,
     * with three items, tapping position 1 gives false, true, false. The position must be a valid
     * index into mList.
     */
    override fun clickItem(position: Int) {
        for (bean in mList) {
            bean.select = false
        }
        mList[position].select = true
        adapter?.notifyDataSetChanged()
    }

    /**
     * Opens PlayVideoActivity, passing the item's file path under its VIDEO_PATH key.
     */
    override fun longClickItem(position: Int) {
        val i = Intent(this, PlayVideoActivity::class.java)
        i.putExtra(PlayVideoActivity.VIDEO_PATH, mList[position].path)
        startActivity(i)
    }

    override fun onDestroy() {
        // Frees the shared player before the base class tears the activity down.
        mediaPlayer.release()
        super.onDestroy()
    }
}
