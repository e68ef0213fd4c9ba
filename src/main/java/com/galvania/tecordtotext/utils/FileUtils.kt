package com.galvania.tecordtotext.utils

import java.io.File

/**
 * Copying and deleting files on disk.
 */
object FileUtils {
    /**
     * Copies src to dst, creating dst's folder; returns false when the copy fails.
     */
    fun copyFile(src: File, dst: File): Boolean {
        return try {
            dst.parentFile?.mkdirs()
            // overwrite = true replaces an existing dst.
            src.copyTo(dst, true)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Deletes the folder at path with everything in it (or the file at path).
     */
    fun deleteDirectory(path: String): Boolean = File(path).deleteRecursively()

    /**
     * Deletes one file; true only when it existed and is now gone.
     */
    fun deleteSingleFile(path: String?): Boolean {
        if (path == null) return false
        val file = File(path)
        // A directory or a missing path returns false and is left untouched.
        return file.isFile && file.delete()
    }
}
