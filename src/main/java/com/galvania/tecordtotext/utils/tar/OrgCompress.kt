/*
 * Packs files into an archive and unpacks archives again, leaving the format to implementers
 * through three factory methods for the output stream, input stream and entry. compress clears any
 * existing target and walks each existing file recursively through zipFile. zipFile writes one
 * entry per regular file and an empty entry per empty directory. extract reads entries in order
 * and creates folders or copies bytes, gathering per-file exception messages. Both methods report
 * through the callback only after the archive stream is closed.
 */
package com.galvania.tecordtotext.utils.tar

import android.util.Log
import com.abc.module_data_recovery.utils.tar.ICompress
import com.galvania.tecordtotext.bean.ResultBean
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import org.apache.commons.compress.archivers.ArchiveEntry
import org.apache.commons.compress.archivers.ArchiveInputStream
import org.apache.commons.compress.archivers.ArchiveOutputStream
import org.apache.commons.compress.archivers.cpio.CpioArchiveEntry
import org.apache.commons.compress.archivers.jar.JarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveEntry

interface OrgCompress : ICompress {
    /**
     * No encryption is offered, so the password argument of compress and extract goes unused here.
     */
    override fun isSupportEncrypt(): Boolean = false

    @Throws(FileNotFoundException::class)
    fun getArchiveOutputStream(path: String): ArchiveOutputStream

    @Throws(FileNotFoundException::class)
    fun getArchiveInputStream(path: String): ArchiveInputStream

    fun getArchiveEntry(name: String): ArchiveEntry

    @Throws(IOException::class)
    override fun compress(
        files: List<File>,
        outputZipPath: String,
        password: String?,
        resultCall: (result: ResultBean) -> Unit
    ) {
        // An existing target is deleted so the new archive starts from an empty file; otherwise
        // the parent folders are created so that opening the stream does not fail on a missing
        // folder.
        val outFile = File(outputZipPath)
        if (!outFile.exists()) {
            outFile.parentFile?.mkdirs()
        } else {
            outFile.delete()
        }
        getArchiveOutputStream(outputZipPath).use { output ->
            files.filter { it.exists() }
                .forEach{
                    if (!it.exists()) {
                        return
                    }
                    // The parent path is the prefix and the bare name the entry name, so names
                    // stay relative: /data/a/b.txt becomes entry b.txt, and /data/a/d/x becomes
                    // d/x.
                    zipFile((it.parent ?: "") + File.separator, it.name, output)
                }
        }
        resultCall(ResultBean().apply {
            isComplete = true
            isSuccess = true
        })
    }

    override fun extract(
        inputZipPath: String,
        outputFilePath: String,
        password: String?,
        resultCall: (result: ResultBean) -> Unit
    ) {
        // Each entry's normalized target must start with this directory, so names such as ../x are
        // skipped and never written outside it.
        val outputDir = File(outputFilePath).normalize()
        val errMsg : String = getArchiveInputStream(inputZipPath).use { input ->
            var output: FileOutputStream
            var msg = ""
            // The sequence ends when nextEntry returns null at the end of the archive.
            generateSequence { input.nextEntry }
                .forEach {
                    // Skip entries whose names would lead outside the output directory
                    if (!File(outputFilePath + File.separator + it.name).normalize().startsWith(outputDir)) {
                        return@forEach
                    }
                    if (it.isDirectory) {
                        File(outputFilePath + File.separator + it.name).mkdirs()
                        return@forEach
                    } else {
                        val outputFile = File(outputFilePath + File.separator + it.name)
                        try {
                            if (!outputFile.exists()) {
                                if (outputFile.parentFile?.exists() == false) {
                                    outputFile.parentFile?.mkdirs()
                                }
                                outputFile.createNewFile()
                            }
                            output = outputFile.outputStream()
                            val buffer = ByteArray(1024)
                            // Reading from the archive stream yields only the current entry's
                            // bytes until -1, so each file gets exactly its own data; use closes
                            // the file but not the archive.
                            output.use { out ->
                                generateSequence { input.read(buffer).takeIf { it != -1 } }
                                    .forEach { out.write(buffer, 0, it) }
                            }
                        } catch (e : Exception) {
                            Log.i("myLog",e.stackTraceToString())
                            // A failing entry does not stop extraction; its message is appended
                            // and the next entry is processed.
                            msg += e.message + "、\t"
                        }
                    }
                }
            return@use msg
        }
        resultCall(ResultBean().apply {
            isComplete = true
            isSuccess = true
            // errMsg is empty when every file entry was written without an exception.
            msg = errMsg
        })
    }

    @Throws(IOException::class)
    private fun zipFile(
        folderString: String,
        fileString: String,
        zipOutputStream: ArchiveOutputStream
    ) {
        val file = File(folderString + fileString)
        if (!file.exists()) {
            return
        }
        if (file.isFile) {
            file.inputStream().use { input ->
                val ze = getArchiveEntry(fileString)
                // Tar, Jar and Cpio entries get the file length as their size before
                // putArchiveEntry; any other entry type keeps the size it was created with.
                when (ze) {
                    is TarArchiveEntry -> ze.size = file.length()
                    is JarArchiveEntry -> ze.size = file.length()
                    is CpioArchiveEntry -> ze.size = file.length()
                }
                val buffer = ByteArray(1024)
                zipOutputStream.putArchiveEntry(ze)
                generateSequence { input.read(buffer).takeIf { it != -1 } }
                    .forEach { zipOutputStream.write(buffer, 0, it) }
                zipOutputStream.closeArchiveEntry()
            }
        } else if (file.isDirectory) {
            val fileList = file.listFiles()
            if (fileList.isNullOrEmpty()) {
                // An empty directory is stored as a name ending in the separator, so it is kept in
                // the archive even though it has no files.
                zipOutputStream.putArchiveEntry(getArchiveEntry(fileString + File.separator))
                zipOutputStream.closeArchiveEntry()
            } else {
                fileList.forEach {
                    // folderString stays fixed while the relative name grows, e.g. d then d/x,
                    // keeping every entry name relative to the original parent.
                    zipFile(
                        folderString,
                        fileString + File.separator + it.name,
                        zipOutputStream
                    )
                }
            }
        }
    }

}
