/*
 * Checks the AudioRecorder singleton and PcmToWav. A scripted microphone feeds known byte patterns
 * through ShadowAudioRecord while a recording is started, paused, resumed and stopped under a
 * name. The saved WAV's header, its payload and its library row are then checked. A second test
 * joins two PCM files directly and expects failure when a piece is missing. assertHeader describes
 * the expected 44-byte header for 16 kHz mono 16-bit PCM, so both tests check it the same way.
 */
package com.galvania.tecordtotext.utils.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.db.gen.FileBeanDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric routes AudioRecord reads to the shadow source set by each test.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /** Microphone that hands out the bytes fed to it, then silence-free waits. */
    static class FeedSource implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Replaced, not appended to, by each feed.
         */
        private byte[] pending = new byte[0];
        private int pos;

        /**
         * Any unread bytes of the previous feed are dropped. The lock is needed because the
         * recorder's thread reads at the same time.
         */
        synchronized void feed(byte[] data) {
            pending = data;
            pos = 0;
        }

        synchronized boolean drained() {
            return pos == pending.length;
        }

        @Override
        public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
            synchronized (this) {
                int n = Math.min(size, pending.length - pos);
                if (n > 0) {
                    System.arraycopy(pending, pos, buf, offset, n);
                    pos += n;
                    return n;
                }
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException ignored) {
            }
            // Returning 0 rather than -1 keeps the recorder waiting for more data instead of
            // failing.
            return 0;
        }

        /**
         * Polls for up to 10 seconds, then fails if the recorder has not read everything.
         */
        void awaitDrained() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!drained() && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            assertTrue(drained());
        }
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Byte i is i*31 + seed cut to 8 bits, so seed 1 gives 1, 32, 63, 94, and so on. Different
     * seeds give different patterns, which makes swapped or shifted pieces visible.
     */
    private static byte[] pattern(int size, int seed) {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    /**
     * At 16000 samples per second, 1 channel and 2 bytes per sample, the byte rate is 32000. The
     * RIFF size at offset 4 counts everything after its own 8 bytes, which is 36 + dataSize.
     */
    private static void assertHeader(byte[] wav, int dataSize) {
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals(36 + dataSize, h.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        assertEquals(1, h.getShort(20));       // PCM
        assertEquals(1, h.getShort(22));       // mono
        assertEquals(16000, h.getInt(24));
        assertEquals(32000, h.getInt(28));     // byte rate
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(dataSize, h.getInt(40));
        assertEquals(44 + dataSize, wav.length);
    }

    @Test
    public void recordingWithPauseIsSavedAsWavAndAddedToLibrary() throws Exception {
        FeedSource mic = new FeedSource();
        ShadowAudioRecord.setSourceProvider(audioRecord -> mic);
        // 16000 bytes at 32000 bytes per second is half a second.
        byte[] first = pattern(16000, 1);   // 0.5 s
        byte[] second = pattern(8000, 7);   // 0.25 s after the pause
        AudioRecorder recorder = AudioRecorder.getInstance();
        // One recorder per process: an earlier screen test that ended mid-recording (its activity
        // never destroyed) leaves it paused, so start from a cancel, as a closing screen does.
        recorder.cancel();
        // After cancel the recorder is back to not ready, whatever state an earlier test left.
        assertEquals(AudioRecorder.Status.STATUS_NO_READY, recorder.getStatus());

        // Must come before startRecord. The file later takes the name given to stopRecord, not
        // this one.
        recorder.createDefaultAudio("20240101120000");
        recorder.startRecord(null);
        mic.feed(first);
        // Pausing only after the source is drained makes sure every fed byte was read.
        mic.awaitDrained();
        recorder.pauseRecord();
        assertEquals(AudioRecorder.Status.STATUS_PAUSE, recorder.getStatus());
        // Calling startRecord from the paused state resumes the same recording.
        recorder.startRecord(null);
        mic.feed(second);
        mic.awaitDrained();
        recorder.pauseRecord();

        // The result arrives on another thread. The latch waits for either callback, and ok tells
        // which one came.
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean ok = new AtomicBoolean();
        recorder.stopRecord("会议", new AudioRecorder.RecordCallback() {
            @Override
            public void success() {
                ok.set(true);
                done.countDown();
            }

            @Override
            public void error() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(ok.get());

        File wav = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH + "会议.wav");
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // Data is 16000 + 8000 = 24000 bytes, so the RIFF size is 24036 and the file is 24044
        // bytes.
        assertHeader(bytes, first.length + second.length);
        // Both pieces follow each other with nothing between them, so the pause adds no bytes.
        assertArrayEquals(first, Arrays.copyOfRange(bytes, 44, 44 + first.length));
        assertArrayEquals(second, Arrays.copyOfRange(bytes, 44 + first.length, bytes.length));

        List<FileBean> rows = DaoUtilsStore.getInstance().getFileDaoUtils()
                .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq("会议.wav"));
        assertEquals(1, rows.size());
        assertEquals(wav.getPath(), rows.get(0).getFile_path());
        assertEquals(wav.length(), rows.get(0).getFile_size());
        assertFalse(rows.get(0).getIs_folder());
        // Folder id 0 puts the recording outside any folder.
        assertEquals(0, rows.get(0).getFolder_id());

        assertEquals(AudioRecorder.Status.STATUS_NO_READY, recorder.getStatus());
        // The temporary PCM pieces must be removed, and a missing folder (null listing) counts as
        // empty.
        File[] left = new File(RecordFileUtil.AUDIO_PCM_PATH).listFiles();
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void pcmPiecesAreJoinedUnderACorrectHeader() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] a = pattern(100, 3);
        byte[] b = pattern(202, 5);
        File fa = new File(dir, "output-0.pcm");
        File fb = new File(dir, "output-1.pcm");
        Files.write(fa.toPath(), a);
        Files.write(fb.toPath(), b);
        // The subfolder is not created here, so the merge must create it.
        File out = new File(dir, "toAudio/转语音.wav");

        assertTrue(PcmToWav.mergePCMFilesToWAVFile(Arrays.asList(fa.getPath(), fb.getPath()), out.getPath()));
        byte[] wav = Files.readAllBytes(out.toPath());
        // 100 + 202 = 302 data bytes, giving a RIFF size of 338 and a 346-byte file.
        assertHeader(wav, 302);
        assertArrayEquals(a, Arrays.copyOfRange(wav, 44, 144));
        assertArrayEquals(b, Arrays.copyOfRange(wav, 144, 346));

        // With one piece missing, the merge reports false.
        assertFalse(PcmToWav.mergePCMFilesToWAVFile(
                Arrays.asList(fa.getPath(), new File(dir, "missing.pcm").getPath()), out.getPath()));
    }
}
