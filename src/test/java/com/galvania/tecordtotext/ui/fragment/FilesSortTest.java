/*
 * Checks the files tab's ordering. Three files and one folder are inserted with distinct save
 * times and sizes, and for each option the sort dialog is opened, the option tapped, and
 * FilesFragment.Companion.getList() read as comma-joined names. The folder F has the oldest time
 * and the smallest size, so its staying first in every order shows folders are placed apart from
 * the sort. The chosen option is also stored under SORT_TYPE in SPUtil.
 */
package com.galvania.tecordtotext.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The files tab lists folders first, then files in the order picked in the sort dialog. */
@RunWith(RobolectricTestRunner.class)
public class FilesSortTest {

    /**
     * Paths under /nowhere/ exist only in the table, and sorting needs just the name, time and
     * size.
     */
    static FileBean row(String name, boolean folder, long time, long size) {
        FileBean b = new FileBean();
        b.setFile_name(name);
        b.setFile_path("/nowhere/" + name);
        b.setIs_folder(folder);
        b.setSave_time(time);
        b.setFile_size(size);
        DaoUtilsStore.getInstance().getFileDaoUtils().insert(b);
        return b;
    }

    /**
     * commitNow means the view exists when the fragment is returned.
     */
    static FilesFragment hostFilesTab() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FilesFragment files = new FilesFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, files).commitNow();
        return files;
    }

    /** The dialog the fragment showed last. */
    static DialogFragment lastDialog(Fragment parent) {
        // Idling lets the dialog opened by the click be added before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = parent.getChildFragmentManager().getFragments();
        return (DialogFragment) shown.get(shown.size() - 1);
    }

    /**
     * Clicks the sort button, then the option in the newest dialog, then idles so the list is
     * re-sorted before it is read.
     */
    private static String pick(FilesFragment files, int option) {
        files.requireView().findViewById(R.id.fileSort).performClick();
        lastDialog(files).requireView().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // The list is held on the companion object, so it reflects whichever files tab sorted
        // last.
        for (FileBean b : FilesFragment.Companion.getList()) names.add(b.getFile_name());
        return String.join(",", names);
    }

    @Test
    public void sortDialogReordersFilesAfterFolders() {
        row("a.mp3", false, 1000, 200);
        row("b.mp3", false, 3000, 300);
        row("F", true, 500, 0);
        row("c.mp3", false, 2000, 100);
        FilesFragment files = hostFilesTab();

        // Newest first by save time: b 3000, c 2000, a 1000. F at 500 would be last if it were
        // sorted with them.
        assertEquals("F,b.mp3,c.mp3,a.mp3", pick(files, R.id.newFile));
        // The newest-first option is stored as 0.
        assertEquals(0, SPUtil.getInstance().getInt(VoiceConstants.SORT_TYPE));
        // Oldest first: a 1000, c 2000, b 3000.
        assertEquals("F,a.mp3,c.mp3,b.mp3", pick(files, R.id.oldFile));
        // Biggest first: b 300, a 200, c 100. F's size 0 would put it last if it were included.
        assertEquals("F,b.mp3,a.mp3,c.mp3", pick(files, R.id.bigFile));
        // Smallest first: c 100, a 200, b 300, and this last choice is stored as 3.
        assertEquals("F,c.mp3,a.mp3,b.mp3", pick(files, R.id.smallFile));
        assertEquals(3, SPUtil.getInstance().getInt(VoiceConstants.SORT_TYPE));
    }
}
