/* Stand-in for the Baidu speech SDK's recogniser: it records through AudioRecord and hands the audio to Debian's pocketsphinx_continuous (pocketsphinx-en-us model). */
package com.baidu.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * "asr.start" records 16 kHz mono 16-bit audio (or, with an "infile" parameter, reads that PCM file) until "asr.stop" (or "asr.cancel", or 60 s, or a
 * failed read), then sends asr.partial (final_result) and asr.finish. Only English pids have a model.
 */
class AsrEventManager implements EventManager {
    private static final int RATE = 16000;
    private static final int MAX_BYTES = RATE * 2 * 60;

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Session session;

    private static class Session {
        volatile boolean stop;
        volatile boolean cancel;
    }

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void send(String name, String params, byte[] data, int offset, int length) {
        if ("asr.start".equals(name)) {
            if (session != null) session.cancel = session.stop = true;
            session = null;
            int pid;
            String infile;
            try {
                // With no params or no pid the pid is 15372, which the check below rejects, so
                // this stub finishes with error 5 and never records; the real SDK starts
                // recognition with its default model.
                pid = params == null ? 15372 : new JSONObject(params).optInt("pid", 15372);
                infile = params == null ? "" : new JSONObject(params).optString("infile", "");
            } catch (JSONException e) {
                finish(5, "bad asr.start parameters: " + e.getMessage());
                return;
            }
            if (pid != 1737 && pid != 17372) {
                finish(5, "no recognition model for pid " + pid + " (English only: 1737, 17372)");
                return;
            }
            Session s = new Session();
            session = s;
            new Thread(() -> {
                if (infile.isEmpty()) record(s);
                else readFile(s, infile);
            }, "asr").start();
        } else if ("asr.stop".equals(name) && session != null) {
            session.stop = true;
        } else if ("asr.cancel".equals(name) && session != null) {
            session.cancel = session.stop = true;
        }
    }

    /** "infile": a 16 kHz mono 16-bit PCM file is recognised instead of the microphone. */
    private void readFile(Session s, String infile) {
        byte[] pcm;
        try {
            pcm = java.nio.file.Files.readAllBytes(new File(infile).toPath());
        } catch (IOException e) {
            finish(3, "cannot read infile: " + e.getMessage());
            return;
        }
        post("asr.ready", "{}");
        result(s, pcm);
    }

    private void record(Session s) {
        AudioRecord rec;
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 3200);
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                rec.release();
                throw new IllegalStateException("AudioRecord not initialized");
            }
            rec.startRecording();
        } catch (RuntimeException e) {
            finish(3, "recorder open failed: " + e.getMessage());
            return;
        }
        post("asr.ready", "{}");
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] buf = new byte[3200];
        // Nothing is recognised until recording ends, at the latest after MAX_BYTES = 16000 x 2 x
        // 60 = 1,920,000 bytes; the real SDK streams partial results while the user speaks, but
        // this stub sends a single final asr.partial after the stop.
        while (!s.stop && pcm.size() < MAX_BYTES) {
            int n = rec.read(buf, 0, Math.min(buf.length, MAX_BYTES - pcm.size()));
            if (n < 0) break;
            if (n > 0) {
                pcm.write(buf, 0, n);
                continue;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        rec.stop();
        rec.release();
        result(s, pcm.toByteArray());
    }

    private void result(Session s, byte[] pcm) {
        if (s.cancel) {
            post("asr.exit", "{}");
            return;
        }
        String text;
        try {
            text = recognise(pcm);
        } catch (IOException | InterruptedException e) {
            finish(5, "recogniser failed: " + e.getMessage());
            return;
        }
        if (text.isEmpty()) {
            finish(7, "No recognition result match.");
            return;
        }
        try {
            post("asr.partial", new JSONObject().put("result_type", "final_result").put("best_result", text)
                    .put("results_recognition", new JSONArray().put(text)).put("error", 0).toString());
        } catch (JSONException ignored) {
        }
        finish(0, "Speech Recognize success.");
    }

    /** Writes the PCM as a WAV file and returns what pocketsphinx_continuous hears in it, utterances joined by spaces. */
    static String recognise(byte[] pcm) throws IOException, InterruptedException {
        File wav = File.createTempFile("asr", ".wav");
        try {
            try (OutputStream out = new FileOutputStream(wav)) {
                ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                        .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                        .putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                        .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
                out.write(h.array());
                out.write(pcm);
            }
            Process p = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(), "-logfn", "/dev/null")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            p.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            if (p.waitFor() != 0) throw new IOException("pocketsphinx_continuous exited with " + p.exitValue());
            return out.toString(StandardCharsets.UTF_8.name()).trim().replaceAll("\\s+", " ");
        } finally {
            wav.delete();
        }
    }

    private void finish(int error, String desc) {
        try {
            post("asr.finish", new JSONObject().put("error", error).put("sub_error", error == 0 ? 0 : error * 1000 + 1)
                    .put("desc", desc).toString());
        } catch (JSONException ignored) {
        }
        post("asr.exit", "{}");
    }

    private void post(String name, String params) {
        main.post(() -> {
            for (EventListener l : listeners) l.onEvent(name, params, null, 0, 0);
        });
    }
}
