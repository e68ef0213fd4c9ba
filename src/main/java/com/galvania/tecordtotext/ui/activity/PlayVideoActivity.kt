/*
 * Plays the video file whose path comes in the VIDEO_PATH intent extra and starts playback as soon
 * as the view is set up. When the extra is missing, nothing is loaded.
 */
package com.galvania.tecordtotext.ui.activity

import com.elmemex.base.baseclass.BaseActivity
import com.galvania.tecordtotext.R
import kotlinx.android.synthetic.main.activity_play_video.*

class PlayVideoActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_play_video

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()
        val videoPath = intent.getStringExtra(VIDEO_PATH)
        if (videoPath != null) {
            videoView.setVideoPath(videoPath)
            videoView.start()
        }


    }

    companion object {
        const val VIDEO_PATH = "path"
    }

}
