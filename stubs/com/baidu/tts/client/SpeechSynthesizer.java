/* Stand-in for the Baidu TTS SDK's SpeechSynthesizer: it hands the work to Debian's espeak-ng (speech) and ffmpeg (16 kHz PCM). */
package com.baidu.tts.client;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests run one after another on a worker thread, and the listener is called there.
 * stop() drops queued and running requests; release() also frees the worker, and the next
 * getInstance() returns a fresh synthesizer.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    private static final int CHUNK = 4096;
    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;
    private ExecutorService worker;
    private volatile int generation;
    private volatile Process process;
    private volatile AudioTrack track;
    private int nextId;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public int setContext(Context context) {
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * The app id, and the keys below, are ignored and 0 is returned; the SDK uses them to
     * authorise online synthesis.
     */
    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /**
     * Every key is stored, but only PARAM_SPEAKER is ever read, so speed, volume and pitch
     * settings have no effect here, unlike the SDK, which applies them.
     */
    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * No licence or key check happens: the mode is ignored and 0 is always returned, whereas the
     * SDK's initTts returns an error code when authorisation fails.
     */
    public int initTts(TtsMode mode) {
        return 0;
    }

    public int speak(String text) {
        return enqueue(text, String.valueOf(nextId++), true);
    }

    public int synthesize(String text, String utteranceId) {
        return enqueue(text, utteranceId, false);
    }

    public synchronized int stop() {
        generation++;
        Process p = process;
        if (p != null) p.destroy();
        AudioTrack t = track;
        if (t != null) {
            try {
                t.pause();
                t.flush();
            } catch (IllegalStateException ignored) {
            }
        }
        return 0;
    }

    public int release() {
        stop();
        synchronized (this) {
            if (worker != null) worker.shutdown();
            worker = null;
        }
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) instance = null;
        }
        return 0;
    }

    private synchronized int enqueue(String text, String utteranceId, boolean play) {
        if (worker == null) worker = Executors.newSingleThreadExecutor();
        final int gen = generation;
        final String speaker = params.get(PARAM_SPEAKER);
        worker.execute(() -> run(text == null ? "" : text, utteranceId, play, gen, speaker));
        return 0;
    }

    private void run(String text, String id, boolean play, int gen, String speaker) {
        SpeechSynthesizerListener l = listener;
        if (gen != generation || l == null) return;
        byte[] pcm;
        try {
            l.onSynthesizeStart(id);
            pcm = toPcm(text, speaker, gen);
        } catch (IOException e) {
            if (gen == generation) l.onError(id, new SpeechError(-1, e.getMessage()));
            return;
        } catch (InterruptedException e) {
            return;
        }
        if (gen != generation) return;
        for (int off = 0; off < pcm.length && gen == generation; off += CHUNK) {
            int end = Math.min(pcm.length, off + CHUNK);
            byte[] chunk = new byte[end - off];
            System.arraycopy(pcm, off, chunk, 0, chunk.length);
            l.onSynthesizeDataArrived(id, chunk, (int) ((long) text.length() * end / pcm.length), 0);
        }
        if (gen != generation) return;
        l.onSynthesizeFinish(id);
        if (play) play(l, text, id, pcm, gen);
    }

    /** Plays the PCM through AudioTrack, reporting progress in text characters as the data is written. */
    private void play(SpeechSynthesizerListener l, String text, String id, byte[] pcm, int gen) {
        AudioTrack t;
        try {
            int size = Math.max(AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), CHUNK);
            t = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            t.play();
        } catch (RuntimeException e) {
            l.onError(id, new SpeechError(-2, "audio output failed: " + e.getMessage()));
            return;
        }
        track = t;
        try {
            l.onSpeechStart(id);
            for (int off = 0; off < pcm.length && gen == generation; off += CHUNK) {
                int end = Math.min(pcm.length, off + CHUNK);
                t.write(pcm, off, end - off);
                l.onSpeechProgressChanged(id, (int) ((long) text.length() * end / pcm.length));
            }
            if (gen == generation) {
                t.stop();
                l.onSpeechFinish(id);
            }
        } finally {
            track = null;
            t.release();
        }
    }

    /** espeak-ng speaks the text to a WAV file, ffmpeg turns it into raw 16 kHz mono 16-bit PCM. */
    private byte[] toPcm(String text, String speaker, int gen) throws IOException, InterruptedException {
        File wav = File.createTempFile("tts", ".wav");
        try {
            exec(new ProcessBuilder("espeak-ng", "-v", voice(text, speaker), "-w", wav.getPath(), "--stdin")
                    .redirectErrorStream(true), text.getBytes(StandardCharsets.UTF_8), new ByteArrayOutputStream(), gen);
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            exec(new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", wav.getPath(),
                    "-f", "s16le", "-acodec", "pcm_s16le", "-ar", "16000", "-ac", "1", "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD), null, pcm, gen);
            return pcm.toByteArray();
        } finally {
            wav.delete();
        }
    }

    private void exec(ProcessBuilder builder, byte[] input, ByteArrayOutputStream output, int gen)
            throws IOException, InterruptedException {
        Process p = builder.start();
        process = p;
        if (gen != generation) p.destroy();
        try (OutputStream in = p.getOutputStream()) {
            if (input != null) in.write(input);
        }
        InputStream out = p.getInputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = out.read(buf)) != -1) output.write(buf, 0, n);
        int exit = p.waitFor();
        process = null;
        if (gen != generation) throw new InterruptedException("stopped");
        if (exit != 0) {
            throw new IOException(builder.command().get(0) + " exited with " + exit);
        }
    }

    /** Text with Chinese characters gets Mandarin, anything else English; the speaker code picks male, child or female. */
    private static String voice(String text, String speaker) {
        boolean chinese = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
        String variant;
        switch (speaker == null ? "0" : speaker) {
            case "1":
            case "3":
            case "106":
            case "5003":
                variant = "+m3";
                break;
            case "4":
            case "103":
            case "110":
                variant = "+f5";
                break;
            default:
                variant = "+f3";
        }
        return (chinese ? "cmn" : "en") + variant;
    }
}
