/*
 * Drives the library jobs end to end under Robolectric: importing audio, handling shared files,
 * previewing and opening rows, creating, renaming, moving and deleting folders and files, sorting
 * and searching, and batch actions. setUp grants the all-files-access app op on an emulated
 * external directory and points the server property at an unreachable port, and startHome then
 * builds HomeActivity. Tests seed rows with row and audio, which also register clip lengths with
 * the shadow media player. They walk the UI through static helpers that read listed names, pick
 * dialogs and follow activities started for a result. Child activities are built from the recorded
 * intents, and their results are handed back by hand.
 */
package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.db.gen.FileBeanDao;
import com.galvania.tecordtotext.ui.fragment.FilesFragment;
import com.galvania.tecordtotext.ui.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The library jobs from the home screen: import, share-in, browse/play, folders, sort/search, batch. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    private ActivityController<HomeActivity> homeCtl;
    private HomeActivity home;

    @Before
    public void setUp() {
        System.setProperty("tecordtotext.server", "http://127.0.0.1:1");
        // The flags are written before any activity starts; putBoolean chains, so all three are
        // set in one statement.
        SPUtil.getInstance().putBoolean("notFirst", true).putBoolean("isShowCoupon", false).putBoolean("import", false);
        // The person switches on "all files access" in Settings (an app op since Android 11).
        Application app = RuntimeEnvironment.getApplication();
        // Gives Environment an external storage root, so files the tests write under it can be
        // found by the import scan.
        ShadowEnvironment.addExternalDir("emulated");
        // The mode is granted for the app's own uid and package, the pair the app-op check is
        // keyed by.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private void startHome() {
        // setup runs create, start and resume; the controller is kept so tests can deliver new
        // intents to the same activity.
        homeCtl = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeCtl.get();
        idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("tecordtotext.server");
    }

    static void idle() {
        // Advances the looper clock by 50 ms, so delayed tasks due within that window run as well
        // as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, sleeping 20 ms of real time and advancing 50 ms of looper time
        // each round, which gives background threads about 10 s of wall time before the final
        // assertion fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** An audio file the (shadow) media decoder knows to last ms milliseconds. */
    static File audio(File f, int ms) throws Exception {
        f.getParentFile().mkdirs();
        // 4000 zero bytes give the file a nonzero size; the shadow player reports only the
        // duration registered next.
        Files.write(f.toPath(), new byte[4000]);
        // The duration is keyed by the path string, so it applies only when the file is opened by
        // this exact path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return f;
    }

    /** A library row as the app's own import leaves it. */
    static FileBean row(String name, boolean folder, long folderId, long time) throws Exception {
        FileBean b = new FileBean();
        b.setFile_name(name);
        b.setIs_folder(folder);
        b.setFolder_id(folderId);
        b.setSave_time(time);
        // A folder gets no file, no path and no size.
        if (!folder) {
            File f = audio(new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH + name), 2000);
            // Overwrites the placeholder with (time % 10 + 1) KB so that size follows time: for
            // time 1003 that is 3 + 1 = 4, so 4000 bytes.
            Files.write(f.toPath(), new byte[(int) (time % 10 + 1) * 1000]);
            b.setFile_path(f.getPath());
            // The size is recorded after the rewrite, so it matches the file on disk.
            b.setFile_size(f.length());
        }
        DaoUtilsStore.getInstance().getFileDaoUtils().insert(b);
        return b;
    }

    static List<FileBean> rows(String name) {
        DaoUtilsStore.getInstance().getFileDaoUtils().clean();
        // The name must match exactly, so a renamed row is found only under its new name.
        return DaoUtilsStore.getInstance().getFileDaoUtils().queryByQueryBuilder(FileBeanDao.Properties.File_name.eq(name));
    }

    <T extends Fragment> T tab(Class<T> c) {
        // Returns the first attached fragment of the given type, and fails with the class name
        // when none is attached.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        throw new AssertionError(c.getName());
    }

    /** The next activity started for a result (also taken off the plain started list). */
    static ShadowActivity.IntentForResult started(Activity from) {
        // A start for a result is also recorded as a plain start, so that entry is dropped here; a
        // later getNextStartedActivity, as in the batch test, then sees only starts made
        // afterwards.
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    static List<String> names(RecyclerView rv) {
        idle();
        List<String> out = new ArrayList<>();
        // Only rows laid out as children are read, so the index matches getChildAt, not the
        // adapter position, and rows out of view are not listed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.fileName)).getText().toString());
        }
        return out;
    }

    static View item(RecyclerView rv, String name) {
        int i = names(rv).indexOf(name);
        // Fails with the listed names when the row is not on screen.
        assertTrue(name + " not listed in " + names(rv), i >= 0);
        return rv.getChildAt(i);
    }

    static RecyclerView list(View root) {
        return root.findViewById(R.id.recyclerView);
    }

    static DialogFragment dialog(Fragment host) {
        idle();
        // Precondition: the dialog is the host's first child fragment.
        return (DialogFragment) host.getChildFragmentManager().getFragments().get(0);
    }

    /** Runs an ImportActivity as started, waits for the scan, taps the file in the "other" tab. */
    static ShadowActivity importThrough(ShadowActivity.IntentForResult started, String name) throws Exception {
        assertEquals(ImportActivity.class.getName(), started.intent.getComponent().getClassName());
        ImportActivity imp = Robolectric.buildActivity(ImportActivity.class, started.intent).setup().get();
        TextView other = imp.findViewById(R.id.other_text);
        // The count in the other-files tab label shows that the scan offered exactly one file; the
        // 400 ms clip in j3 is not counted.
        await(() -> other.getText().toString().equals("其他文件(1)"));
        // Waits for the loading dialog to close as well, so the list is filled before the tab is
        // opened.
        await(() -> !imp.getLoadingDialog().isShowing());
        imp.findViewById(R.id.other).performClick();
        // Several page fragments may be attached; only the one whose list shows the name gets the
        // tap.
        for (Fragment f : imp.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && names(list(f.getView())).contains(name)) item(list(f.requireView()), name).performClick();
        }
        // Tapping the file finishes the import screen; the result code checked next is what the
        // opener then receives.
        await(imp::isFinishing);
        assertEquals(ImportActivity.Companion.getIMPORT_CODE(), shadowOf(imp).getResultCode());
        return shadowOf(imp);
    }

    @Test
    public void j3ImportCopiesAudioIntoLibraryAndOpensIt() throws Exception {
        File src = audio(new File(Environment.getExternalStorageDirectory(), "Music/my talk.wav"), 3000);
        audio(new File(Environment.getExternalStorageDirectory(), "Music/click.wav"), 400); // under 1 s: not offered
        startHome();
        // The import button on the home page starts ImportActivity for a result.
        tab(MainFragment.class).requireView().findViewById(R.id.importVoice).performClick();
        ShadowActivity.IntentForResult started = started(home);
        importThrough(started, "my talk.wav");

        // The library row for the imported file is named without the space in the source name.
        FileBean bean = rows("mytalk.wav").get(0);
        assertEquals(0, bean.getFolder_id());
        // The same length as the source shows that the bytes were copied into the library.
        assertEquals(src.length(), new File(bean.getFile_path()).length());
        // The result is delivered with no data; the home screen then switches to page 1 and opens
        // the imported row.
        shadowOf(home).receiveResult(started.intent, ImportActivity.Companion.getIMPORT_CODE(), null);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AudioToTextActivity.class.getName(), open.getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of matching.
        assertEquals((long) bean.getFile_id(), open.getLongExtra("file_id", -1));
    }

    @Test
    public void importScreenSurvivesARotationWithItsPages() throws Exception {
        audio(new File(Environment.getExternalStorageDirectory(), "Music/my talk.wav"), 3000);
        ActivityController<ImportActivity> imp = Robolectric.buildActivity(ImportActivity.class).setup();
        await(() -> !imp.get().getLoadingDialog().isShowing());
        // The label and the other-files page are checked on the recreated instance, not on the
        // first one.
        imp.recreate();
        await(() -> ((TextView) imp.get().findViewById(R.id.other_text)).getText().toString().equals("其他文件(1)"));
        imp.get().findViewById(R.id.other).performClick();
        idle();
        assertTrue(imp.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getView() != null && names(list(f.getView())).contains("my talk.wav")));
    }

    @Test
    public void j4SharedDocumentOpensTextToSpeechWithItsText() throws Exception {
        File txt = new File(Environment.getExternalStorageDirectory(), "Download/note.txt");
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), "Hello from a shared note".getBytes(StandardCharsets.UTF_8));
        startHome();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(txt));
        // Delivered to the running activity as a new intent, not by a fresh start.
        homeCtl.newIntent(send);
        // Waits until some activity start is recorded before reading it.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TextToVoiceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("pic_text").contains("Hello from a shared note"));

        File wav = audio(new File(Environment.getExternalStorageDirectory(), "Download/a.wav"), 2000);
        // An audio share is turned away with a toast instead of opening a screen.
        homeCtl.newIntent(new Intent(Intent.ACTION_SEND).setType("audio/wav").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(wav)));
        idle();
        assertEquals("暂不支持该格式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j5HomeAndFilesListTheLibraryAndPlayAPreview() throws Exception {
        row("memo.wav", false, 0, 5000);
        startHome();
        MainFragment main = tab(MainFragment.class);
        View r = item(list(main.requireView()), "memo.wav");
        // Tapping the icon starts the 2 s preview set up by row, and while it plays the name takes
        // the highlight color.
        r.findViewById(R.id.icon).performClick();
        TextView name = item(list(main.requireView()), "memo.wav").findViewById(R.id.fileName);
        assertEquals(Color.parseColor("#09C1CE"), name.getCurrentTextColor());
        // The 2 s preview plays to its end and the row goes back to idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        name = item(list(main.requireView()), "memo.wav").findViewById(R.id.fileName);
        assertEquals(Color.parseColor("#343434"), name.getCurrentTextColor());

        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        FilesFragment files = tab(FilesFragment.class);
        // On the Files tab, tapping the row itself starts AudioToTextActivity for a result with
        // request code 142.
        item(list(files.requireView()), "memo.wav").performClick();
        ShadowActivity.IntentForResult open = started(home);
        assertEquals(AudioToTextActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(142, open.requestCode);
    }

    @Test
    public void j12FolderIsCreatedOpenedAndImportedInto() throws Exception {
        startHome();
        FilesFragment files = tab(FilesFragment.class);
        // Adds two folders with the same name: the second is stored as Work(1), so exactly one
        // such row exists and the plain name stays on the first.
        for (int i = 0; i < 2; i++) {
            files.requireView().findViewById(R.id.addFolder).performClick();
            // The name dialog is a child fragment of the Files tab.
            View d = dialog(files).requireView();
            ((EditText) d.findViewById(R.id.etFolderName)).setText("Work");
            d.findViewById(R.id.yes).performClick();
        }
        assertEquals(1, rows("Work(1)").size());
        FileBean folder = rows("Work").get(0);
        assertTrue(folder.getIs_folder());

        item(list(files.requireView()), "Work").performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(FolderActivity.class.getName(), open.getComponent().getClassName());
        FolderActivity fa = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        // At 1500 ms this clip is offered for import, unlike the 400 ms clip in j3.
        audio(new File(Environment.getExternalStorageDirectory(), "rec.m4a"), 1500);
        // The import entry sits in the folder screen's menu, so the menu is opened first.
        fa.findViewById(R.id.menu).performClick();
        fa.findViewById(R.id.importFile).performClick();
        ShadowActivity.IntentForResult started = started(fa);
        importThrough(started, "rec.m4a");
        // Imported inside the folder, the row takes the folder's id instead of 0.
        assertEquals((long) folder.getFile_id(), rows("rec.m4a").get(0).getFolder_id());
        shadowOf(fa).receiveResult(started.intent, ImportActivity.Companion.getIMPORT_CODE(), null);
        // Once the result arrives, the folder screen lists exactly the imported file.
        assertEquals(List.of("rec.m4a"), names(list(fa.getWindow().getDecorView())));
    }

    @Test
    public void j12FileIsRenamedMovedAndFolderDeletedWithIt() throws Exception {
        FileBean folder = row("Box", true, 0, 1);
        // Time 2 gives a.wav a 3 KB file.
        FileBean file = row("a.wav", false, 0, 2);
        startHome();
        FilesFragment files = tab(FilesFragment.class);

        item(list(files.requireView()), "a.wav").findViewById(R.id.more_).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rename).performClick();
        View d = dialog(files).requireView();
        // The rename field is prefilled with the name without its extension, and the extension is
        // kept on save, so "b" becomes b.wav.
        assertEquals("a", ((EditText) d.findViewById(R.id.etFolderName)).getText().toString());
        ((EditText) d.findViewById(R.id.etFolderName)).setText("b");
        d.findViewById(R.id.yes).performClick();
        FileBean renamed = rows("b.wav").get(0);
        // The file moved on disk as well as in the database.
        assertTrue(new File(renamed.getFile_path()).exists());
        assertFalse(new File(file.getFile_path()).exists());

        item(list(files.requireView()), "b.wav").findViewById(R.id.more_).performClick();
        // The move entry starts MoveActivity for a result from the home activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.move).performClick();
        ShadowActivity.IntentForResult move = started(home);
        MoveActivity ma = Robolectric.buildActivity(MoveActivity.class, move.intent).setup().get();
        item(list(ma.getWindow().getDecorView()), "Box").performClick();
        ma.findViewById(R.id.confirm).performClick();
        // MoveActivity's own result code and data are passed back unchanged.
        shadowOf(home).receiveResult(move.intent, shadowOf(ma).getResultCode(), shadowOf(ma).getResultIntent());
        assertEquals((long) folder.getFile_id(), rows("b.wav").get(0).getFolder_id());
        // The moved file left the top level, so only the folder is listed.
        assertEquals(List.of("Box"), names(list(files.requireView())));

        item(list(files.requireView()), "Box").findViewById(R.id.more_).performClick();
        // Deleting a folder removes its rows and their files, with no further tap made.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertTrue(rows("Box").isEmpty());
        assertTrue(rows("b.wav").isEmpty());
        assertFalse(new File(renamed.getFile_path()).exists());
    }

    @Test
    public void j13FilesAreSortedAndSearched() throws Exception {
        row("old.wav", false, 0, 1003);   // 4 KB
        row("new.wav", false, 0, 5001);   // 2 KB
        row("big.wav", false, 0, 3009);   // 10 KB
        startHome();
        FilesFragment files = tab(FilesFragment.class);
        // The default order is newest save time first: 5001, 3009, 1003.
        assertEquals(List.of("new.wav", "big.wav", "old.wav"), names(list(files.requireView())));

        files.requireView().findViewById(R.id.menu).performClick();
        files.requireView().findViewById(R.id.fileSort).performClick();
        // The big-file option stores sort type 2 and reorders by size, largest first: 10, 4 and 2
        // KB.
        dialog(files).requireView().findViewById(R.id.bigFile).performClick();
        assertEquals(2, SPUtil.getInstance().getInt(VoiceConstants.SORT_TYPE));
        assertEquals(List.of("big.wav", "old.wav", "new.wav"), names(list(files.requireView())));

        EditText search = files.requireView().findViewById(R.id.editText);
        search.setText("ne");
        // Appending a newline submits the query, and only new.wav contains "ne".
        search.append("\n");
        assertEquals(List.of("new.wav"), names(list(files.requireView())));
        // Clearing the field brings back all three rows without a newline.
        search.setText("");
        assertEquals(3, names(list(files.requireView())).size());
    }

    @Test
    public void j14BatchRefusesToMoveAFolderAndDeletesTheSelection() throws Exception {
        row("Box", true, 0, 1);
        FileBean file = row("a.wav", false, 0, 2);
        row("keep.wav", false, 0, 3);
        startHome();
        FilesFragment files = tab(FilesFragment.class);
        files.requireView().findViewById(R.id.menu).performClick();
        files.requireView().findViewById(R.id.manage).performClick();
        // The batch screen is started for a result from the home activity.
        ShadowActivity.IntentForResult started = started(home);
        BatchActivity batch = Robolectric.buildActivity(BatchActivity.class, started.intent).setup().get();
        RecyclerView rv = list(batch.getWindow().getDecorView());
        // Selects one folder and one file.
        item(rv, "Box").performClick();
        item(rv, "a.wav").performClick();

        batch.findViewById(R.id.move).performClick();
        // A selection that holds a folder is not moved, so the screen stays open.
        assertFalse("moved a folder", batch.isFinishing());
        batch.findViewById(R.id.delete).performClick();
        // Delete finishes with DELETE_CODE, which the home screen then receives by hand.
        assertEquals(BatchActivity.Companion.getDELETE_CODE(), shadowOf(batch).getResultCode());
        shadowOf(home).receiveResult(started.intent, BatchActivity.Companion.getDELETE_CODE(), null);
        assertTrue(rows("Box").isEmpty());
        assertTrue(rows("a.wav").isEmpty());
        assertFalse(new File(file.getFile_path()).exists());
        assertEquals(List.of("keep.wav"), names(list(files.requireView())));
        // The delete result starts no further screen; started() already took the batch request off
        // the plain list.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    static FolderActivity openFolder(FileBean folder) {
        // Builds FolderActivity directly from the folder's id and name, without going through the
        // home screen.
        return Robolectric.buildActivity(FolderActivity.class, new Intent()
                .putExtra(FolderActivity.Companion.getFOLDER_ID(), (long) folder.getFile_id())
                .putExtra(FolderActivity.Companion.getFOLDER_NAME(), folder.getFile_name())).setup().get();
    }

    @Test
    public void j12FolderMoveCancelledIsNotCarriedIntoTheNextMove() throws Exception {
        FileBean box = row("Box", true, 0, 1);
        FileBean work = row("Work", true, 0, 2);
        // Both files start inside Work.
        row("a.wav", false, work.getFile_id(), 3);
        row("b.wav", false, work.getFile_id(), 4);
        FolderActivity fa = openFolder(work);
        for (String name : List.of("a.wav", "b.wav")) {
            item(list(fa.getWindow().getDecorView()), name).findViewById(R.id.more_).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.move).performClick();
            // Started from the folder screen itself, not from the home activity.
            ShadowActivity.IntentForResult move = started(fa);
            MoveActivity ma = Robolectric.buildActivity(MoveActivity.class, move.intent).setup().get();
            if (name.equals("a.wav")) {
                ma.findViewById(R.id.cancel).performClick();
            } else {
                item(list(ma.getWindow().getDecorView()), "Box").performClick();
                ma.findViewById(R.id.confirm).performClick();
            }
            // Both the cancelled and the confirmed result are handed back the same way.
            shadowOf(fa).receiveResult(move.intent, shadowOf(ma).getResultCode(), shadowOf(ma).getResultIntent());
        }
        // The cancelled move leaves a.wav in Work, and the confirmed one puts b.wav in Box.
        assertEquals((long) work.getFile_id(), rows("a.wav").get(0).getFolder_id());
        assertEquals((long) box.getFile_id(), rows("b.wav").get(0).getFolder_id());
    }

    @Test
    public void j12FolderVideoShareTakesANameWithoutADot() throws Exception {
        FileBean work = row("Work", true, 0, 1);
        // A file row whose name has no dot, and so no extension.
        row("memo", false, work.getFile_id(), 2);
        FolderActivity fa = openFolder(work);
        item(list(fa.getWindow().getDecorView()), "memo").findViewById(R.id.share_).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareVideo).performClick();
        // The loading dialog shows at once and must close again when the share work ends, even for
        // a name without an extension.
        assertTrue(fa.getLoadingDialog().isShowing());
        await(() -> !fa.getLoadingDialog().isShowing());
    }
}
