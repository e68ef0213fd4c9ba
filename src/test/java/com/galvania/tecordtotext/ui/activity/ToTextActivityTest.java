/*
 * Drives the speech-to-text screen with real spoken audio. espeak-ng speaks a sentence and ffmpeg
 * turns it into 16 kHz mono 16-bit PCM, which a fake microphone then feeds once. The test picks
 * English, records until the whole sentence is handed out, and pauses so the piece is recognised.
 * It then saves under a name and checks the WAV size, the single library row, and the stored
 * transcript's end time. Both tools must be on the path, because run fails on any non-zero exit.
 */
package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elmemex.base.util.GsonUtils;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.bean.TextBean;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.db.gen.FileBeanDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ToTextActivityTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Runs an external command to completion with its output thrown away, asserting a zero exit
     * status.
     */
    private static void run(String... cmd) throws Exception {
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    /** Idles the main looper until the condition holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 60 seconds; the final assertion then turns a timeout into a failure.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void englishSpeechIsRecordedTranscribedAndSaved() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File wav = new File(dir, "speech.wav");
        File raw = new File(dir, "speech.pcm");
        run("espeak-ng", "-v", "en", "-s", "140", "-w", wav.getPath(), "Please call me tomorrow morning.");
        // 16000 samples of 2 bytes in one channel make 32000 bytes per second of audio.
        run("ffmpeg", "-y", "-i", wav.getPath(), "-ar", "16000", "-ac", "1", "-f", "s16le", raw.getPath());
        byte[] speech = Files.readAllBytes(raw.toPath());
        AtomicInteger pos = new AtomicInteger();
        // The microphone gives the sentence once, then nothing.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                // getAndAdd claims a range even past the end, so the position can exceed the
                // length and both bounds are clamped. For a 10000-byte sentence and 4096-byte
                // reads, the third read copies 1808 bytes and the fourth copies none.
                int from = pos.getAndAdd(size);
                int n = Math.max(0, Math.min(size, speech.length - from));
                System.arraycopy(speech, Math.min(from, speech.length), buf, offset, n);
                if (n == 0) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignored) {
                    }
                }
                return n;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        ToTextActivity activity = Robolectric.buildActivity(ToTextActivity.class).setup().get();
        activity.findViewById(R.id.language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_language2).performClick(); // English, 17372
        activity.findViewById(R.id.btn).performClick();
        // Waits until every byte of the sentence has been handed to the recorder.
        await(() -> pos.get() >= speech.length);
        activity.findViewById(R.id.btn).performClick(); // pause: the piece is recognised
        TextView content = activity.findViewById(R.id.content);
        // The transcript arrives asynchronously after the pause.
        await(() -> content.getText().length() > 0);

        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The name dialog is the most recently added fragment.
        DialogFragment nameDialog = (DialogFragment) fragments.get(fragments.size() - 1);
        ((EditText) nameDialog.requireView().findViewById(R.id.etFolderName)).setText("english");
        nameDialog.requireView().findViewById(R.id.yes).performClick();
        await(activity::isFinishing);

        assertEquals(ToTextActivity.SAVE_CODE, shadowOf(activity).getResultCode());
        File saved = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH + "english.wav");
        // 44 bytes of WAV header plus every PCM byte.
        assertEquals(44 + speech.length, saved.length());
        List<FileBean> rows = DaoUtilsStore.getInstance().getFileDaoUtils()
                .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq("english.wav"));
        assertEquals(1, rows.size());
        // The transcript is stored as JSON in the row's data_text.
        TextBean text = GsonUtils.parseObject(rows.get(0).getData_text(), TextBean.class);
        assertFalse(text.getText().trim().isEmpty());
        // 32 bytes are one millisecond at this format, so the first segment ends at the audio's
        // length in milliseconds. For example, 64000 bytes give 2000.
        assertEquals(speech.length / 32, text.getTextLists().get(0).getEndTime());
    }
}
