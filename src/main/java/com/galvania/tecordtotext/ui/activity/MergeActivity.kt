/*
 * Lists the database's non-folder file records, with the list's adapter driving one shared
 * MediaPlayer for playback, and merges the files in selectList into one MP3. Merging runs as a
 * chain. toMp3 fills transferList, and transfer converts one item at a time to a cached mono 16
 * kHz MP3 on a worker thread, then starts the next item on the UI thread. The transferNum setter
 * calls merge once the count reaches selectList.size. merge concatenates the cached copies with
 * ffmpeg, saves a database record for the result, deletes the copies and closes the activity.
 */
package com.galvania.tecordtotext.ui.activity

import android.media.MediaPlayer

import androidx.recyclerview.widget.LinearLayoutManager

import com.coder.ffmpeg.call.IFFmpegCallBack
import com.coder.ffmpeg.jni.FFmpegCommand
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.TimeUtils
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.adapter.Callback
import com.galvania.tecordtotext.adapter.MergeAdapter
import com.galvania.tecordtotext.db.DaoUtilsStore
import com.galvania.tecordtotext.db.FileBean
import com.galvania.tecordtotext.db.gen.FileBeanDao
import com.galvania.tecordtotext.ui.fragment.ToolsSelectFileFragment
import kotlinx.android.synthetic.main.activity_merge.*

import java.io.File

class MergeActivity : BaseActivity(), Callback, MediaPlayer.OnCompletionListener {

    companion object {
        /**
         * Holds the files to merge, in merge order; living in the companion, it outlives any one
         * instance, so onDestroy empties it.
         */
        var selectList = mutableListOf<FileBean>()
    }

    private var adapter: MergeAdapter? = null
    /**
     * Counts finished conversions. It is incremented on an ffmpeg worker thread, so the setter
     * posts merge to the UI thread; with two files, the second increment makes it 2, equal to
     * selectList.size, and starts the merge.
     */
    internal var transferNum = 0
        set(value) {
            field = value
            if (value == selectList.size)
                runOnUiThread { merge() }
        }
    private var mList: List<FileBean> = mutableListOf()
    internal var mergePath = ""
    /**
     * Holds the same objects as selectList, so the path changes made in transfer are what
     * getCommand later reads.
     */
    internal var transferList = mutableListOf<FileBean>()//需要转换的语音
    private var player: MediaPlayer = MediaPlayer()//播放器

    override fun getLayoutId(): Int {
        return R.layout.activity_merge
    }

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true)
                .init()
        player.setOnCompletionListener(this)
        adapter = MergeAdapter(this, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        getDbdata()

        //标题栏
        barBack.setOnClickListener { finish() }

        mergeBtn.setOnClickListener {
            // Cleared first so a second press doesn't append the selection twice and break the
            // index-based chain in transfer.
            transferList.clear()
            toMp3()
        }
    }

    private fun getDbdata() {

        DaoUtilsStore.getInstance().fileDaoUtils.clean()

        mList = DaoUtilsStore.getInstance().fileDaoUtils.queryByQueryBuilder(FileBeanDao.Properties.Is_folder.eq(false))


        adapter?.setData(mList)
    }

    private fun merge() {
        Thread(Runnable {
            FFmpegCommand.runCmd(getCommand(), object : IFFmpegCallBack {
                override fun onStart() {}

                override fun onProgress(progress: Int, pts: Long) {}
                override fun onComplete() {
                    runOnUiThread {
                        val file = File(mergePath)
                        val bean = FileBean()
                        bean.file_name = file.name
                        bean.file_path = file.path
                        bean.file_size = file.length()
                        bean.save_time = file.lastModified()
                        bean.is_folder = false
                        bean.folder_id = 0L

                        // The output is kept only if its record is saved; otherwise the merged
                        // file is deleted.
                        if (DaoUtilsStore.getInstance().fileDaoUtils.insert(bean)) {
                            ToastUtil.showCenterToast("成功")
                            //合并成功
                            loadingDialog.dismiss()
                            setResult(ToolsSelectFileFragment.COMPLETE_CODE)
                        } else {
                            file.delete()
                        }

                        //删除缓存
                        val iterator = transferList.iterator()
                        while (iterator.hasNext()) {
                            val bean = iterator.next()
                            File(bean.file_path).delete()
                        }



                        finish()

                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    runOnUiThread {
                        loadingDialog.dismiss()
                        ToastUtil.showShortToast("合并失败")
                    }
                }

                override fun onCancel() {

                }
            })
        }).start()
    }

    /**
     * 获取合并的命令
     */
    private fun getCommand(): Array<String> {
        // Set here because merge's onComplete reads this field to find the output file.
        mergePath = getMergePath()
        val sb = StringBuffer()
        sb.append("concat:")
        // Joins the paths with '|' for ffmpeg's concat protocol, e.g. cached files /c/a0.mp3 and
        // /c/b1.mp3 give "concat:/c/a0.mp3|/c/b1.mp3".
        for (i in selectList.indices) {
            if (i == selectList.size - 1) {
                sb.append(selectList[i].file_path)
            } else {
                sb.append(selectList[i].file_path + "|")
            }
        }
        // Copying the stream without re-encoding relies on transfer having brought every input to
        // the same MP3 settings; -y overwrites an existing output.
        return arrayOf("ffmpeg", "-y", "-i", sb.toString(), "-acodec", "copy", mergePath)

    }

    private fun toMp3() {
        loadingDialog.setTitleText("请稍后...")
        loadingDialog.show()
        // Reset so conversions from an earlier press don't count toward the merge trigger.
        transferNum = 0
        for (i in selectList.indices) {
            transferList.add(selectList[i])
        }
        if (transferList.size > 0) {
            // Only the first conversion starts here; each onComplete starts the next one.
            transfer(transferList[0])
        }
    }

    internal fun transfer(bean: FileBean) {
        if (transferList.indexOf(bean) != -1) {

            // The name loses its last extension, if it has one. The place in the list keeps two
            // picks with the same base name (e.g. "a.wav" and "a.mp3") from sharing one copy.
            val name = bean.file_name.substringBeforeLast(".")
            val mp3Path = VoiceConstants.CACHE_PATH+VoiceConstants.TRANSFER_PATH + name + transferList.indexOf(bean) + ".mp3"

            // Re-encodes to MP3, mono at 16000 Hz, so all inputs share one format before the
            // concat step.
            val command = arrayOf("ffmpeg", "-y", "-i", bean.file_path, "-acodec", "libmp3lame", "-ac", "1", "-ar", "16000", mp3Path)

            Thread(Runnable {
                FFmpegCommand.runCmd(command, object : IFFmpegCallBack {
                    override fun onStart() {

                    }

                    override fun onProgress(progress: Int, pts: Long) {

                    }

                    override fun onComplete() {
                        // Points the bean at its cached MP3 so the concat reads the converted file
                        // and merge's cleanup deletes the copy, not the original.
                        bean.file_path = mp3Path
                        transferNum++
                        if (transferList.indexOf(bean) != transferList.size - 1) {
                            runOnUiThread { transfer(transferList[transferList.indexOf(bean) + 1]) }
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        runOnUiThread {
                            ToastUtil.showCenterToast("合并失败")

                            // Only the items before this one were converted and point at cache
                            // copies; this item and the later ones still hold the user's files.
                            val iterator = transferList.iterator()
                            while (iterator.hasNext()) {
                                val converted = iterator.next()
                                if (converted === bean) break
                                File(converted.file_path).delete()
                            }
                            loadingDialog.dismiss()
                        }
                    }

                    override fun onCancel() {

                    }
                })
            }).start()
        }
    }

    private fun getMergePath(): String {
        // Built from the save folders plus the date string from TimeUtils; because of -y, a file
        // that already has this name is overwritten.
        return VoiceConstants.SAVE_PATH + VoiceConstants.SAVE_CHILD_PATH + "合并" + TimeUtils.getStringDate() + ".mp3"
    }

    override fun onDestroy() {
        // Emptied so the next instance doesn't start with this selection, since the companion list
        // outlives the activity.
        selectList.clear()
        transferList.clear()
        //关闭播放器
        try {
            player.stop()
            player.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun clickFolder(bean: FileBean) {

    }

    override fun noData(empty: Boolean) {

    }

    override fun setDataSource(path: String) {
        LogUtils.e("---------------设置音频资源 $path")
        try {
            player.reset()
            player.setDataSource(path)
            // Prepares synchronously; on a bad path the exception is only printed and the player
            // stays unprepared.
            player.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun pause() {
        LogUtils.e("---------------暂停音频")
        player.pause()
    }

    override fun start() {
        LogUtils.e("---------------播放音频")
        player.start()
    }

    override fun onCompletion(mp: MediaPlayer) {
        LogUtils.e("---------------播放结束")
        adapter?.reData()
    }
}
