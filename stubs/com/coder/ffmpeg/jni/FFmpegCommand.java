/* Stand-in for the FFmpegCommand library (native FFmpeg): it hands the work to Debian's ffmpeg program. */
package com.coder.ffmpeg.jni;

import com.coder.ffmpeg.call.IFFmpegCallBack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs synchronously on the caller's thread (callers start their own Thread, and SegmentationActivity
 * reads the output right after runCmd returns); the callback runs on that thread too.
 */
public class FFmpegCommand {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static boolean debug;

    public static void setDebug(boolean debug) {
        FFmpegCommand.debug = debug;
    }

    public static Integer runCmd(String[] cmd) {
        return runCmd(cmd, null);
    }

    /** Returns ffmpeg's exit code (0 on success). An interrupt of the calling thread kills ffmpeg and reports onCancel. */
    public static Integer runCmd(String[] cmd, IFFmpegCallBack callBack) {
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-nostdin");
        args.add("-hide_banner");
        // -t, or -ss with -to, shortens the output; progress is measured against that length.
        double limit = -1, from = 0, to = -1;
        for (int i = 0; i < cmd.length; i++) {
            if (i == 0 && "ffmpeg".equals(cmd[0])) continue;
            if (i + 1 < cmd.length) {
                if ("-t".equals(cmd[i])) limit = parseDouble(cmd[i + 1]);
                if ("-ss".equals(cmd[i])) from = parseDouble(cmd[i + 1]);
                if ("-to".equals(cmd[i])) to = parseDouble(cmd[i + 1]);
            }
            args.add(cmd[i]);
        }
        if (to > from) limit = to - from;
        long limitMs = (long) (limit * 1000);
        if (callBack != null) callBack.onStart();
        Process process;
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
        } catch (IOException e) {
            if (callBack != null) callBack.onError(-1, e.getMessage());
            return -1;
        }
        StringBuilder tail = new StringBuilder();
        try {
            Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            long durationMs = -1;
            int lastProgress = -1;
            int c;
            // ffmpeg ends its status lines with '\r', so both '\r' and '\n' end a line.
            while ((c = in.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) continue;
                String text = line.toString();
                line.setLength(0);
                if (debug) System.out.println("ffmpeg: " + text);
                tail.append(text).append('\n');
                if (tail.length() > 2000) tail.delete(0, tail.length() - 2000);
                Matcher m = DURATION.matcher(text);
                if (durationMs < 0 && m.find()) {
                    durationMs = toMs(m);
                    if (limitMs > 0 && limitMs < durationMs) durationMs = limitMs;
                }
                m = TIME.matcher(text);
                if (m.find() && durationMs > 0 && callBack != null) {
                    long ms = toMs(m);
                    int progress = (int) Math.min(100, ms * 100 / durationMs);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        callBack.onProgress(progress, ms);
                    }
                }
            }
            int exit = process.waitFor();
            if (callBack != null) {
                if (exit == 0) callBack.onComplete();
                else callBack.onError(exit, tail.toString().trim());
            }
            return exit;
        } catch (InterruptedException e) {
            process.destroy();
            if (callBack != null) callBack.onCancel();
            Thread.currentThread().interrupt();
            return -2;
        } catch (IOException e) {
            process.destroy();
            if (callBack != null) callBack.onError(-1, e.getMessage());
            return -1;
        }
    }

    private static long toMs(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60
                + Double.parseDouble(m.group(3))) * 1000);
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
