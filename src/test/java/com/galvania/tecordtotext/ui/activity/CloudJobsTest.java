/*
 * Drives the cloud features end to end under Robolectric against a local stub server. A recording
 * is put on disk and in the file table, the account is registered and signed in, and then the
 * tests tap through the Files tab, the folder screen and the cloud screen the way a person would.
 * Each test starts its own server and points the app at it through a system property, which is
 * cleared again afterwards. Shared helpers lay out a RecyclerView to find a row by file name, open
 * a row's bottom sheet, and wait on toasts or started activities. That way each step runs only
 * once the asynchronous work before it has finished.
 */
package com.galvania.tecordtotext.ui.activity;

import static com.galvania.tecordtotext.ui.activity.Accounts.PWD;
import static com.galvania.tecordtotext.ui.activity.Accounts.await;
import static com.galvania.tecordtotext.ui.activity.Accounts.awaitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.adapter.FilesAdapter;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.db.gen.FileBeanDao;
import com.galvania.tecordtotext.ui.fragment.FilesFragment;
import com.galvania.tecordtotext.utils.OtherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Upload a file to the cloud (J10) and the cloud list: download and delete (J11). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // a phone screen: Accounts.login taps only what is shown
public class CloudJobsTest {
    private static final String MOBILE = "13900139000";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The stub server's base URL goes into the property that carries the app's server address,
        // so uploads and cloud lists go to this server.
        server = StubServer.start(0);
        System.setProperty("tecordtotext.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so a later test never picks up the address of a server that is
        // gone.
        System.clearProperty("tecordtotext.server");
        server.stop();
    }

    /** Lays the list out and returns the row showing name. */
    private static View row(RecyclerView list, String name) {
        // Runs queued main-thread work first, so adapter changes posted by callbacks reach the
        // list before it is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // Under Robolectric a RecyclerView only creates child views after an explicit measure and
        // layout; 1080 by 1920 pixels holds the few rows these tests add.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Rows are matched on the text of their fileName view, so if two rows share a name the
            // first one is returned.
            if (name.equals(((TextView) v.findViewById(R.id.fileName)).getText().toString())) return v;
        }
        fail("no row " + name);
        // fail throws, so this return only satisfies the compiler.
        return null;
    }

    private static FilesFragment files(HomeActivity home) {
        // Idles first so the fragments attached during setup are in the manager's list.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FilesFragment) return (FilesFragment) f;
        }
        fail("no Files tab");
        return null;
    }

    /** Files tab: the row's "..." sheet, then its cloud action. */
    private static void toYun(HomeActivity home, String name) {
        row(files(home).requireView().findViewById(R.id.recyclerView), name).findViewById(R.id.more_).performClick();
        // The sheet opened by the more_ click is the latest dialog, and its toYun entry starts the
        // cloud action.
        ShadowDialog.getLatestDialog().findViewById(R.id.toYun).performClick();
    }

    @Test
    public void vipUploadsListsDownloadsAndDeletesCloudFile() throws Exception {
        // These flags keep the first-run guide, the demo import and the coupon out of the way;
        // FirstRunTest covers those.
        SPUtil.getInstance().putBoolean("notFirst", true).putBoolean("import", false).putBoolean("isShowCoupon", false);
        File audio = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH + "meeting.wav");
        audio.getParentFile().mkdirs();
        byte[] bytes = new byte[5000];
        // Each byte is i * 7 cut to 8 bits. For example, i = 37 gives 259, which is stored as 3.
        // The download check therefore compares a varied pattern, not a run of one value.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        Files.write(audio.toPath(), bytes);
        FileBean bean = new FileBean();
        bean.setFile_name(audio.getName());
        bean.setFile_path(audio.getPath());
        bean.setFile_size(audio.length());
        bean.setSave_time(audio.lastModified());
        // The Files tab row is found by this name, and the bean's file_id is used to read the row
        // back after the upload.
        DaoUtilsStore.getInstance().getFileDaoUtils().insert(bean);
        Accounts.registerOnServer(server, MOBILE);
        Accounts.login(MOBILE, PWD, true);

        // Unpaid: the cloud action ends at the VIP page.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        toYun(first.get(), "meeting.wav");
        assertEquals(VipActivity.class.getName(),
                shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        // Taken through its whole lifecycle so the next HomeActivity is a fresh start.
        first.pause().stop().destroy();

        // VIP set on the server; the next start's silent re-login brings it in.
        server.setVip(MOBILE, 12);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the VIP state from the re-login before tapping; the first attempt showed that
        // without it the action ends at the VIP page.
        await(OtherUtils::isVip);
        toYun(home, "meeting.wav");
        awaitToast("上传成功");
        // clean runs before the read, as in the polling reads elsewhere, so the url comes from the
        // row as the upload left it.
        DaoUtilsStore.getInstance().getFileDaoUtils().clean();
        String url = DaoUtilsStore.getInstance().getFileDaoUtils().queryById(bean.getFile_id()).getUrl();
        // The stored url must point at the stub server, which shows the upload went there.
        assertTrue(url, url.startsWith(server.baseUrl() + "/"));

        // fileYun starts the cloud screen, and its intent is passed on unchanged so CloudActivity
        // starts exactly as the Files tab started it.
        files(home).requireView().findViewById(R.id.fileYun).performClick();
        Intent toCloud = shadowOf(home).getNextStartedActivity();
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class, toCloud).setup().get();
        // The loading dialog covers the cloud list request; once it is hidden, the list holds the
        // uploaded file.
        await(() -> !cloud.loadingDialog.isShowing());
        RecyclerView list = cloud.findViewById(R.id.recyclerView);
        // Tapping a cloud row downloads it, but meeting.wav is still on disk, so the download is
        // refused with the toast checked below.
        row(list, "meeting.wav").performClick();
        assertEquals("本地存在同名文件，无法下载", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Gone locally: the cloud copy comes back as a new library row.
        assertTrue(audio.delete());
        DaoUtilsStore.getInstance().getFileDaoUtils().delete(bean);
        // Same list and same row: with both the file and its table row gone, the tap downloads the
        // file and writes meeting.wav back to its old path.
        row(list, "meeting.wav").performClick();
        awaitToast("下载成功");
        assertArrayEquals(bytes, Files.readAllBytes(audio.toPath()));
        List<FileBean> rows = DaoUtilsStore.getInstance().getFileDaoUtils()
                .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq("meeting.wav"));
        // Exactly one row means the download added its own row and nothing is left over from
        // before.
        assertEquals(1, rows.size());

        // edit switches to the selection list recyclerView2, where the tapped row is marked and
        // confirm deletes it.
        cloud.findViewById(R.id.edit).performClick();
        row(cloud.findViewById(R.id.recyclerView2), "meeting.wav").performClick();
        cloud.findViewById(R.id.confirm).performClick();
        awaitToast("删除成功");
        await(() -> cloud.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        // The normal list is empty once the only cloud file is gone.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A recording of 3000 bytes of fill under SAVE_PATH + dir, listed in folder 7. */
    private static FileBean recording(String dir, String name, int fill) throws Exception {
        File f = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + dir + name);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[3000];
        // A different fill per recording keeps their contents apart, so a share link serving the
        // wrong file fails the byte comparison.
        Arrays.fill(bytes, (byte) fill);
        Files.write(f.toPath(), bytes);
        FileBean bean = new FileBean();
        bean.setFile_name(name);
        bean.setFile_path(f.getPath());
        bean.setFile_size(f.length());
        bean.setSave_time(f.lastModified());
        // Folder 7 is the id the folder test opens, so these rows appear in its list.
        bean.setFolder_id(7L);
        DaoUtilsStore.getInstance().getFileDaoUtils().insert(bean);
        return bean;
    }

    /** Opens the share sheet (or, for toYun, the "..." sheet) of bean on the list in host, taps option. */
    private static void sheet(Activity host, FilesAdapter.Callback list, FileBean bean, int option, String toast) throws InterruptedException {
        // Reset so awaitToast can only match a toast from this step, since two uploads in a row
        // show the same text.
        ShadowToast.reset();
        // toYun sits on the "..." sheet; every other option is on the share sheet.
        if (option == R.id.toYun) list.more(bean); else list.share(bean);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        // With no toast given, the step is done once the share chooser has been started, which
        // comes after the upload that gives the bean the url checked later.
        if (toast != null) awaitToast(toast);
        else await(() -> shadowOf(host).peekNextStartedActivity() != null); // the share chooser
        // Cleared so the next share's wait cannot be met by this chooser.
        shadowOf(host).clearNextStartedActivities();
    }

    /** Past the first-run screens, MOBILE signs in as a VIP. */
    private void loginAsVip() throws Exception {
        SPUtil.getInstance().putBoolean("notFirst", true).putBoolean("import", false).putBoolean("isShowCoupon", false);
        Accounts.registerOnServer(server, MOBILE);
        // VIP is set before sign-in, so the first login already brings it in and no restart is
        // needed.
        server.setVip(MOBILE, 12);
        Accounts.login(MOBILE, PWD, true);
        await(OtherUtils::isVip);
    }

    @Test
    public void folderSharesAndUploadsKeepEachRecordingApartAndEditComesBackAfterDelete() throws Exception {
        // Two files named memo.wav in different directories, plus memo without a dot, all in
        // folder 7.
        FileBean first = recording(VoiceConstants.SAVE_CHILD_PATH, "memo.wav", 1);
        FileBean second = recording("other/", "memo.wav", 2);
        FileBean plain = recording(VoiceConstants.SAVE_CHILD_PATH, "memo", 3);
        loginAsVip();
        FolderActivity fa = Robolectric.buildActivity(FolderActivity.class, new Intent()
                .putExtra(FolderActivity.Companion.getFOLDER_ID(), 7L)
                .putExtra(FolderActivity.Companion.getFOLDER_NAME(), "F")).setup().get();

        // Two recordings with one name: each share link serves its own audio.
        sheet(fa, fa, first, R.id.shareMore, null);
        sheet(fa, fa, second, R.id.shareMore, null);
        assertNotEquals(first.getUrl(), second.getUrl());
        // The first link must serve the first file's bytes (fill 1), not the second's (fill 2).
        try (InputStream in = new URL(first.getUrl()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(first.getFile_path()).toPath()), in.readAllBytes());
        }
        // A name without a dot uploads too.
        sheet(fa, fa, plain, R.id.toYun, "上传成功");
        // Uploading first as well leaves two cloud files, memo and memo.wav, for the delete below.
        sheet(fa, fa, first, R.id.toYun, "上传成功");

        // Deleting one of the two cloud files leaves the edit button for the next delete.
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        await(() -> !cloud.loadingDialog.isShowing());
        cloud.findViewById(R.id.edit).performClick();
        // Only memo is selected, so memo.wav must stay.
        row(cloud.findViewById(R.id.recyclerView2), "memo").performClick();
        cloud.findViewById(R.id.confirm).performClick();
        awaitToast("删除成功");
        // The list reloads after the delete; waiting on the dialog again makes the count below
        // read the reloaded list.
        await(() -> !cloud.loadingDialog.isShowing());
        assertEquals(1, ((RecyclerView) cloud.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.edit).getVisibility());

        // A share or cloud upload whose storage upload fails on the network says so.
        System.setProperty("tecordtotext.server", "http://127.0.0.1:1");
        sheet(fa, fa, recording("other/", "talk.wav", 4), R.id.shareMore, "上传失败");
        sheet(fa, fa, recording("other/", "note.wav", 5), R.id.toYun, "上传失败");
    }

    @Test
    public void filesTabSharesRecordingsOfOneNameApartAndUploadsANameWithoutADot() throws Exception {
        FileBean first = recording(VoiceConstants.SAVE_CHILD_PATH, "memo.wav", 1);
        FileBean second = recording("other/", "memo.wav", 2);
        loginAsVip();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // FilesFragment is a FilesAdapter.Callback, so the same sheet helper drives the Files tab.
        FilesFragment files = files(home);
        sheet(home, files, first, R.id.shareMore, null);
        sheet(home, files, second, R.id.shareMore, null);
        assertNotEquals(first.getUrl(), second.getUrl());
        // The dot-less name is checked on this tab too.
        sheet(home, files, recording(VoiceConstants.SAVE_CHILD_PATH, "memo", 3), R.id.toYun, "上传成功");
    }
}
