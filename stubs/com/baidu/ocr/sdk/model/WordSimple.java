/* Stand-in for the Baidu OCR SDK's recognised text entry: one line of Debian tesseract's output. */
package com.baidu.ocr.sdk.model;

public class WordSimple {
    private final String words;

    public WordSimple(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
