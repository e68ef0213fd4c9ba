package com.galvania.tecordtotext

import com.elmemex.base.BaseApplication

/**
 * Folders and keys shared by the screens. Every folder ends with "/", because callers join them
 * with "+". The folders are read from the running application each time, so they follow the app's
 * external files dir (or its files dir when there is no external storage).
 */
object VoiceConstants {
    /** Root of the saved files; SAVE_CHILD_PATH and SAVE_CHILD_PATH2 are appended to it. */
    val SAVE_PATH: String
        get() = (BaseApplication.application.getExternalFilesDir(null)
            ?: BaseApplication.application.filesDir).path + "/"

    /** Audio library: every saved, imported, converted or recorded audio file. */
    const val SAVE_CHILD_PATH = "audio/"

    /** Videos made from audio for sharing. */
    const val SAVE_CHILD_PATH2 = "video/"

    /** Root of the working files; the *_PATH folders below are appended to it. */
    val CACHE_PATH: String
        get() = (BaseApplication.application.externalCacheDir
            ?: BaseApplication.application.cacheDir).path + "/"

    /** Text-to-speech WAV output. */
    const val ToAudio_PATH = "toAudio/"

    /** Text-to-speech PCM pieces. */
    const val ToAudioTransfer_PATH = "toAudioTransfer/"

    /** 16 kHz mono MP3 copies made for transcription and merging. */
    const val TRANSFER_PATH = "transfer/"

    /** Working files of the live transcription recorder. */
    const val TO_TEXT_PATH = "toText/"

    /** SharedPreferences key of the file list order: 0 newest, 1 oldest, 2 largest, 3 smallest. */
    const val SORT_TYPE = "sort_type"

    /** Speech (TTS/ASR) credentials. */
    const val APP_ID = "YOUR_SPEECH_APP_ID"
    /**
     * These are const, so their values are copied into each use site at compile time. Code that
     * reads them must be rebuilt after a change.
     */
    const val API_KEY = "YOUR_SPEECH_API_KEY"
    const val SECRET_KEY = "YOUR_SPEECH_SECRET_KEY"
}
