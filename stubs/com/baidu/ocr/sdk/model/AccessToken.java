/* Stand-in for the Baidu OCR SDK's access token: recognition runs locally through Debian's tesseract, so no service token is needed. */
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
