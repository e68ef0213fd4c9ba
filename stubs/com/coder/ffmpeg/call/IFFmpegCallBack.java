/* Stand-in for the FFmpegCommand library's callback: FFmpegCommand (the stand-in) hands the work to Debian's ffmpeg program. */
package com.coder.ffmpeg.call;

/** All methods stay abstract: a Fragment implementing this inherits onStart() from Fragment. */
public interface IFFmpegCallBack {
    void onStart();

    void onProgress(int progress, long pts);

    void onCancel();

    void onComplete();

    void onError(int errorCode, String errorMsg);
}
