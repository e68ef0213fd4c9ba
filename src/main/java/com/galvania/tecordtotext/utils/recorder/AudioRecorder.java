/*
 * Records the microphone through one shared instance, following NO_READY → READY
 * (createDefaultAudio) → START ⇄ PAUSE → STOP → NO_READY. Each start or resume launches a thread
 * that writes one numbered PCM piece for as long as status stays START. stopRecord then merges the
 * pieces with PcmToWav, inserts a FileBean through the DAO, deletes the pieces and releases the
 * AudioRecord. The public methods share audioRecord, pcmFiles and recordThread under the instance
 * lock. The writer thread reads status without the lock.
 */
package com.galvania.tecordtotext.utils.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Microphone recorder (16 kHz, mono, 16-bit PCM). Each start or resume records one PCM piece on a
 * worker thread; stopRecord joins the pieces into SAVE_PATH + SAVE_CHILD_PATH + name + ".wav" and
 * adds the file to the library.
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    public enum Status {
        STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_PAUSE, STATUS_STOP
    }

    /** Called on a worker thread when stopRecord has saved the file, or has failed. */
    public interface RecordCallback {
        void success();

        void error();
    }

    /**
     * Volatile so the double-checked creation in getInstance never hands out a half-built
     * instance.
     */
    private static volatile AudioRecorder instance;

    private AudioRecord audioRecord;
    private int bufferSize;
    private String fileName;
    private final List<String> pcmFiles = new ArrayList<>();
    private Thread recordThread;
    /**
     * Volatile because the writer loop polls it without the lock. Any change away from START ends
     * the current piece.
     */
    private volatile Status status = Status.STATUS_NO_READY;

    public static AudioRecorder getInstance() {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    public Status getStatus() {
        return status;
    }

    /** Prepares a new recording; its pieces are named after fileName. */
    public synchronized void createDefaultAudio(String fileName) {
        // Any earlier AudioRecord is released first, and status drops to NO_READY until setup
        // succeeds.
        release();
        // The minimum buffer size is also the chunk size that writeData reads per loop.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "AudioRecord not initialized");
            // After a failed setup, status stays NO_READY, so startRecord refuses to run.
            release();
            return;
        }
        this.fileName = fileName;
        pcmFiles.clear();
        status = Status.STATUS_READY;
    }

    /** Starts, or resumes after a pause, into a new PCM piece. */
    public synchronized void startRecord(RecordStreamListener listener) {
        if (status != Status.STATUS_READY && status != Status.STATUS_PAUSE) {
            Log.e(TAG, "startRecord in status " + status);
            return;
        }
        // The piece index is the number of pieces so far, so the third start of "rec" writes
        // "rec_2.pcm" in the PCM work folder.
        String piece = RecordFileUtil.getPcmFileAbsolutePath(fileName, pcmFiles.size());
        pcmFiles.add(piece);
        // Recording starts and status becomes START before the thread runs, so its loop does not
        // exit at once.
        audioRecord.startRecording();
        status = Status.STATUS_START;
        recordThread = new Thread(() -> writeData(piece, listener), "AudioRecorder");
        recordThread.start();
    }

    private void writeData(String piece, RecordStreamListener listener) {
        byte[] buffer = new byte[bufferSize];
        try (FileOutputStream out = new FileOutputStream(piece)) {
            // Reads until pauseRecord, stopRecord or cancel moves status off START.
            while (status == Status.STATUS_START) {
                int n = audioRecord.read(buffer, 0, bufferSize);
                // A read of 0 bytes is skipped and the loop goes on. A negative error code ends
                // this piece.
                if (n > 0) {
                    out.write(buffer, 0, n);
                    if (listener != null) {
                        // The listener gets the shared buffer, which the next read overwrites, and
                        // the byte count n as the last argument.
                        listener.recordOfByte(buffer, 0, n);
                    }
                } else if (n < 0) {
                    Log.e(TAG, "read error " + n);
                    break;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "writeData", e);
        }
    }

    public synchronized void pauseRecord() {
        if (status != Status.STATUS_START) {
            return;
        }
        // Status must change before stopCapture joins, or the writer loop would never exit and the
        // join would wait forever.
        status = Status.STATUS_PAUSE;
        stopCapture();
    }

    /** Stops capturing and waits until the current piece is written. */
    private void stopCapture() {
        if (recordThread != null) {
            try {
                // Joining makes sure the piece file is fully written and closed before it is
                // resumed over or merged.
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
    }

    /** Saves the recording as name + ".wav" in the library on a worker thread. */
    public void stopRecord(String name, RecordCallback callback) {
        // Checking and setting STOP under the lock means a second stopRecord call gets error() at
        // once, on the caller's thread.
        synchronized (this) {
            if (status != Status.STATUS_START && status != Status.STATUS_PAUSE) {
                Log.e(TAG, "stopRecord in status " + status);
                callback.error();
                return;
            }
            status = Status.STATUS_STOP;
        }
        // The merge runs off the caller's thread. The lock is held through release, so
        // createDefaultAudio waits until saving ends.
        new Thread(() -> {
            boolean ok;
            synchronized (this) {
                stopCapture();
                // The pieces are merged before deletePieces removes them.
                ok = save(name);
                deletePieces();
                release();
            }
            if (ok) {
                callback.success();
            } else {
                callback.error();
            }
        }, "AudioRecorderSave").start();
    }

    private boolean save(String name) {
        String wavPath = RecordFileUtil.getWavFileAbsolutePath(name);
        if (!PcmToWav.mergePCMFilesToWAVFile(new ArrayList<>(pcmFiles), wavPath)) {
            return false;
        }
        File wav = new File(wavPath);
        FileBean bean = new FileBean();
        bean.setFile_name(wav.getName());
        bean.setFile_path(wav.getPath());
        bean.setFile_size(wav.length());
        bean.setSave_time(wav.lastModified());
        bean.setIs_folder(false);
        bean.setFolder_id(0);
        // If the DAO insert fails, the WAV is deleted, so no saved file is left without a library
        // entry.
        if (DaoUtilsStore.getInstance().getFileDaoUtils().insert(bean)) {
            return true;
        }
        wav.delete();
        return false;
    }

    /** Stops without saving; the recorder is ready for a new recording. */
    public synchronized void cancel() {
        // Leaving START first lets the writer loop end before stopCapture joins it.
        if (status == Status.STATUS_START) {
            status = Status.STATUS_PAUSE;
        }
        if (status == Status.STATUS_STOP) {
            return; // stopRecord is saving; it releases when done
        }
        stopCapture();
        deletePieces();
        release();
    }

    private void deletePieces() {
        for (String piece : pcmFiles) {
            new File(piece).delete();
        }
        pcmFiles.clear();
    }

    /**
     * After this, startRecord refuses until createDefaultAudio prepares a new recording.
     */
    private void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        status = Status.STATUS_NO_READY;
    }
}
