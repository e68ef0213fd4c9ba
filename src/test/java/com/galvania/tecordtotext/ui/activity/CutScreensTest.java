/*
 * Runs the split and trim screens on audio made by the ffmpeg program. Robolectric's shadow
 * MediaPlayer is told each file's duration so the screens can load it. Each test opens a screen
 * with the file path extra, taps the controls or drags the range thumb, and waits until the screen
 * finishes or shows a toast. It then checks the files written to the save directory and the rows
 * in the file table. Other tests cover the 10 s seek buttons, a file that cannot be opened, and
 * what a screen leaves behind when destroyed without finishing.
 */
package com.galvania.tecordtotext.ui.activity;

import static com.galvania.tecordtotext.ui.activity.Accounts.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.db.gen.FileBeanDao;
import com.galvania.tecordtotext.ui.dialog.SetFileNameDialog;
import com.galvania.tecordtotext.view.AudioEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The cut screens as the file lists open them (extra "file_path_key"), cutting with the real ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class CutScreensTest {
    /**
     * The save directory where cut results land; output files are looked up here by name.
     */
    private String dir;

    @Before
    public void makeSaveDir() {
        dir = VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH;
        new File(dir).mkdirs(); // HomeActivity makes it at start
    }

    /** A tone of the given length, known to the shadow player. */
    private static File tone(String name, int seconds, String codec) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // lavfi's sine source gives a tone d seconds long in the given codec. Exit code 0 is
        // asserted, so a missing ffmpeg fails here. Output is merged and discarded so the process
        // never blocks on a full pipe.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=" + seconds,
                "-c:a", codec, f.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        // The shadow player knows nothing of real files. This entry gives it the duration in ms,
        // seconds * 1000 (for example, 12 s becomes 12000), with no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return f;
    }

    private static <T extends Activity> T open(Class<T> cls, File f) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("file_path_key", f.getPath());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the player is prepared
        return a;
    }

    private static void awaitFinish(Activity a) throws InterruptedException {
        // Polls up to 1500 times at 20 ms each, about 30 s. It idles the main looper each round so
        // posted callbacks run, and sleeps in between so work on other threads can finish.
        for (int i = 0; i < 1500 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(a.isFinishing());
    }

    private static List<FileBean> rows(String name) {
        // Rows in the file table with exactly this name.
        return DaoUtilsStore.getInstance().getFileDaoUtils()
                .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq(name));
    }

    @Test
    public void splittingADottedNameKeepsTheWholeBaseName() throws Exception {
        // a.b.mp3 has two dots, so the split names must keep a.b rather than cut at the first dot.
        SegmentationActivity a = open(SegmentationActivity.class, tone("a.b.mp3", 12, "libmp3lame"));
        a.findViewById(R.id.play).performClick();        // pause
        a.findViewById(R.id.playForward).performClick(); // cut point 10 s
        a.findViewById(R.id.confirm).performClick();
        awaitFinish(a);

        // A 12 s tone cut at 10 s gives two parts, and each must be a non-empty file with exactly
        // one row.
        for (String name : new String[]{"a.b_1.mp3", "a.b_2.mp3"}) {
            assertTrue(name, new File(dir + name).length() > 0);
            assertEquals(name, 1, rows(name).size());
        }
    }

    @Test
    public void cuttingToANameTakenWithTheSourceExtensionKeepsTheOldFile() throws Exception {
        // The name dialog only refuses "clip.wav", so an .aac source reaches the screen's own check.
        File old = new File(dir + "clip.aac");
        // Three bytes, so any overwrite by the cut shows in the length check below.
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        FileBean bean = new FileBean();
        bean.setFile_name(old.getName());
        bean.setFile_path(old.getPath());
        bean.setIs_folder(false);
        bean.setFolder_id(0L);
        DaoUtilsStore.getInstance().getFileDaoUtils().insert(bean);

        // A 5 s AAC source, so the output takes the same .aac extension as the existing clip.aac.
        TailoringActivity a = open(TailoringActivity.class, tone("rec.aac", 5, "aac"));
        AudioEditView edit = a.findViewById(R.id.audioEditView);
        // The end thumb is touched 8 dp in from the right edge, with dp scaled by the screen
        // density.
        float x = edit.getWidth() - 8 * a.getResources().getDisplayMetrics().density; // end thumb
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Releasing at half the width leaves the end thumb in the middle of the track.
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, edit.getWidth() / 2f, 10, 0));
        a.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SetFileNameDialog dialog = null;
        // The name dialog is a fragment, and the last SetFileNameDialog found is used.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetFileNameDialog) dialog = (SetFileNameDialog) f;
        }
        ((EditText) dialog.requireView().findViewById(R.id.etFolderName)).setText("clip");
        dialog.requireView().findViewById(R.id.yes).performClick();
        awaitFinish(a);

        // The old file keeps its 3 bytes and its single row, while the new cut goes to clip(1).aac
        // with a row of its own.
        assertEquals(3, old.length());
        assertEquals(1, rows("clip.aac").size());
        assertTrue(new File(dir + "clip(1).aac").length() > 0);
        assertEquals(1, rows("clip(1).aac").size());
    }

    /** Drags the end thumb to the middle, as a person picks the range to keep. */
    private static void pickRange(TailoringActivity a) {
        AudioEditView edit = a.findViewById(R.id.audioEditView);
        float x = edit.getWidth() - 8 * a.getResources().getDisplayMetrics().density; // end thumb
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, edit.getWidth() / 2f, 10, 0));
    }

    @Test
    public void cutsOfAFileWithoutExtensionSaveNothingAndSaySo() throws Exception {
        // A tone is made as memo.mp3 and renamed to memo, giving real MP3 data under a name with
        // no extension.
        File bare = new File(tone("memo.mp3", 12, "libmp3lame").getParent(), "memo");
        assertTrue(new File(bare.getParent(), "memo.mp3").renameTo(bare));
        // The shadow player's info is keyed by path, so the renamed path needs its own 12000 ms
        // entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bare.getPath()), new ShadowMediaPlayer.MediaInfo(12000, 0));

        SegmentationActivity split = open(SegmentationActivity.class, bare);
        split.findViewById(R.id.play).performClick();
        split.findViewById(R.id.playForward).performClick();
        split.findViewById(R.id.confirm).performClick();
        awaitToast("分割失败");
        // Neither split part may be recorded.
        assertTrue(rows("memo_1").isEmpty() && rows("memo_2").isEmpty());

        TailoringActivity cut = open(TailoringActivity.class, bare);
        pickRange(cut);
        cut.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // When the name dialog is found, it gets the name clip and is confirmed.
        for (Fragment f : cut.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetFileNameDialog) {
                ((EditText) f.requireView().findViewById(R.id.etFolderName)).setText("clip");
                f.requireView().findViewById(R.id.yes).performClick();
            }
        }
        awaitToast("裁剪失败");
        // The loading dialog must be closed after the failure, not left over the screen.
        assertFalse(cut.getLoadingDialog().isShowing());
        assertTrue(rows("clip").isEmpty());
    }

    @Test
    public void rewindAndFastForwardMoveThePlayerToo() throws Exception {
        File f = tone("long.mp3", 30, "libmp3lame");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created records its shadow here. The list is cleared per screen, so
        // index 0 is that screen's own player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (Class<? extends Activity> cls : List.of(SegmentationActivity.class, TailoringActivity.class)) {
            players.clear();
            Activity a = open(cls, f);
            a.findViewById(R.id.playForward).performClick();
            a.findViewById(R.id.playForward).performClick();
            a.findViewById(R.id.playBack).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Two forwards and one back from 0 go 0, 10 s, 20 s, 10 s, which gives 10000 ms, with
            // 300 ms leeway.
            assertEquals(cls.getSimpleName(), 10000, players.get(0).getCurrentPositionRaw(), 300);
        }
    }

    @Test
    public void aMissingFileClosesTheCutScreensWithANotice() throws Exception {
        File gone = new File(dir + "gone.mp3");
        // What MediaPlayer.setDataSource throws for a path it cannot open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new FileNotFoundException(gone.getPath()));
        for (Class<? extends Activity> cls : List.of(SegmentationActivity.class, TailoringActivity.class)) {
            Activity a = open(cls, gone);
            // The failure happens during setup, so the screen is already finishing when open
            // returns.
            assertTrue(cls.getSimpleName(), a.isFinishing());
            assertEquals("加载该文件失败", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aCutScreenDestroyedWithoutFinishStopsAndGivesBackTheAudioMode() throws Exception {
        File f = tone("turn.mp3", 30, "libmp3lame");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        for (Class<? extends Activity> cls : List.of(SegmentationActivity.class, TailoringActivity.class)) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("file_path_key", f.getPath());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
            shadowOf(Looper.getMainLooper()).idle();
            c.get().findViewById(R.id.outputWay).performClick(); // speaker
            c.get().findViewById(R.id.outputWay).performClick(); // receiver
            // The receiver route moves the audio mode away from normal, and the destroy must undo
            // that.
            assertNotEquals(AudioManager.MODE_NORMAL, audio.getMode());
            View play = c.get().findViewById(R.id.play);
            // A tag of "0" means a tap starts playback, so the screen is playing when it is
            // destroyed.
            if ("0".equals(play.getTag())) play.performClick(); // playing

            c.pause().stop().destroy(); // as on rotation
            TextView clock = c.get().findViewById(R.id.playTime);
            // The clock text right after destroy must stay the same through two seconds of idle
            // main-looper time, so no timer keeps ticking.
            String shown = clock.getText().toString();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(cls.getSimpleName(), shown, clock.getText().toString());
            assertEquals(cls.getSimpleName(), AudioManager.MODE_NORMAL, audio.getMode());
        }
    }
}
