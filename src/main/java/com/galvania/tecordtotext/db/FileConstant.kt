package com.galvania.tecordtotext.db

import android.os.Environment

/**
 * Folders of other apps that the import scan files audio under (matched as substrings of a path).
 */
object FileConstant {
    /** WeChat's legacy storage root. */
    val WE_CHAT_ROOT_PATH: String
        get() = Environment.getExternalStorageDirectory().path + "/tencent/MicroMsg"

    /** QQ's received-files folder. */
    val QQ_TENCENT: String
        get() = Environment.getExternalStorageDirectory().path + "/tencent/QQfile_recv"
}
