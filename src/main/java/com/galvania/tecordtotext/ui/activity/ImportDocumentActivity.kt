/*
 * Imports text from a user-chosen document and returns it to the calling screen. The picker
 * accepts any file; the result is turned into a path through FileTextUtils and rejected, with a
 * toast, if the path is empty, the extension is not listed or the size is over 10 MB. Text is
 * extracted on a background thread behind loadingDialog and returned, cut to 10000 characters,
 * under TEXT_KEY with result code SUCCESS_BACK_CODE. onDestroy deletes the documentCache folder in
 * the background.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Intent
import android.net.Uri
import com.bumptech.glide.Glide
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.utils.FileTextUtils
import com.galvania.tecordtotext.utils.FileUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_import_document.*

class ImportDocumentActivity : BaseActivity() {

    private val TO_SELECT_FILE = 1122

    companion object {
        /**
         * Matched with a case-sensitive endsWith on the file name, so an upper-case extension such
         * as ".PDF" is refused.
         */
        val format by lazy { listOf(".doc", ".docx", ".pdf", ".txt", ".epub") }
        const val TEXT_KEY = "text_key"
        /**
         * Passed to setResult instead of RESULT_OK, so callers must compare the result code
         * against this value.
         */
        const val SUCCESS_BACK_CODE = 147
    }

    override fun getLayoutId() = R.layout.activity_import_document

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()

        barBack.setOnClickListener {
            finish()
        }

        btn.setOnClickListener {
            openDocumentFile()
        }

        Glide.with(this).load("file:///android_asset/document/document1.png")
            .into(iv1)
        Glide.with(this).load("file:///android_asset/document/document2.png")
            .into(iv2)
        Glide.with(this).load("file:///android_asset/document/document3.png")
            .into(iv3)
    }

    private fun openDocumentFile() {
        Intent(Intent.ACTION_GET_CONTENT).apply {
            // Any type can be picked, so supported formats are only checked after the choice comes
            // back.
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
        }.also {
            startActivityForResult(it, TO_SELECT_FILE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TO_SELECT_FILE && data != null && data.data != null) {
            val uri: Uri = data.data ?: run {
                ToastUtil.showToast("出错了")
                return
            }

            // A null or empty path shows a toast and leaves the screen open for another try.
            val filePath: String? = FileTextUtils.uriToFileApiQ(this, uri)

            if (filePath.isNullOrEmpty()) {
                ToastUtil.showToast("出错了")
                return
            }

            val file = File(filePath)
            if (format.none { file.name.endsWith(it) }) {
                ToastUtil.showToast("暂不支持该格式")
                return
            }

            // 对比大小
            if (file.length() > 1024 * 1024 * 10) {
                ToastUtil.showToast("文件大于10Mb,无法导入")
                return
            }

            loadingDialog.show()
            // Extraction runs off the main thread, and the result is handled back on the UI
            // thread, where the dialog is dismissed first.
            Thread {
                var text: String = FileTextUtils.getFileText(this, file.path)
                runOnUiThread {
                    loadingDialog.dismiss()
                    // When nothing is found, the screen stays open after the toast and no result
                    // is set.
                    if (text.isEmpty()) {
                        ToastUtil.showToast("未发现文字")
                    } else {
                        // Truncation counts UTF-16 characters, so a 12000-character text returns
                        // its first 10000.
                        text = if (text.length > 10000) {
                            text.substring(0, 10000)
                        } else text

                        Intent().apply {
                            putExtra(TEXT_KEY, text)
                        }.also {
                            setResult(SUCCESS_BACK_CODE, it)
                            finish()
                        }
                    }
                }

            }.apply { start() }
        }

    }

    override fun onDestroy() {
        Thread {
            // Only deleted if the folder exists, on a background thread so closing the screen is
            // not held up.
            val cacheFile = File(cacheDir.absolutePath + File.separator + "documentCache")
            if (cacheFile.exists()) {
                FileUtils.deleteDirectory(cacheFile.path)
            }
        }.start()
        super.onDestroy()
    }

}
