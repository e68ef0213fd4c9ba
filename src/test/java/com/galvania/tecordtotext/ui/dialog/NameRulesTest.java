/*
 * Checks how each name dialog treats taken and empty names, measured against the file table: the
 * files tab's new-folder dialog, its rename dialog, and the recording-name dialog. Helpers insert
 * rows straight through DaoUtilsStore and host FilesFragment in a bare AppCompatActivity. After
 * idling the main looper, they take the last fragment added to a manager as the open dialog, and
 * they confirm by typing into the shared etFolderName field and clicking yes. The last test
 * recreates hosts with dialogs open and checks that no dialog comes back, while the template
 * screen still rebuilds its page.
 */
package com.galvania.tecordtotext.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.db.gen.FileBeanDao;
import com.galvania.tecordtotext.ui.activity.TextTemplateActivity;
import com.galvania.tecordtotext.ui.fragment.FilesFragment;
import com.galvania.tecordtotext.ui.fragment.TextTemplateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** What each name dialog does with a name that is already taken. */
@RunWith(RobolectricTestRunner.class)
public class NameRulesTest {

    /**
     * Inserts a row without creating any file, so a name can be "taken" whose path does not exist.
     */
    private static FileBean row(String name, String path) {
        FileBean b = new FileBean();
        b.setFile_name(name);
        b.setFile_path(path);
        b.setSave_time(1000);
        DaoUtilsStore.getInstance().getFileDaoUtils().insert(b);
        return b;
    }

    private static AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static FilesFragment filesTab() {
        FilesFragment files = new FilesFragment();
        // commitNow makes the fragment's view exist before it is returned, so requireView() works
        // at once.
        host().getSupportFragmentManager().beginTransaction().add(android.R.id.content, files).commitNow();
        return files;
    }

    /**
     * Idling first lets a show() posted to the main looper add the dialog. The cast assumes that
     * dialog is the newest fragment of the given manager.
     */
    private static DialogFragment lastDialog(FragmentManager fm) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) fm.getFragments().get(fm.getFragments().size() - 1);
    }

    /** Types the name and taps the dialog's confirm button. */
    private static void confirm(DialogFragment d, String name) {
        ((EditText) d.requireView().findViewById(R.id.etFolderName)).setText(name);
        // Idling after the click lets toasts and any posted dismissal happen before the caller
        // asserts.
        d.requireView().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists the names of all folder rows in the order the query returns them.
     */
    private static List<String> folders() {
        List<String> names = new ArrayList<>();
        for (FileBean b : DaoUtilsStore.getInstance().getFileDaoUtils()
                .queryByQueryBuilder(FileBeanDao.Properties.Is_folder.eq(true))) names.add(b.getFile_name());
        return names;
    }

    @Test
    public void newFolderWithATakenNameGetsOneAppended() {
        FilesFragment files = filesTab();
        // The same name is confirmed three times. The expected list shows a clash adds "(1)" to
        // the name that clashed: the second becomes 录音(1), and the third clashes with both and
        // becomes 录音(1)(1).
        for (int i = 0; i < 3; i++) {
            files.requireView().findViewById(R.id.addFolder).performClick();
            confirm(lastDialog(files.getChildFragmentManager()), "录音");
        }
        assertEquals(List.of("录音", "录音(1)", "录音(1)(1)"), folders());

        files.requireView().findViewById(R.id.addFolder).performClick();
        DialogFragment d = lastDialog(files.getChildFragmentManager());
        // An empty name must show a toast, leave the dialog open, and add no folder.
        confirm(d, "");
        assertEquals("文件夹名称不可为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.getDialog().isShowing());
        assertEquals(3, folders().size());
    }

    @Test
    public void renameRejectsEveryStoredNameEvenItsOwnAndMovesTheFile() throws Exception {
        // Places the file in the app's save folder, creating it since a fresh test environment may
        // not have it.
        File dir = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH);
        dir.mkdirs();
        File memo = new File(dir, "memo.mp3");
        // A real three-byte file, so the rename has to move something on disk.
        Files.write(memo.toPath(), new byte[]{1, 2, 3});
        FileBean bean = row("memo.mp3", memo.getPath());
        // Only this row's name matters as a clash, and its path points at no file.
        row("other.mp3", "/nowhere/other.mp3");
        FilesFragment files = filesTab();

        // Calling rename directly stands in for the menu entry.
        files.rename(bean); // the "rename" entry of the row's more menu
        DialogFragment d = lastDialog(files.getChildFragmentManager());
        EditText field = d.requireView().findViewById(R.id.etFolderName);
        // The field shows only the base name, and the extension is added back on confirm.
        assertEquals("memo", field.getText().toString()); // extension kept aside
        // The file's own unchanged name is refused like any other stored name.
        confirm(d, "memo");
        assertEquals("该文件已存在", ShadowToast.getTextOfLatestToast());
        confirm(d, "other");
        assertEquals("该文件已存在", ShadowToast.getTextOfLatestToast());
        // Refused names leave the bean unchanged.
        assertEquals("memo.mp3", bean.getFile_name());

        confirm(d, "会议");
        DaoUtilsStore.getInstance().getFileDaoUtils().clean();
        // Re-reads the row by id to check the new base name with the old extension reached both
        // the stored name and the path.
        FileBean stored = DaoUtilsStore.getInstance().getFileDaoUtils().queryById(bean.getFile_id());
        assertEquals("会议.mp3", stored.getFile_name());
        assertEquals(new File(dir, "会议.mp3").getPath(), stored.getFile_path());
        // The file itself was moved: the new name exists and the old one is gone.
        assertTrue(new File(dir, "会议.mp3").exists());
        assertFalse(memo.exists());
    }

    @Test
    public void recordingNameIsRefusedOnlyWhenItsWavExists() {
        // rec.wav makes "rec" taken, while memo.mp3 must not block "memo".
        row("rec.wav", "/nowhere/rec.wav");
        row("memo.mp3", "/nowhere/memo.mp3");
        AppCompatActivity recorder = host();
        List<String> chosen = new ArrayList<>();
        // chosen collects every name the dialog passes to its callback, so it shows what was
        // accepted.
        new SetFileNameDialog(recorder, chosen::add).show(recorder.getSupportFragmentManager(), null);
        DialogFragment d = lastDialog(recorder.getSupportFragmentManager());
        EditText field = d.requireView().findViewById(R.id.etFolderName);
        // The default name is 14 digits.
        assertTrue(field.getText().toString().matches("\\d{14}")); // the date as default name

        confirm(d, "rec");
        assertEquals("该文件已存在", ShadowToast.getTextOfLatestToast());
        // A name of spaces only counts as empty.
        confirm(d, "   ");
        assertEquals("名称不可为空", ShadowToast.getTextOfLatestToast());
        assertTrue(chosen.isEmpty());
        // Surrounding spaces are trimmed before the check and before the callback, which receives
        // plain "memo".
        confirm(d, " memo "); // only "memo.wav" would clash
        assertEquals(List.of("memo"), chosen);
        // Accepting a name dismisses the dialog.
        assertFalse(d.isAdded());
    }

    /** A rotation with the name and sort dialogs open, or on the template pages, re-creates the screen. */
    @Test
    public void screensWithTheseDialogsOrPagesSurviveARotation() {
        FileBean bean = row("memo.mp3", "/nowhere/memo.mp3");
        // The controller is kept because recreate() is called on it, not on the activity.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        FilesFragment files = new FilesFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, files).commitNow();
        // Opens four dialogs at once: new folder, sort, rename (child manager) and recording name
        // (activity manager).
        files.requireView().findViewById(R.id.addFolder).performClick();
        files.requireView().findViewById(R.id.fileSort).performClick();
        files.rename(bean);
        new SetFileNameDialog(host.get(), name -> { }).show(host.get().getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() tears the activity down and builds it again, letting fragment managers
        // restore saved fragments.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> left = new ArrayList<>(host.get().getSupportFragmentManager().getFragments());
        assertTrue(left.get(0) instanceof FilesFragment);
        // Adds the files tab's child fragments, where three of the dialogs lived, so none is
        // missed.
        left.addAll(left.get(0).getChildFragmentManager().getFragments());
        // No dialog may be restored, since each depends on a callback object that the recreated
        // screen no longer has.
        assertTrue(left.stream().noneMatch(f -> f instanceof DialogFragment)); // their callbacks are gone

        ActivityController<TextTemplateActivity> templates = Robolectric.buildActivity(TextTemplateActivity.class).setup();
        templates.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = templates.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TextTemplateFragment).findFirst().get();
        // After recreation, the template page still lists two items.
        assertEquals(2, ((RecyclerView) page.requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
