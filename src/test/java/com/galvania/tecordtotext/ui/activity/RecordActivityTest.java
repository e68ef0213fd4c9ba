/*
 * Exercises the recording screen against a fake microphone that yields a fixed PCM buffer and then
 * silence. The record button starts and pauses the shared AudioRecorder singleton. Saving under a
 * typed name must write a WAV file and one library database row. A second test checks that the
 * elapsed-time label freezes once the screen is destroyed. A third checks that the pulsing button
 * views redraw only while attached. The recorder singleton and the static audio source outlive a
 * test, so both are reset afterwards.
 */
package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.gen.FileBeanDao;
import com.galvania.tecordtotext.utils.recorder.AudioRecorder;
import com.galvania.tecordtotext.view.RecordBtn;
import com.galvania.tecordtotext.view.StartBtn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    /**
     * Held in a field so tearDown can pause, stop and destroy the screen even when an assertion
     * fails midway.
     */
    private ActivityController<RecordActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // Cancelling the singleton and clearing the shadow source let the next test start idle on
        // the default microphone.
        AudioRecorder.getInstance().cancel();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordPauseAndSaveWritesWavAndLibraryRow() throws Exception {
        byte[] pcm = new byte[16000];
        // Patterned, non-zero bytes: i = 0 gives 1, i = 1 gives 32, wrapping as a byte.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 31 + 1);
        // A one-element array lets the anonymous source advance the read position. It is also the
        // lock shared with the waiting loop below, because reads happen on the recorder's own
        // thread.
        int[] pos = {0};
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                synchronized (pos) {
                    // Hands out at most what remains. For example, reads of 4096 bytes yield 4096,
                    // 4096, 4096, then 3712 (16000 − 12288), then 0 from then on.
                    int n = Math.min(size, pcm.length - pos[0]);
                    if (n > 0) {
                        System.arraycopy(pcm, pos[0], buf, off, n);
                        pos[0] += n;
                        return n;
                    }
                }
                // Once the buffer is drained, it pauses briefly and reports no data so the
                // recording thread does not spin.
                try { Thread.sleep(2); } catch (InterruptedException ignored) { }
                return 0;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Clears any recording left by an earlier test before the screen is built.
        AudioRecorder.getInstance().cancel();
        controller = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity a = controller.get();

        a.findViewById(R.id.btn).performClick();
        assertEquals(AudioRecorder.Status.STATUS_START, AudioRecorder.getInstance().getStatus());
        // Waits up to 10 seconds of wall time for the recorder thread to drain the whole buffer
        // before pausing.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (pos) { if (pos[0] == pcm.length) break; }
            Thread.sleep(5);
        }
        // Runs half a second of posted main-thread work, such as timer updates, before the pause
        // tap.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        a.findViewById(R.id.btn).performClick();
        assertEquals(AudioRecorder.Status.STATUS_PAUSE, AudioRecorder.getInstance().getStatus());

        a.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        // The save-name dialog is the only fragment at this point, hence index 0.
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().getFragments().get(0);
        View v = d.requireView();
        ((EditText) v.findViewById(R.id.etFolderName)).setText(" 录音测试 ");
        v.findViewById(R.id.yes).performClick();
        end = System.currentTimeMillis() + 20000;
        // Saving completes off the main thread, so the loop alternates sleeping and idling the
        // looper, for up to 20 seconds.
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(a.isFinishing());
        // The screen hands 1005 back to its caller as the result code.
        assertEquals(1005, shadowOf(a).getResultCode());

        File wav = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH + "录音测试.wav");
        // 44 bytes of WAV header plus every one of the 16000 PCM bytes read.
        assertEquals(44 + pcm.length, wav.length());
        assertEquals(1, DaoUtilsStore.getInstance().getFileDaoUtils()
                .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq("录音测试.wav")).size());
    }

    @Test
    public void clockStopsWhenTheScreenIsDestroyedWhileRecording() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecorder.getInstance().cancel();
        ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class).setup();
        c.get().findViewById(R.id.btn).performClick();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        TextView time = c.get().findViewById(R.id.time);
        // 1.5 seconds shows as one whole second.
        assertEquals("00:00:01", time.getText().toString());
        c.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("00:00:01", time.getText().toString());
    }

    /** The pulsing record and start buttons stop redrawing once detached and pulse again when attached. */
    @Test
    public void buttonsStopPulsingWhileDetachedAndPulseAgainWhenAttached() {
        // A bare Activity hosts the custom views so that only their own drawing is observed.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Frames follow the clock, so the animators don't run through to their end at the first idle.
        ShadowChoreographer.setPaused(true);
        View record = new RecordBtn(a), start = new StartBtn(a);
        ViewGroup screen = a.findViewById(android.R.id.content);
        screen.addView(record);
        screen.addView(start);
        assertRedrawn(true, record, start);
        screen.removeAllViews();
        assertRedrawn(false, record, start);
        screen.addView(record);
        screen.addView(start);
        assertRedrawn(true, record, start);
    }

    /**
     * Lets 100 ms pass so the attach or detach settles, clears each view's redraw flag, then runs
     * 500 ms more. Only redraws inside that later window decide the result.
     */
    private static void assertRedrawn(boolean expected, View... views) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (View v : views) shadowOf(v).clearWasInvalidated();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        for (View v : views) assertEquals(expected, shadowOf(v).wasInvalidated());
    }
}
