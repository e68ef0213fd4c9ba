/*
 * Checks that the synthesis progress dialog ends at 100 once the last piece is made. It types two
 * sentences, converts them, and polls the looper until the save button appears. Then it finds the
 * shown progress dialog and reads its bar.
 */
package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.ui.dialog.TextToVoiceProgressDialog;
import com.galvania.tecordtotext.view.ScanProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TextToVoiceActivityTest {

    @Test
    public void progressReachesFullWhenTheLastPieceIsSynthesised() throws Exception {
        // Not made visible: its keyboard listener sets new layout params on every layout pass, which
        // Robolectric's looper then runs without end.
        TextToVoiceActivity a = Robolectric.buildActivity(TextToVoiceActivity.class).create().start().resume().get();
        ((EditText) a.findViewById(R.id.body)).setText("Hello there. How are you.");
        a.findViewById(R.id.btn).performClick();
        View save = a.findViewById(R.id.save);
        // Up to 1500 rounds of idling and a 20 ms sleep, roughly 30 seconds of waiting, since
        // synthesis runs off the main thread.
        for (int i = 0; i < 1500 && save.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the speech was not made", save.getVisibility() == View.VISIBLE);

        TextToVoiceProgressDialog progress = null;
        // Keeps the last shown dialog of the progress type.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TextToVoiceProgressDialog) progress = (TextToVoiceProgressDialog) d;
        }
        assertEquals(100, ((ScanProgressBar) progress.findViewById(R.id.scanProgressBar)).getProgress());
    }
}
