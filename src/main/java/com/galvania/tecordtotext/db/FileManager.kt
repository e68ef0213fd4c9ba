/*
 * Walks a file tree one level at a time up to a given depth and reports media files to a
 * ScanCallBack by extension. scanFile drives the walk and hands each file to sendFile. sendFile
 * matches the file against FileType and picks the callback. Every callback runs on the calling
 * thread.
 */
package com.galvania.tecordtotext.db

import android.util.Log

import java.io.File
import java.util.LinkedList

class FileManager {

    fun scanFile(rootFile: File, num: Int, callback: ScanCallBack) {
        // A missing root returns before complete, so the callback never learns that the scan
        // ended.
        if (!rootFile.exists()) return
        val start = System.currentTimeMillis()
        var files: LinkedList<File>? = null

        // 第一次查询文件夹
        if (rootFile.isDirectory) {
            if (!rootFile.listFiles().isNullOrEmpty()) {
                files = LinkedList(rootFile.listFiles()?.toList() ?: emptyList())
            }
        } else if (rootFile.isFile) {
            // A root that is itself a file skips the zero-length test, and the level loop then has
            // nothing to do.
            sendFile(rootFile, callback)
        }

        // 逐层遍历，最多 num 层
        for (i in 0 until num) {
            val newFiles = LinkedList<File>()
            while (!files.isNullOrEmpty()) {
                val file = files.removeLast()
                if (!file.exists()) continue
                if (file.isDirectory) {
                    // A directory whose listing comes back null is skipped.
                    newFiles.addAll(file.listFiles() ?: continue)
                } else if (file.isFile && file.length() != 0L) {
                    sendFile(file, callback)
                }
            }
            // files is empty here, so this makes the collected entries the next level.
            files?.addAll(newFiles)
        }
        val end = System.currentTimeMillis()
        Log.e("时间时间 消耗时间", (end - start).toString())
        callback.complete()
    }

    private fun sendFile(file: File, callback: ScanCallBack) {
        for (type in FileType.values()) {
            if (type.isContain(file)) {
                when (type) {
                    FileType.music -> {
                        val fileBean = FileBean()
                        fileBean.file_name = file.name
                        fileBean.file_path = file.path
                        fileBean.file_size = file.length()
                        fileBean.save_time = file.lastModified()
                        callback.addAudioFile(fileBean)
                    }

                    FileType.video -> {
                        callback.addVideoFile(file)
                    }
                }
            }
        }
    }

    interface ScanCallBack {
        fun addAudioFile(fileBean: FileBean)
        fun addVideoFile(file: File)
        fun complete()
    }

    enum class FileType(vararg val format: String) {
        music(".mp3", ".wav", ".m4a", ".amr", ".wma", ".ogg", ".aac"),
        video(".mp4");

        /**
         * Case-insensitive suffix match, so song.MP3 counts as music but a bare name "mp3" does
         * not.
         */
        fun isContain(file: File): Boolean {
            for (string in format) {
                if (file.name.endsWith(string, true)) return true
            }
            return false
        }
    }
}
