package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.db.gen.FileBeanDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the tool-job tests: real files from ffmpeg, the home screen, and waiting for worker threads. */
final class ToolJobs {
    /**
     * Lengths of the generated tones, keyed by data source, for the MediaPlayer provider set in
     * home().
     */
    private static final Map<DataSource, ShadowMediaPlayer.MediaInfo> MEDIA = new HashMap<>();

    /**
     * Runs a program, fails the test on a non-zero exit and returns its trimmed standard output.
     * Stderr is discarded and stdout is read fully before waitFor(), so neither pipe can fill up
     * and block the program.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        return out.trim();
    }

    /** A sine tone of the given seconds, known to the (shadow) MediaPlayer with its real length. */
    static File tone(String name, int seconds) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, f.getPath());
        // Duration in milliseconds with no preparation delay: a 3-second tone is reported as 3000
        // ms.
        MEDIA.put(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return f;
    }

    /** A library row for the file, as an earlier recording or import leaves it. */
    static void inLibrary(File f) {
        FileBean bean = new FileBean();
        bean.setFile_name(f.getName());
        bean.setFile_path(f.getPath());
        bean.setFile_size(f.length());
        bean.setSave_time(f.lastModified());
        bean.setIs_folder(false);
        bean.setFolder_id(0L);
        assertTrue(DaoUtilsStore.getInstance().getFileDaoUtils().insert(bean));
    }

    static FileBean row(String name) {
        DaoUtilsStore.getInstance().getFileDaoUtils().clean();
        List<FileBean> rows = DaoUtilsStore.getInstance().getFileDaoUtils()
                .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq(name));
        // Exactly one row may carry the name; with none or a duplicate, the failure message names
        // the file.
        assertEquals(name, 1, rows.size());
        return rows.get(0);
    }

    static double seconds(String path) throws Exception {
        // With csv=p=0, ffprobe prints only the bare duration, such as "3.000000", which parses to
        // 3.0.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (worker threads run real programs). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 60 seconds, so the final assertion fails instead of the test hanging.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // The sleep gives the worker threads time, and each idle() runs what they posted to
            // the main thread.
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The home screen after the launcher, storage access granted. */
    static HomeActivity home() {
        // Any source without a generated tone gets a length of one second rather than no media
        // info.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> MEDIA.getOrDefault(ds, new ShadowMediaPlayer.MediaInfo(1000, 0)));
        ShadowEnvironment.addExternalDir("sdcard"); // the device's storage, which the all-files check looks at
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // Drops whatever the home screen started while being set up, so tap() sees only what the
        // tap starts.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Taps a view and returns the screen it starts for a result. */
    static ShadowActivity.IntentForResult tap(Activity from, View view) {
        view.performClick();
        idle();
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing was started", next);
        return next;
    }

    static <T extends Activity> T open(Class<T> type, ShadowActivity.IntentForResult next) {
        // The started intent must name exactly the expected screen class.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next.intent).setup().get();
        idle();
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void back(Activity to, ShadowActivity.IntentForResult next, Activity from) {
        // A result is handed back only once the screen has finished itself.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(next.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Taps the list row that shows the file name. */
    static void tapRow(RecyclerView list, String name) {
        // The list creates child rows only after a measure and layout. Rows that fall below 5000
        // px are not laid out and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.fileName)).getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private ToolJobs() {
    }
}
