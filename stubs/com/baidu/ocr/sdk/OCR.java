/* Stand-in for the Baidu OCR SDK: it hands the picture-to-text work to Debian's tesseract (chi_sim+eng, or eng alone). */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class OCR {
    private static final OCR INSTANCE = new OCR();

    public static OCR getInstance(Context context) {
        return INSTANCE;
    }

    /** This stand-in is the service itself, so the token is granted at once; no licence file is made. */
    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onResult(new AccessToken());
    }

    /** Recognises the image on a worker thread: one word entry per non-empty line tesseract reads. */
    public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
        new Thread(() -> {
            File image = params.getImageFile();
            if (image == null || !image.isFile()) {
                listener.onError(new OCRError("image file not found: " + image));
                return;
            }
            String text;
            try {
                String langs = run("tesseract", "--list-langs").contains("chi_sim") ? "chi_sim+eng" : "eng";
                text = run("tesseract", image.getPath(), "stdout", "-l", langs,
                        "--psm", params.isDetectDirection() ? "1" : "3");
            } catch (IOException | InterruptedException e) {
                listener.onError(new OCRError(e.getMessage()));
                return;
            }
            List<WordSimple> words = new ArrayList<>();
            for (String line : text.split("\n")) {
                // tesseract puts a space between Chinese characters; written Chinese has none.
                line = line.trim().replaceAll("(?<=\\p{IsHan}) (?=\\p{IsHan})", "");
                if (!line.isEmpty()) words.add(new WordSimple(line));
            }
            listener.onResult(new GeneralResult(words));
        }).start();
    }

    private static String run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        if (p.waitFor() != 0) throw new IOException(command[0] + " exited with " + p.exitValue());
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
