/*
 * Runs each audio tool from the Home screen's Tools tab as a person would. ToolJobs helpers build
 * real audio with ffmpeg, put it in the library, open Home and capture each activity started for a
 * result, so the test can open it, drive it and hand its result back with back(). Output is then
 * checked on disk, in the library table by file name, and by Home switching to the library page
 * and opening the newest file. Every tool activity here is expected to finish with result code
 * 1005. The picker test also watches MediaPlayer shadows across pausing and rotation.
 */
package com.galvania.tecordtotext.ui.activity;

import static com.galvania.tecordtotext.ui.activity.ToolJobs.await;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.back;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.home;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.idle;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.inLibrary;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.open;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.row;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.seconds;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.tap;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.tapRow;
import static com.galvania.tecordtotext.ui.activity.ToolJobs.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.ui.dialog.SetFileNameDialog;
import com.galvania.tecordtotext.ui.fragment.ToolsFragment;
import com.galvania.tecordtotext.ui.fragment.ToolsSelectFileFragment;
import com.galvania.tecordtotext.view.AudioEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The audio tools reached from the Tools tab: merge, cut, split, convert, and video to audio (J15-J19). */
@RunWith(RobolectricTestRunner.class)
public class AudioToolsTest {

    /**
     * This is the library folder where every tool's output is expected to appear.
     */
    private static String saved() {
        return VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH;
    }

    /** The library page (second tab) of the file picker the Tools tab opened. */
    private static RecyclerView libraryList(ToolsSelectFileActivity picker) {
        // tab2 selects the library page. Measuring the ViewPager makes it create its page
        // fragments, and idle() commits them before the search.
        picker.findViewById(R.id.tab2).performClick();
        ViewPager pager = picker.findViewById(R.id.viewpager);
        pager.measure(0, 0);
        idle();
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            // Both pages are ToolsSelectFileFragment, so getType() is what tells the library page
            // apart.
            if (f instanceof ToolsSelectFileFragment && ((ToolsSelectFileFragment) f).getType() == ToolsSelectFileFragment.IN_AUDIO) {
                return f.requireView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no library page");
    }

    /** Back in Home a saved tool result switches to the file library and opens the newest file. */
    private static void assertOpensNewest(HomeActivity home, String name) {
        // Page 1 of Home's pager is the file library.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioToTextActivity.class.getName(), next.getComponent().getClassName());
        // The file_id extra must be the id of the row saved under the given name, or −1 if it is
        // missing.
        assertEquals(row(name).getFile_id().longValue(), next.getLongExtra("file_id", -1));
    }

    @Test
    public void mergeJoinsPicksInOrderIntoOneMp3() throws Exception {
        // Inputs of 2 s and 3 s in two formats, so the merge has to convert them and the result
        // should last about 5 s.
        File a = tone("first.wav", 2);
        File b = tone("second.mp3", 3);
        inLibrary(a);
        inLibrary(b);
        HomeActivity home = home();
        IntentForResult toMerge = tap(home, home.findViewById(R.id.merge));
        MergeActivity merge = open(MergeActivity.class, toMerge);
        RecyclerView list = merge.findViewById(R.id.recyclerView);
        // The picks are tapped in the reverse of their file order, so their pick order is what the
        // merge should follow.
        tapRow(list, "second.mp3");
        tapRow(list, "first.wav");
        merge.findViewById(R.id.mergeBtn).performClick();
        await(merge::isFinishing);

        assertEquals(1005, shadowOf(merge).getResultCode());
        File[] merged = new File(saved()).listFiles((d, n) -> n.startsWith("合并") && n.endsWith(".mp3"));
        assertEquals(1, merged.length);
        assertEquals(5.0, seconds(merged[0].getPath()), 0.3);
        // The row's stored size must match the bytes actually written.
        assertEquals(merged[0].length(), row(merged[0].getName()).getFile_size());
        // The converted copies in the cache are gone; the picks are untouched.
        assertTrue(a.exists() && b.exists());
        assertEquals(0, new File(VoiceConstants.INSTANCE.getCACHE_PATH() + VoiceConstants.TRANSFER_PATH).list().length);
        // Delivers the merge screen's result back to Home, which then reacts as assertOpensNewest
        // expects.
        back(home, toMerge, merge);
        assertOpensNewest(home, merged[0].getName());
    }

    @Test
    public void mergeKeepsPicksOfOneNameApartAndNeverDeletesThemOnFailure() throws Exception {
        File wav = tone("talk.wav", 2);
        File mp3 = tone("talk.mp3", 3); // e.g. the convert tool's copy of talk.wav
        // Three bytes that are not decodable audio, so any merge that includes this file has to
        // fail.
        File damaged = new File(wav.getParent(), "damaged.mp3");
        Files.write(damaged.toPath(), new byte[]{1, 2, 3});
        for (File f : new File[]{wav, mp3, damaged}) inLibrary(f);
        HomeActivity home = home();
        MergeActivity.Companion.getSelectList().clear(); // an earlier test's merge screen is never destroyed
        // The first round includes the damaged file and should produce nothing. The second joins
        // the two same-named files, so exactly one merged file of about 5 s must exist at the end.
        for (String[] picks : new String[][]{{"talk.mp3", "damaged.mp3", "talk.wav"}, {"talk.wav", "talk.mp3"}}) {
            ActivityController<MergeActivity> c = Robolectric.buildActivity(MergeActivity.class,
                    tap(home, home.findViewById(R.id.merge)).intent).setup();
            RecyclerView list = c.get().findViewById(R.id.recyclerView);
            for (String name : picks) tapRow(list, name);
            c.get().findViewById(R.id.mergeBtn).performClick();
            // Waits for the loading dialog rather than for finishing, because a failed merge keeps
            // the screen open.
            await(() -> !c.get().getLoadingDialog().isShowing());
            assertTrue(wav.exists() && mp3.exists() && damaged.exists());
            // Destroying each screen lets the next round start from a fresh MergeActivity.
            c.destroy();
        }
        File[] merged = new File(saved()).listFiles((d, n) -> n.startsWith("合并"));
        assertEquals(1, merged.length);
        assertEquals(5.0, seconds(merged[0].getPath()), 0.3);
    }

    @Test
    public void cutKeepsTheSelectedRange() throws Exception {
        File src = tone("talk.wav", 10);
        inLibrary(src);
        HomeActivity home = home();
        IntentForResult toPicker = tap(home, home.findViewById(R.id.tailoring));
        ToolsSelectFileActivity picker = open(ToolsSelectFileActivity.class, toPicker);
        tapRow(libraryList(picker), "talk.wav");
        // Tapping a row in the picker starts the cutter for a result; that intent is captured
        // here.
        IntentForResult toCut = shadowOf(picker).getNextStartedActivityForResult();
        TailoringActivity cut = open(TailoringActivity.class, toCut);

        // Whole length selected: nothing to cut.
        cut.findViewById(R.id.confirm).performClick();
        idle();
        // With the full length still selected, confirming must not ask for a file name.
        assertTrue(cut.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof SetFileNameDialog));
        AudioEditView edit = cut.findViewById(R.id.audioEditView);
        // Both drag handles sit 8 dp inside the view's edges, so the x positions are computed in
        // pixels from the density.
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        float right = edit.getWidth() - 8 * density;
        float left = 8 * density;
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, edit.getHeight() / 2f, 0));
        float to = left + (right - left) * 0.55f; // 5.5 s: the cutter takes whole seconds
        // Lifting the finger 20 ms later at the new x drags the right handle from the end to 55%
        // of the span.
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, edit.getHeight() / 2f, 0));

        cut.findViewById(R.id.confirm).performClick();
        idle();
        List<Fragment> fragments = cut.getSupportFragmentManager().getFragments();
        // The most recently added fragment is the name dialog opened by confirm.
        DialogFragment nameDialog = (DialogFragment) fragments.get(fragments.size() - 1);
        ((EditText) nameDialog.requireView().findViewById(R.id.etFolderName)).setText("opening");
        nameDialog.requireView().findViewById(R.id.yes).performClick();
        await(cut::isFinishing);

        assertEquals(1005, shadowOf(cut).getResultCode());
        // The output is 5.0 s long, not 5.5 s, and is saved under the typed name.
        assertEquals(5.0, seconds(saved() + "opening.wav"), 0.1);
        row("opening.wav");
        // Results are handed back in reverse order of opening: first the cutter to the picker,
        // then the picker to Home.
        back(picker, toCut, cut);
        back(home, toPicker, picker);
        assertOpensNewest(home, "opening.wav");
    }

    @Test
    public void splitMakesTwoPartsAtTheCursor() throws Exception {
        // A 15 s source, so splitting at 10 s should leave parts of 10 s and 5 s.
        File src = tone("lecture.wav", 15);
        inLibrary(src);
        HomeActivity home = home();
        IntentForResult toPicker = tap(home, home.findViewById(R.id.segmentation));
        ToolsSelectFileActivity picker = open(ToolsSelectFileActivity.class, toPicker);
        tapRow(libraryList(picker), "lecture.wav");
        IntentForResult toSplit = shadowOf(picker).getNextStartedActivityForResult();
        SegmentationActivity split = open(SegmentationActivity.class, toSplit);

        split.findViewById(R.id.play).performClick(); // pause
        split.findViewById(R.id.playForward).performClick(); // 10 s
        // Confirming splits at the cursor, giving lecture_1 from 0 to 10 s and lecture_2 from 10
        // to 15 s.
        split.findViewById(R.id.confirm).performClick();
        await(split::isFinishing);

        assertEquals(1005, shadowOf(split).getResultCode());
        assertEquals(10.0, seconds(saved() + "lecture_1.wav"), 0.1);
        assertEquals(5.0, seconds(saved() + "lecture_2.wav"), 0.1);
        assertTrue(row("lecture_1.wav").getFile_size() > 0 && row("lecture_2.wav").getFile_size() > 0);
        back(picker, toSplit, split);
        back(home, toPicker, picker);
        // With two outputs, only the switch to the library page is checked, not which file opens.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void convertWritesTheChosenFormatAndRefusesTheSameOne() throws Exception {
        File src = tone("memo.mp3", 2);
        inLibrary(src);
        HomeActivity home = home();
        IntentForResult toPicker = tap(home, home.findViewById(R.id.conversion));
        ToolsSelectFileActivity picker = open(ToolsSelectFileActivity.class, toPicker);
        RecyclerView list = libraryList(picker);

        tapRow(list, "memo.mp3");
        // Choosing the source's own format must do nothing: the picker stays open and no copy is
        // written.
        conversionDialog(picker).requireView().findViewById(R.id.mp3).performClick();
        idle();
        assertTrue(!picker.isFinishing() && !new File(saved() + "memo.mp3").exists());

        tapRow(list, "memo.mp3");
        conversionDialog(picker).requireView().findViewById(R.id.wav).performClick();
        await(picker::isFinishing);

        assertEquals(1005, shadowOf(picker).getResultCode());
        // The WAV output must hold 16-bit little-endian PCM.
        assertEquals("pcm_s16le", ToolJobs.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name",
                "-of", "csv=p=0", saved() + "memo.wav"));
        assertEquals(2.0, seconds(saved() + "memo.wav"), 0.1);
        back(home, toPicker, picker);
        assertOpensNewest(home, "memo.wav");
    }

    /** The picker's device page scans storage; a rotation re-creates both pages; pausing stops their players. */
    @Test
    public void pickerReleasesItsPlayersAndKeepsItsPagesOnRotation() throws Exception {
        inLibrary(tone("talk.wav", 3));
        HomeActivity home = home();
        // 4000 zero bytes in the device's Music folder, for the device page's storage scan to
        // find.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[4000]);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created from here on is recorded, so the test can check which ones are
        // still alive.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        IntentForResult toPicker = tap(home, home.findViewById(R.id.tailoring));
        ActivityController<ToolsSelectFileActivity> picker =
                Robolectric.buildActivity(ToolsSelectFileActivity.class, toPicker.intent).setup();
        libraryList(picker.get());
        // Waits until the device page has a view and its loading dialog has closed, which means
        // its scan is done.
        await(() -> picker.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f.getView() != null
                && ((ToolsSelectFileFragment) f).getType() == ToolsSelectFileFragment.OUT_AUDIO
                && !((ToolsSelectFileFragment) f).getLoadingDialog().isShowing()));
        // Left are the two pages' own players: the one that measured song.mp3 is released.
        assertEquals(2, players.stream().filter(p -> p.getState() != ShadowMediaPlayer.State.END).count());

        // recreate() stands in for a rotation, so both pages are rebuilt and the library list has
        // to be looked up again.
        picker.recreate();
        RecyclerView list = libraryList(picker.get());
        tapRow(list, "talk.wav");
        assertEquals(TailoringActivity.class.getName(),
                shadowOf(picker.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The icon on the first row starts that file's preview.
        list.getChildAt(0).findViewById(R.id.icon).performClick(); // preview
        assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
        picker.pause();
        assertTrue(players.stream().noneMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
        // From here on an illegal state change fails the test instead of being ignored.
        players.forEach(p -> p.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT)); // as on a device
        picker.resume(); // back on the picker, the preview plays again
        list.getChildAt(0).findViewById(R.id.icon).performClick();
        assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
    }

    @Test
    public void videoToAudioFinishingAfterTheToolsPageLeftIsStillSaved() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // An audio-only clip of 2 s at 440 Hz, written to the cache folder.
        ToolJobs.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", video.getPath());
        HomeActivity home = home();
        Fragment tools = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ToolsFragment).findFirst().get();
        // The Tools fragment is removed first and toAudio is called on it afterwards. The output
        // must still reach the library folder and table.
        home.getSupportFragmentManager().beginTransaction().remove(tools).commitNow();
        ((ToolsFragment) tools).toAudio(video.getPath());

        File[] out = new File(saved()).listFiles((d, n) -> n.startsWith("提取视频") && n.endsWith(".aac"));
        assertEquals(1, out.length);
        assertEquals(out[0].length(), row(out[0].getName()).getFile_size());
    }

    /**
     * The format dialog is a child of one of the picker's page fragments, so it is searched for in
     * each child fragment manager, and the first DialogFragment found is returned.
     */
    private static DialogFragment conversionDialog(Activity picker) {
        for (Fragment f : ((ToolsSelectFileActivity) picker).getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof DialogFragment) return (DialogFragment) child;
            }
        }
        throw new AssertionError("no format dialog");
    }

    @Test
    public void videoToAudioExtractsTheSoundTrack() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // A 3 s test video with a 3 s sine track, cut to the shorter stream.
        ToolJobs.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=3:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=3", "-shortest", video.getPath());
        HomeActivity home = home();
        IntentForResult toPicker = tap(home, home.findViewById(R.id.videoToAudio));
        // The tool asks a picker for any video type, using request code 188.
        assertEquals(188, toPicker.requestCode);
        assertEquals("video/*", toPicker.intent.getType());
        // Hands the picked video's file URI back to Home as if the picker had returned it.
        shadowOf(home).receiveResult(toPicker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Home starts the next activity only after extraction is done, so that start marks the end
        // of the job.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        File[] out = new File(saved()).listFiles((d, n) -> n.startsWith("提取视频") && n.endsWith(".aac"));
        assertEquals(1, out.length);
        // The extracted track must last the clip's 3 s, within 0.2 s.
        assertEquals(3.0, seconds(out[0].getPath()), 0.2);
        FileBean bean = row(out[0].getName());
        assertEquals(out[0].length(), bean.getFile_size());
        assertOpensNewest(home, out[0].getName());
    }
}
