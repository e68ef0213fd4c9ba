package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The cut screens as the file lists open them (extra "file_path_key"), cutting with the real ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class CutScreensTest {
    private String dir;

    @Before
    public void makeSaveDir() {
        dir = VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH;
        new File(dir).mkdirs(); // HomeActivity makes it at start
    }

    /** A tone of the given length, known to the shadow player. */
    private static File tone(String name, int seconds, String codec) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        assertEquals(0, new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=d=" + seconds,
                "-c:a", codec, f.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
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
        for (int i = 0; i < 1500 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(a.isFinishing());
    }

    private static List<FileBean> rows(String name) {
        return DaoUtilsStore.getInstance().getFileDaoUtils()
                .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq(name));
    }

    @Test
    public void splittingADottedNameKeepsTheWholeBaseName() throws Exception {
        SegmentationActivity a = open(SegmentationActivity.class, tone("a.b.mp3", 12, "libmp3lame"));
        a.findViewById(R.id.play).performClick();        // pause
        a.findViewById(R.id.playForward).performClick(); // cut point 10 s
        a.findViewById(R.id.confirm).performClick();
        awaitFinish(a);

        for (String name : new String[]{"a.b_1.mp3", "a.b_2.mp3"}) {
            assertTrue(name, new File(dir + name).length() > 0);
            assertEquals(name, 1, rows(name).size());
        }
    }

    @Test
    public void cuttingToANameTakenWithTheSourceExtensionKeepsTheOldFile() throws Exception {
        // The name dialog only refuses "clip.wav", so an .aac source reaches the screen's own check.
        File old = new File(dir + "clip.aac");
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        FileBean bean = new FileBean();
        bean.setFile_name(old.getName());
        bean.setFile_path(old.getPath());
        bean.setIs_folder(false);
        bean.setFolder_id(0L);
        DaoUtilsStore.getInstance().getFileDaoUtils().insert(bean);

        TailoringActivity a = open(TailoringActivity.class, tone("rec.aac", 5, "aac"));
        AudioEditView edit = a.findViewById(R.id.audioEditView);
        float x = edit.getWidth() - 8 * a.getResources().getDisplayMetrics().density; // end thumb
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, edit.getWidth() / 2f, 10, 0));
        a.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SetFileNameDialog dialog = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof SetFileNameDialog) dialog = (SetFileNameDialog) f;
        }
        ((EditText) dialog.requireView().findViewById(R.id.etFolderName)).setText("clip");
        dialog.requireView().findViewById(R.id.yes).performClick();
        awaitFinish(a);

        assertEquals(3, old.length());
        assertEquals(1, rows("clip.aac").size());
        assertTrue(new File(dir + "clip(1).aac").length() > 0);
        assertEquals(1, rows("clip(1).aac").size());
    }
}
