/*
 * Shows the tool buttons; each one checks a login gate and then opens a tool screen, and most also
 * log an analytics event. Most tools are launched with startActivityForResult on the host activity
 * under the request codes in the companion, so their results arrive at that activity rather than
 * at this fragment. The two video tools instead open a single-video gallery picker. toAudio takes
 * a video path, extracts its audio with FFmpeg, saves a database record for the new file, and then
 * calls toFilesFragment so the owner can react.
 */
package com.galvania.tecordtotext.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.coder.ffmpeg.utils.FFmpegUtils
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.TimeUtils
import com.elmemex.base.util.ToastUtil
import com.elmemex.base.util.toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.umeng.analytics.MobclickAgent
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.ui.activity.CropActivity
import com.galvania.tecordtotext.ui.activity.LoginActivity
import com.galvania.tecordtotext.ui.activity.MergeActivity
import com.galvania.tecordtotext.ui.activity.RecordActivity
import com.galvania.tecordtotext.ui.activity.TextToVoiceActivity
import com.galvania.tecordtotext.ui.activity.ToolsSelectFileActivity
import com.galvania.tecordtotext.ui.activity.VoiceTranslationActivity
import com.galvania.tecordtotext.utils.GlideEngine
import com.galvania.tecordtotext.utils.OtherUtils
import com.galvania.tecordtotext.utils.permission.PermissionUtils
import java.io.File

class ToolsFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_tools

    /**
     * Set by the owner. It is invoked on the main thread only after an extracted file has been
     * inserted into the database. When it is null, a successful extraction just shows the toast
     * and closes the dialog.
     */
    var toFilesFragment: (() -> Unit)? =null

    // Request codes for the tool pages
    companion object {
        /**
         * The host activity tells all these results apart by code alone, together with the
         * picker's 188. Each value must therefore stay distinct from the others and from 188.
         */
        val TO_TEXT = 8521
        val TEXT_AUDIO = 1548
        val TO_RECODE = 1007
        val TO_AUDIO = 1258
        val TO_GS = 1000
        val TO_HB = 1001
        val TO_FG = 1002
        val TO_CJ = 1003
    }

    /**
     * Wires every button. It relies on the fragment's view already existing, because each view!!
     * throws otherwise.
     */
    override fun initView() {
        super.initView()
        view!!.findViewById<ImageView>(R.id.yyfy).setOnClickListener {
            MobclickAgent.onEvent(context,"30000_tools_phonetic_translation")
            // The gate blocks only when both conditions hold. For example, on channel "_huawei"
            // with "islogin" never stored, the default false sends the user to LoginActivity. On
            // any other channel, the tool opens whether or not the user is logged in.
            if(!SPUtil.getInstance().getBoolean("islogin",false)&&BaseConstant.channel=="_huawei"){
                toast("请先登录")
                startActivity(Intent(requireContext(),LoginActivity::class.java))
            }else{
                startActivity(Intent(context, VoiceTranslationActivity::class.java))
            }


        }
        view!!.findViewById<ImageView>(R.id.videoToText).setOnClickListener {
            MobclickAgent.onEvent(context,"30004_tools_video_to_text")
            if(!SPUtil.getInstance().getBoolean("islogin",false)&&BaseConstant.channel=="_huawei"){
                toast("请先登录")
                startActivity(Intent(requireContext(),LoginActivity::class.java))
            }else{
                // The storage prompt and permission list go to PermissionUtils. showVideo is
                // passed as the action to run from there, so the picker opens only through that
                // helper.
                PermissionUtils.askPermission(requireContext(), "我们将向您申请存储权限以读取本地文件,是否前往授权？",
                    listOf( Manifest.permission.MANAGE_EXTERNAL_STORAGE ),
                    {
                        showVideo()
                    }
                )
            }

        }
        // Opens the same picker with the same request code 188 as the video-to-text button.
        // Nothing passed at launch marks which of the two tools the user chose.
        view!!.findViewById<ImageView>(R.id.videoToAudio).setOnClickListener {
            MobclickAgent.onEvent(context,"30001_tools_videotoaudio")
            if(!SPUtil.getInstance().getBoolean("islogin",false)&&BaseConstant.channel=="_huawei"){
                toast("请先登录")
                startActivity(Intent(requireContext(),LoginActivity::class.java))
            }else{
                PermissionUtils.askPermission(requireContext(), "我们将向您申请存储权限以读取本地文件,是否前往授权？",
                    listOf( Manifest.permission.MANAGE_EXTERNAL_STORAGE ),
                    {
                        showVideo()
                    }
                )
            }

        }
        // context is cast to Activity here, so hosting this fragment in a non-Activity context
        // would throw ClassCastException. The result returns to that activity under TEXT_AUDIO.
        view!!.findViewById<ImageView>(R.id.textToAudio).setOnClickListener {
            MobclickAgent.onEvent(context,"30002_tools_text_to_speech")
            if(!SPUtil.getInstance().getBoolean("islogin",false)&&BaseConstant.channel=="_huawei"){
                toast("请先登录")
                startActivity(Intent(requireContext(),LoginActivity::class.java))
            }else{
                (context as Activity).startActivityForResult(Intent(context, TextToVoiceActivity::class.java),
                    TEXT_AUDIO
                )
            }

        }
        view!!.findViewById<ImageView>(R.id.record).setOnClickListener {
            MobclickAgent.onEvent(context,"30003_tools_recorder")
            if(!SPUtil.getInstance().getBoolean("islogin",false)&&BaseConstant.channel=="_huawei"){
                toast("请先登录")
                startActivity(Intent(requireContext(),LoginActivity::class.java))
            }else{
                (context as Activity).startActivityForResult(Intent(context, RecordActivity::class.java),
                    TO_RECODE
                )
            }

        }
        view!!.findViewById<ImageView>(R.id.picToText).setOnClickListener {
            if(!SPUtil.getInstance().getBoolean("islogin",false)&&BaseConstant.channel=="_huawei"){
                toast("请先登录")
                startActivity(Intent(requireContext(),LoginActivity::class.java))
            }else{
                PermissionUtils.askPermission(requireContext(), "我们将向您申请存储权限以读取本地图片,是否前往授权？",
                    listOf( Manifest.permission.MANAGE_EXTERNAL_STORAGE ),
                    {
                        // Started with plain startActivity, so no result comes back for the image
                        // tool.
                        startActivity(Intent(mActivity, CropActivity::class.java))
                    }
                )
            }

        }
        view!!.findViewById<ImageView>(R.id.conversion).setOnClickListener {
            MobclickAgent.onEvent(context,"30005_tools_audio_format_conversion")
            if(!SPUtil.getInstance().getBoolean("islogin",false)&&BaseConstant.channel=="_huawei"){
                toast("请先登录")
                startActivity(Intent(requireContext(),LoginActivity::class.java))
            }else{
                val intent = Intent(context, ToolsSelectFileActivity::class.java)
                // PAGE_KEY picks the mode of ToolsSelectFileActivity: 0 is format conversion, 1 is
                // separation (TO_FG) and 2 is clipping (TO_CJ). It must stay matched with the
                // request code.
                intent.putExtra(ToolsSelectFileActivity.PAGE_KEY, 0)
                (context as Activity).startActivityForResult(intent, TO_GS)
            }

        }

        // Unlike the three ToolsSelectFileActivity tools, merge has its own screen and sends no
        // PAGE_KEY extra.
        view!!.findViewById<ImageView>(R.id.merge).setOnClickListener {
            MobclickAgent.onEvent(context,"30006_tools_audio_merge")
            if(!SPUtil.getInstance().getBoolean("islogin",false)&&BaseConstant.channel=="_huawei"){
                toast("请先登录")
                startActivity(Intent(requireContext(),LoginActivity::class.java))
            }else{
                (context as Activity).startActivityForResult(Intent(context, MergeActivity::class.java), TO_HB)
            }

        }

        view!!.findViewById<ImageView>(R.id.segmentation).setOnClickListener {
            MobclickAgent.onEvent(context,"30007_tools_audio_separation")
            if(!SPUtil.getInstance().getBoolean("islogin",false)&&BaseConstant.channel=="_huawei"){
                toast("请先登录")
                startActivity(Intent(requireContext(),LoginActivity::class.java))
            }else{
                val intent = Intent(context, ToolsSelectFileActivity::class.java)
                intent.putExtra(ToolsSelectFileActivity.PAGE_KEY, 1)
                (context as Activity).startActivityForResult(intent, TO_FG)
            }

        }

        view!!.findViewById<ImageView>(R.id.tailoring).setOnClickListener {
            MobclickAgent.onEvent(context,"30008_tools_audio_clipping")
            if(!SPUtil.getInstance().getBoolean("islogin",false)&&BaseConstant.channel=="_huawei"){
                toast("请先登录")
                startActivity(Intent(requireContext(),LoginActivity::class.java))
            }else{
                val intent = Intent(context, ToolsSelectFileActivity::class.java)
                intent.putExtra(ToolsSelectFileActivity.PAGE_KEY, 2)
                (context as Activity).startActivityForResult(intent, TO_CJ)
            }

        }
    }

    /**
     * Restricts the gallery to videos and allows exactly one selection. The camera entry and video
     * preview are turned off. The chosen item is delivered to the host activity under request code
     * 188.
     */
    fun showVideo(){
        PictureSelector.create(context as Activity)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .isCamera(false).isPreviewVideo(false)
                .setPictureUIStyle(OtherUtils.getWhiteStyle()).selectionMode(PictureConfig.SINGLE)
                .forResult(188)
    }

    fun toAudio(oldPath:String) {
        // Runs FFmpeg's audio extraction from oldPath into a new .aac file under the app save
        // folder. Callbacks may arrive off the main thread, so all UI work is posted through
        // runOnUiThread, and skipped once the fragment has left its activity. loadingDialog must
        // already exist, or this throws.
        loadingDialog.show()
        // The parts are joined without added separators, so the two constants must supply their
        // own. The time string from TimeUtils.getStringDate keeps names apart between runs, as
        // long as it differs from one run to the next.
        val newPath = VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + "提取视频${TimeUtils.getStringDate()}.aac"
        FFmpegCommand.runCmd(FFmpegUtils.extractAudio(oldPath, newPath), object : IFFmpegCallBack {
            // No start or progress feedback is given beyond the loading dialog already shown.
            override fun onStart() {

            }

            override fun onProgress(progress: Int, pts: Long) {
            }

            override fun onCancel() {

            }

            // Posts the failure toast and closes the dialog. Any partial output file is left where
            // it is.
            override fun onError(errorCode: Int, errorMsg: String?) {
                activity?.runOnUiThread {
                    ToastUtil.showCenterToast("提取失败")
                    loadingDialog.dismiss()
                }
            }

            // Runs on the FFmpeg callback thread, so the file is read and the database insert
            // happens before anything is posted to the UI. The record takes its name, path, size
            // and time from the file on disk, is marked as not a folder and gets folder_id 0.
            override fun onComplete() {
                val file = File(newPath)
                val bean = FileBean()
                bean.file_name = file.name
                bean.file_path = file.path
                bean.file_size = file.length()
                bean.is_folder = false
                bean.save_time = file.lastModified()
                bean.folder_id = 0L
                // The toast, dialog dismissal and owner callback depend on the insert result. The
                // success path is the only place toFilesFragment is called.
                if (DaoUtilsStore.getInstance().fileDaoUtils.insert(bean)) {
                    activity?.runOnUiThread {
                        ToastUtil.showCenterToast("提取成功")
                        loadingDialog.dismiss()
                        toFilesFragment?.invoke()
                    }
                } else {
                    activity?.runOnUiThread {
                        ToastUtil.showCenterToast("提取失败")
                        loadingDialog.dismiss()
                    }
                    // Runs outside runOnUiThread, so the file is deleted even when the fragment
                    // has no activity. This keeps an unrecorded output file from staying on disk.
                    File(newPath).delete()
                }
            }
        })

    }
}
