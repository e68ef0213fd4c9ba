/*
 * Drives the voice translation screen end to end against a local stub server. Real English speech
 * is made with espeak-ng, turned by ffmpeg into headerless 16 kHz mono 16-bit little-endian PCM,
 * and handed to the shadow AudioRecord in whatever chunk sizes the recogniser asks for. After the
 * left microphone is tapped, the main looper is idled until the list shows a row, and that bubble
 * must hold non-empty heard text and a translation equal to "[zh] " plus that text. A second test
 * binds one adapter holder to two rows in turn, so stale text from the first row would show.
 */
package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.adapter.BaseViewHolder;
import com.galvania.tecordtotext.adapter.VoiceTranslationAdapter;
import com.galvania.tecordtotext.bean.VoiceTranslationBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** J23: speak English into the left microphone, get a bubble with the translation. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTranslationActivityTest {

    /**
     * Runs after each test, failed ones too, so the audio source and the server address do not
     * carry over into later tests in the same process.
     */
    @After
    public void tearDown() {
        // Without this, a later test's AudioRecord could keep reading from this test's speech
        // bytes.
        ShadowAudioRecord.clearSource();
        // Removes the stub's address so later tests never point at a server that has already been
        // stopped.
        System.clearProperty("tecordtotext.server");
    }

    /**
     * Merges stderr into stdout and discards both, so a chatty tool cannot fill a pipe and stall,
     * and a non-zero exit code fails the test.
     */
    private static void run(String... cmd) throws Exception {
        assertEquals(0, new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }

    @Test
    public void englishSpeechBecomesATranslatedBubble() throws Exception {
        // Port 0 lets the stub take any free port, and baseUrl() reports the one it got.
        StubServer server = StubServer.start(0);
        try {
            System.setProperty("tecordtotext.server", server.baseUrl());
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            File wav = new File(dir, "say.wav"), raw = new File(dir, "say.pcm");
            // -s 140 sets the speaking rate in words per minute, and -w writes a WAV file instead
            // of playing the sound.
            run("espeak-ng", "-v", "en", "-s", "140", "-w", wav.getPath(), "Please call me tomorrow morning.");
            // At 16000 samples of 2 bytes each, one second of speech becomes 32000 bytes, the
            // layout the recogniser's microphone reads.
            run("ffmpeg", "-y", "-i", wav.getPath(), "-ar", "16000", "-ac", "1", "-f", "s16le", raw.getPath());
            byte[] speech = Files.readAllBytes(raw.toPath());
            // The read offset is shared between the recogniser's thread and the final check, hence
            // the atomic type.
            AtomicInteger pos = new AtomicInteger();
            // The microphone gives the sentence, then fails (the recogniser stops there).
            ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                    // The offset moves by the full requested size even when fewer bytes remain.
                    // With 50000 bytes and 4096-byte reads, the 13th call gets from=49152, copies
                    // 848 bytes and sets the offset to 53248, so every later call returns -1.
                    int from = pos.getAndAdd(size);
                    // Past the end, -1 is reported as a read error, which is what stops
                    // recognition after the one sentence.
                    if (from >= speech.length) return -1;
                    int n = Math.min(size, speech.length - from);
                    System.arraycopy(speech, from, buf, offset, n);
                    return n;
                }
            });
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

            VoiceTranslationActivity a = Robolectric.buildActivity(VoiceTranslationActivity.class).setup().get();
            // The tap swaps the language pair, and the assertion confirms English is now the
            // source.
            a.findViewById(R.id.swopLanguage).performClick(); // English -> Chinese
            assertEquals("English", a.getCurrentFromLanguage().name());
            a.findViewById(R.id.leftVoice).performClick();

            RecyclerView list = a.findViewById(R.id.voiceRecyclerView);
            // The 60-second deadline covers recognition and the server call on other threads, and
            // idling lets their posts to the main thread update the list.
            long end = System.currentTimeMillis() + 60000;
            while (list.getChildCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Exactly one bubble: the sentence must not be split into several results.
            assertEquals(1, list.getAdapter().getItemCount());
            String heard = ((TextView) list.getChildAt(0).findViewById(R.id.speakVoice)).getText().toString();
            String shown = ((TextView) list.getChildAt(0).findViewById(R.id.translationText)).getText().toString();
            assertFalse(heard.trim().isEmpty());
            assertEquals("[zh] " + heard, shown);
            // Proves the whole sentence was consumed rather than recognition stopping partway.
            assertTrue(pos.get() >= speech.length);
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void rowWithoutSourceTextShowsNoneInAHolderReusedFromAnotherRow() {
        // Both beans are built the same way, so they share one view type and a holder made for row
        // 0 can be rebound to row 1.
        VoiceTranslationBean said = new VoiceTranslationBean(true), unheard = new VoiceTranslationBean(true);
        said.setFromText("Good morning.");
        said.setToText("[zh] Good morning.");
        VoiceTranslationAdapter adapter = new VoiceTranslationAdapter();
        adapter.setData(Arrays.asList(said, unheard));
        // The FrameLayout only serves as a parent for inflating the row layout.
        BaseViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        // Binding the row with no source text must overwrite "Good morning." with an empty string.
        // If the field were left untouched, the first row's text would stay.
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.speakVoice)).getText().toString());
    }
}
