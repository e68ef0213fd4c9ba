/* Stand-in for the FFmpegCommand library's command builders: the arrays are run by Debian's ffmpeg program. */
package com.coder.ffmpeg.utils;

public class FFmpegUtils {

    /** Cuts srcFile from startTime to endTime (whole seconds) into targetFile, copying the audio stream. */
    public static String[] cutAudio(String srcFile, int startTime, int endTime, String targetFile) {
        return new String[]{"ffmpeg", "-y", "-i", srcFile, "-ss", String.valueOf(startTime),
                "-to", String.valueOf(endTime), "-vn", "-acodec", "copy", targetFile};
    }

    /** Takes the audio track out of a video; the codec follows targetFile's extension. */
    public static String[] extractAudio(String srcFile, String targetFile) {
        return new String[]{"ffmpeg", "-y", "-i", srcFile, "-vn", targetFile};
    }

    /** Converts srcFile to the format given by targetFile's extension (.mp3, .wav, .aac). */
    public static String[] transformAudio(String srcFile, String targetFile) {
        return new String[]{"ffmpeg", "-y", "-i", srcFile, "-vn", targetFile};
    }
}
