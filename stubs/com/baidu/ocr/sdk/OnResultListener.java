/* Stand-in for the Baidu OCR SDK's result listener; OCR (the stand-in) hands the work to Debian's tesseract. */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

/** Called on a worker thread, as the SDK does; listeners post UI work themselves. */
public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
