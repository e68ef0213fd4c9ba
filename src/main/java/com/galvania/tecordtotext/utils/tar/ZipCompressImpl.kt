/*
 * Supplies the zip format to OrgCompress, so its compress and extract work on zip files.
 */
package com.galvania.tecordtotext.utils.tar

import java.io.File
import java.io.FileNotFoundException
import org.apache.commons.compress.archivers.ArchiveEntry
import org.apache.commons.compress.archivers.ArchiveInputStream
import org.apache.commons.compress.archivers.ArchiveOutputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream

class ZipCompressImpl : OrgCompress {
    /**
     * The target's parent folders are created in compress before this stream is opened.
     */
    @Throws(FileNotFoundException::class)
    override fun getArchiveOutputStream(path: String): ArchiveOutputStream =
        ZipArchiveOutputStream(File(path).outputStream())

    /**
     * ZipArchiveEntry matches none of the types in zipFile's size check, so no size is set here up
     * front.
     */
    override fun getArchiveEntry(name: String): ArchiveEntry =
        ZipArchiveEntry(name)

    @Throws(FileNotFoundException::class)
    override fun getArchiveInputStream(path: String): ArchiveInputStream =
        File(path).let { input ->
            ZipArchiveInputStream(input.inputStream())
        }
}
