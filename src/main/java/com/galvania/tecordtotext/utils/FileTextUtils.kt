/*
 * Turns a document on disk into plain text. getFileText picks a reader by the path's suffix: plain
 * text is read in chunks, .doc goes through POI's HWPF, .docx is unzipped into the cache and its
 * document.xml is read by parseDocumentXmlByPull, PDFs are read page by page with iText, and EPUB
 * content is joined and stripped of HTML. uriToFileApiQ turns a file or content URI into a path
 * the readers can take, copying content data into the same documentCache folder that readDocx
 * uses. The text, .doc, PDF and EPUB readers catch read errors and return whatever text was
 * gathered, often an empty string.
 */
package com.galvania.tecordtotext.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.text.Html
import android.util.Xml
import com.itextpdf.text.pdf.PdfReader
import com.itextpdf.text.pdf.parser.PdfTextExtractor
import com.galvania.tecordtotext.utils.tar.ZipCompressImpl
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import nl.siegmann.epublib.epub.EpubReader
import nl.siegmann.epublib.service.MediatypeService
import org.apache.poi.hwpf.HWPFDocument
import org.apache.poi.poifs.filesystem.POIFSFileSystem
import org.xmlpull.v1.XmlPullParser

object FileTextUtils {
    /**
     * 读取文件前25000字符
     *
     * @param filepath
     * 带路径的文件名
     * @return 字符串
     */
    fun readFileContent(filepath: String): String {
        // Stays empty if the file cannot be opened; an IOException in the middle of reading
        // returns the text appended so far.
        var res = ""
        try {
            val inputStream: InputStream = FileInputStream(File(filepath))
            val inputStreamReader = InputStreamReader(inputStream)
            val reader = BufferedReader(inputStreamReader)
            val temp = CharArray(1024)
            var len = 0
            // The limit is checked before each append, so the text can pass 25000 characters by up
            // to one 1024-char chunk. The chunks are joined as read, so the text stays exact, and
            // the reader closes the file when done.
            reader.use {
                while (reader.read(temp).also { len = it } != -1 && res.length < 25000) res =
                    res + String(temp, 0, len)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.toString()
        }
        return res
    }

    /**
     * 读取doc文件
     *
     * @param path:文件路径
     * @return 字符串
     */
    fun readDoc(path: String): String {
        var result = ""
        try {
            val fis = FileInputStream(path)
            // use closes the stream even when POI throws, and any exception leaves result empty.
            fis.use {
                val ps = POIFSFileSystem(fis)
                val doc = HWPFDocument(ps)
                result = doc.text.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 读取docx
     *
     * @param context
     * @param path docx路径
     * @return 字符串
     */
    fun readDocx(context: Context, path: String): String {
        //获取文件
        val file = File(path)
        // 读取 docx 压缩包下的word/document.xml 文件
        //打开docx获得一个压缩包
        //缓存目录放在cache下的documentCache下
        val documentCache =
            context.cacheDir.absolutePath + File.separator + "documentCache"
        //判断documentCache文件夹是否存在
        val documentCacheDir = File(documentCache)
        if (!documentCacheDir.exists()) documentCacheDir.mkdirs()
        // The folder is named after the file without its last extension, so report.docx unpacks to
        // documentCache/report; a name with no dot makes substring throw.
        val unZipPath =
            documentCache + File.separator + file.name.substring(
                0,
                file.name.lastIndexOf(".")
            )
        val documentFilePath = unZipPath + File.separator + "word" + File.separator + "document.xml"
        val zipFile = File(unZipPath)
        //检查是否存在，存在的话先删了
        if (zipFile.exists()) FileUtils.deleteDirectory(unZipPath)
        val res = StringBuffer()
        val compressManager = ZipCompressImpl()
        // res is filled only in the callback given to extract, where each text run is followed by
        // a tab, so runs "Hello" and "World" give "Hello\tWorld\t"; an empty list appends nothing.
        compressManager.extract(file.path, unZipPath, null) {
            val strs = parseDocumentXmlByPull(documentFilePath)
            if (strs.size == 0) res.append("")  else  for (s in strs) {
              res.append(s).append("\t")
            }

        }
        return res.toString()
    }

    /**
     * 读取pdf
     *
     * @param path pdf路径
     * @return 字符串
     */
    fun readPdf(path: String): String {
        val result = StringBuilder()
        try {
            val bf = PdfReader(path)
            // iText numbers pages from 1, so the range runs from 1 to numberOfPages inclusive; the
            // page texts are joined with no separator.
            for (i in 1 until bf.numberOfPages + 1) {
                result.append(PdfTextExtractor.getTextFromPage(bf, i))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result.toString()
    }

    /**
     * 读取epub
     *
     * @param path
     * epub路径
     * @return 字符串
     */
    fun readEpub(path: String): String {
        val s = StringBuffer()
        try {
            val epubReader = EpubReader()
            // Resources of the listed media types are loaded lazily, so images, audio and video
            // are not read up front.
            val book =
                epubReader.readEpubLazy(
                    path, "UTF-8", mutableListOf(
                        MediatypeService.CSS,
                        MediatypeService.GIF,
                        MediatypeService.JPG,
                        MediatypeService.PNG,
                        MediatypeService.MP3,
                        MediatypeService.MP4
                    )
                )
            val contents = book.contents
            for (res in contents) {
                val data = res.data
                // decodeToString reads each content resource as UTF-8, and a newline separates one
                // resource from the next.
                s.append(data.decodeToString())
                s.append("\n")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val ss = s.toString()
        // fromHtml drops the markup from the joined XHTML; Android 7.0 and later use the overload
        // that takes a flag, older versions the one-argument form. A failed read still converts
        // whatever was gathered.
        return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                ss,
                Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(ss))
                .toString()
    }

    /**
     * Pull解析xml
     * @param path document.xml文件的路径
     * @return List<String>所有节点内容组成的集合
     */
    internal fun parseDocumentXmlByPull(path: String): List<String> {
        val list: MutableList<String>
        val file = File(path)
        //判断文件是否存在
        if (!file.exists()) return mutableListOf()
        val inputStream = FileInputStream(path)
        var type: Int
        val parser = Xml.newPullParser()
        parser.setInput(inputStream, "UTF-8")
        type = parser.eventType
        list = mutableListOf()
        // Walks every event; at each start tag named t, nextText returns its text and leaves the
        // parser on the end tag, so the following next moves past it.
        while (type != XmlPullParser.END_DOCUMENT) {
            when (type) {
                XmlPullParser.START_TAG -> if ("t" == parser.name) list.add(parser.nextText())
            }
            type = parser.next()
        }
        inputStream.close()
        return list
    }

    /*
    * 根据扩展名获取文本
    * */
    fun getFileText(context: Context, path: String): String {
        return when {
            // Suffix matches ignore case, so NOTES.TXT goes to readFileContent; a .docx path does
            // not match .doc because its last character differs. Any path that matches no suffix
            // gives an empty string.
            mutableListOf(".txt").any { path.endsWith(it, true) } -> readFileContent(path)
            mutableListOf(".doc").any { path.endsWith(it, true) } -> readDoc(path)
            mutableListOf(".docx").any { path.endsWith(it, true) } -> readDocx(context, path)
            mutableListOf("pdf").any { path.endsWith(it, true) } -> readPdf(path)
            mutableListOf(".epub").any { path.endsWith(it, true) } -> readEpub(path)
            else -> ""
        }
    }

    fun uriToFileApiQ(context: Context, uri: Uri): String? {
        var file: File? = null
        //android10以上转换
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            file = File(uri.path)
        } else if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            //把文件复制到沙盒目录
            val contentResolver = context.contentResolver
            val cursor = contentResolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                //获取自己的文件名
                val displayName: String =
                    cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                try {
                    // If the provider gives no stream, the result is an empty string rather than
                    // null.
                    val inputStream = contentResolver.openInputStream(uri) ?: return ""
                    val fileCache =
                        File(context.cacheDir.absolutePath + File.separator + "documentCache")
                    if (!fileCache.exists()) fileCache.mkdirs()
                    // only the last path segment, so the copy stays inside documentCache
                    file = File(
                        context.cacheDir.absolutePath + File.separator + "documentCache",
                        File(displayName).name
                    )
                    val os =
                        FileOutputStream(file)
                    inputStream.use {
                        os.use {
                            inputStream.copyTo(os)
                        }
                    }
                    os.close()
                    inputStream.close()
                } catch (e: IOException) {
                    // A failed copy returns null rather than the path of a partly written file.
                    file = null
                    e.printStackTrace()
                }
            }
        }
        return file?.absolutePath
    }
}
