/*
 * Lets the user pick a gallery image, crop it, run general text recognition on the crop and open
 * TextToVoiceActivity with the recognized text. initView requests an OCR access token, fixes a
 * timestamped JPEG path under the cache's imgCache folder and opens the picker at once. The picked
 * image is decoded twice, bounds first and then downsampled, and given to iv_crop. A button press
 * crops, writes the JPEG and starts recognition, which joins the words with tabs. Failures in the
 * token request, file writing or recognition dismiss the scan dialog, show a toast and close the
 * screen, and onDestroy deletes imgCache on a background thread.
 */
package com.galvania.tecordtotext.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.provider.MediaStore
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.GeneralBasicParams
import com.baidu.ocr.sdk.model.GeneralResult
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.ToastUtil
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.ui.dialog.ScanAnimDialog
import com.galvania.tecordtotext.utils.FileUtils
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.android.synthetic.main.activity_crop.*

class CropActivity : BaseActivity() {

    // Matched in onActivityResult to tell the picker's result apart from other results.
    private val REQUEST_CODE_GALLERY = 123
    // Created on first use; the click handler shows it, and saveImage and both recognition
    // callbacks dismiss it.
    private val scanAnimDialog by lazy { ScanAnimDialog(this) }

    // Set once in initView, so repeated crops in one session overwrite the same file, because
    // saveImage opens it without append.
    private lateinit var imgFile: File

    override fun getLayoutId() = R.layout.activity_crop

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).init()
        // The token request is asynchronous and a success is ignored; on failure the callback
        // switches to the UI thread before it toasts and finishes.
        OCR.getInstance(this).initAccessToken(object : OnResultListener<AccessToken> {
            override fun onResult(result: AccessToken?) {}

            override fun onError(error: OCRError?) {
                runOnUiThread {
                    ToastUtil.showToast("出错了")
                    finish()
                }
            }
        }, applicationContext)

        // This folder path must match the one onDestroy deletes, or the saved crops would stay in
        // the cache.
        File(cacheDir.absolutePath + File.separator + "imgCache").apply {
            if (!exists()) mkdirs()
        }.also {
            imgFile = File(it.absolutePath, "${System.currentTimeMillis()}.jpg")
        }

        // No image is shown until the picker returns to onActivityResult.
        gallery(REQUEST_CODE_GALLERY)

        btn.setOnClickListener {
            // When canRightCrop returns false the click does nothing: no dialog, no file, no
            // recognition.
            if (iv_crop.canRightCrop()) {
                scanAnimDialog.show()
                val bitmap = iv_crop.crop()
                // Recognition reads the file, so it must be written before recGeneralBasic is
                // called; a failed write has already closed the screen.
                if (saveImage(bitmap, imgFile)) recGeneralBasic(imgFile)
            }
        }
    }

    private fun gallery(code: Int) {
        val getAlbum =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        //隐藏广告
        ForegroundObserver.hideAd = true
        // The chosen image arrives in onActivityResult under this code.
        startActivityForResult(getAlbum, code)
    }

    // Returns true only after the JPEG is written at quality 100; on IOException it has already
    // dismissed the dialog, toasted and finished, so the false result only tells the caller to
    // skip recognition.
    private fun saveImage(bitmap: Bitmap, saveFile: File): Boolean {
        try {
            val fos = FileOutputStream(saveFile, false)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            scanAnimDialog.dismiss()
            ToastUtil.showToast("出错了")
            finish()
            return false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The else branch finishes the screen for a cancelled picker, a missing URI and also any
        // other request code.
        if (requestCode == REQUEST_CODE_GALLERY && data != null && data.data != null)
            try {
                val resolver = contentResolver
                val cropUri = data.data
                // 优化压缩图片
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                resolver.openInputStream(cropUri!!).use {
                    BitmapFactory.decodeStream(it, Rect(), options)
                }
                options.inJustDecodeBounds = false
                options.inSampleSize = calculateSampleSize(options)

                // A second stream is opened because the first one was consumed by the bounds pass;
                // if decoding returns null, the ?.apply skips it and the crop view gets no image.
                resolver.openInputStream(cropUri).use {
                    BitmapFactory.decodeStream(it, Rect(), options)
                }?.apply {
                    iv_crop.setImageToCrop(this)
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                ToastUtil.showToast("出错了")
                finish()
            }
        else finish()

    }

    /**
     * <p>根据源图尺寸（宽或高）和目标尺寸判断缩放的比例</p>
     *
     * @param options BitmapFactory.Options
     * @return 缩放比例，最小为1
     */
    private fun calculateSampleSize(options: BitmapFactory.Options): Int {
        // Example: a 4000x3000 image has width as the larger side, so the result is 4000/1800 = 2
        // by integer division; a 2000x1000 image gives 2000/1800 = 1, so it is not scaled.
        var inSampleSize = 1
        val outHeight = options.outHeight
        val outWidth = options.outWidth
        val MAX = 1800
        //大于目标比例才需要进行缩放
        if (outHeight > MAX || outWidth > MAX) {
            inSampleSize = if (outHeight > outWidth) {
                outHeight / MAX
            } else {
                outWidth / MAX
            }
        }
        // Images within 1800 on both sides, and failed bounds decodes that leave negative sizes,
        // keep the value 1 from the start.
        if (inSampleSize < 1) inSampleSize = 1
        return inSampleSize
    }

    private fun recGeneralBasic(file: File) {
        // 通用文字识别参数设置
        val param = GeneralBasicParams().apply {
            isDetectDirection = true // 检测图像朝向
            imageFile = file
        }
        // The callbacks post to the UI thread before touching the dialog or starting an activity.
        OCR.getInstance(this).recognizeGeneralBasic(param, object : OnResultListener<GeneralResult> {
            override fun onResult(result: GeneralResult) {
                runOnUiThread {
                    scanAnimDialog.dismiss()
                    val text = StringBuilder()
                    // Each word entry is followed by a tab, so the text ends with a tab. An empty
                    // word list still opens the next screen with an empty string.
                    for (sentence in result.wordList) {
                        text.append(sentence.words).append("\t")
                    }
                    // On success this screen stays open under TextToVoiceActivity, unlike the
                    // error paths.
                    Intent(this@CropActivity, TextToVoiceActivity::class.java).apply {
                        putExtra("pic_text", text.toString())
                    }.also { startActivity(it) }
                }
            }

            override fun onError(error: OCRError) {
                runOnUiThread {
                    scanAnimDialog.dismiss()
                    ToastUtil.showToast("出错了:" + error.message)
                    finish()
                }
            }
        })
    }

    override fun onDestroy() {
        // The folder is deleted off the main thread, removing imgFile along with anything else in
        // imgCache.
        Thread {
            FileUtils.deleteDirectory(cacheDir.absolutePath + File.separator + "imgCache")
        }.start()
        super.onDestroy()
    }
}
