package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.gen.FileBeanDao;
import com.galvania.tecordtotext.utils.recorder.AudioRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private ActivityController<RecordActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        AudioRecorder.getInstance().canel();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordPauseAndSaveWritesWavAndLibraryRow() throws Exception {
        byte[] pcm = new byte[16000];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 31 + 1);
        int[] pos = {0};
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                synchronized (pos) {
                    int n = Math.min(size, pcm.length - pos[0]);
                    if (n > 0) {
                        System.arraycopy(pcm, pos[0], buf, off, n);
                        pos[0] += n;
                        return n;
                    }
                }
                try { Thread.sleep(2); } catch (InterruptedException ignored) { }
                return 0;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioRecorder.getInstance().canel();
        controller = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity a = controller.get();

        a.findViewById(R.id.btn).performClick();
        assertEquals(AudioRecorder.Status.STATUS_START, AudioRecorder.getInstance().getStatus());
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (pos) { if (pos[0] == pcm.length) break; }
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        a.findViewById(R.id.btn).performClick();
        assertEquals(AudioRecorder.Status.STATUS_PAUSE, AudioRecorder.getInstance().getStatus());

        a.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().getFragments().get(0);
        View v = d.requireView();
        ((EditText) v.findViewById(R.id.etFolderName)).setText(" 录音测试 ");
        v.findViewById(R.id.yes).performClick();
        end = System.currentTimeMillis() + 20000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(a.isFinishing());
        assertEquals(1005, shadowOf(a).getResultCode());

        File wav = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH + "录音测试.wav");
        assertEquals(44 + pcm.length, wav.length());
        assertEquals(1, DaoUtilsStore.getInstance().getFileDaoUtils()
                .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq("录音测试.wav")).size());
    }
}
