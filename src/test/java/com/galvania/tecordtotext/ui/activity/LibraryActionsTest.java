/*
 * Checks that the per-row action sheet does not carry one action's state into the next, whether it
 * is opened from the home page or from the Files tab of HomeActivity. Each test seeds file rows on
 * disk and in the database through row, then opens HomeActivity with openHome, which finds both
 * fragments. The tests then drive the sheet with tap. move also runs MoveActivity by hand and
 * hands its result back to the home screen. Outcomes are read back through the DAO and the
 * recorded toasts.
 */
package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.db.CommonDaoUtils;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.ui.fragment.FilesFragment;
import com.galvania.tecordtotext.ui.fragment.MainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The "more" sheet of the home page and of the Files tab, on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActionsTest {
    /**
     * Rows are inserted and later looked up by id through this DAO; a null lookup means the row
     * was deleted.
     */
    private final CommonDaoUtils<FileBean> dao = DaoUtilsStore.getInstance().getFileDaoUtils();
    private HomeActivity home;
    private MainFragment main;
    private FilesFragment files;

    @Before
    public void setUp() {
        System.setProperty("tecordtotext.server", "http://127.0.0.1:1"); // no server: remote calls fail at once
        // Marks the app as already started once, before any activity is built.
        SPUtil.getInstance().putBoolean("notFirst", true);
        // The save directory must exist before row writes files into it.
        new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH).mkdirs();
    }

    @After
    public void clearServer() {
        System.clearProperty("tecordtotext.server");
    }

    /**
     * Writes a one-byte file for a non-folder row (a folder gets no file or directory), then
     * inserts a top-level row (folder id 0) that points at that path; the tests later look the row
     * up by the id it has after insert.
     */
    private FileBean row(String name, boolean folder) throws Exception {
        File f = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH + name);
        if (!folder) Files.write(f.toPath(), new byte[]{1});
        FileBean b = new FileBean();
        b.setFile_name(name);
        b.setFile_path(f.getPath());
        b.setIs_folder(folder);
        b.setFolder_id(0L);
        b.setSave_time(System.currentTimeMillis());
        dao.insert(b);
        return b;
    }

    private void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs posted main-thread work so the fragments are attached before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) main = (MainFragment) f;
            if (f instanceof FilesFragment) files = (FilesFragment) f;
        }
    }

    private static void tap(int id) {
        // Acts on the most recently shown dialog, so each tap must follow the more call that
        // opened it.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteOnHomeIsNotRepeatedByTheNextDeleteOnTheFilesTab() throws Exception {
        FileBean a = row("a.wav", false);
        FileBean b = row("b.wav", false);
        openHome();
        // The first delete goes through the home page sheet and the second through the Files tab
        // sheet; neither may fail or act on the other's row.
        main.more(a);
        tap(R.id.delete);
        files.more(b);
        tap(R.id.delete);

        assertFalse(ShadowToast.showedToast("删除失败"));
        assertNull(dao.queryById(a.getFile_id()));
        assertNull(dao.queryById(b.getFile_id()));
    }

    /** Moves bean through the sheet and MoveActivity, into target, or cancels when target is null. */
    private void move(FileBean bean, FileBean target) {
        // Always opens the sheet from the home page, whatever the target.
        main.more(bean);
        tap(R.id.move);
        // The request is taken off the shadow's queue so the same intent can be handed back with
        // MoveActivity's result.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MoveActivity.class.getName(), request.getComponent().getClassName());
        MoveActivity m = Robolectric.buildActivity(MoveActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (target == null) {
            m.findViewById(R.id.cancel).performClick();
        } else {
            RecyclerView list = m.findViewById(R.id.recyclerView);
            list.findViewHolderForAdapterPosition(0).itemView.performClick(); // the only folder comes first
            m.findViewById(R.id.confirm).performClick();
        }
        ShadowActivity moved = shadowOf(m);
        // Delivers whatever result code and intent MoveActivity set back to the home screen as its
        // activity result.
        shadowOf(home).receiveResult(request, moved.getResultCode(), moved.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelledMoveIsNotCarriedIntoTheNextMove() throws Exception {
        FileBean folder = row("folder", true);
        FileBean a = row("a.wav", false);
        FileBean b = row("b.wav", false);
        openHome();
        // The cancelled first move must leave nothing pending, so the second move applies to b
        // only.
        move(a, null);
        move(b, folder);

        // a keeps its top-level folder id 0, and b ends up under the folder row.
        assertEquals(0L, (long) dao.queryById(a.getFile_id()).getFolder_id());
        assertEquals((long) folder.getFile_id(), (long) dao.queryById(b.getFile_id()).getFolder_id());
    }
}
