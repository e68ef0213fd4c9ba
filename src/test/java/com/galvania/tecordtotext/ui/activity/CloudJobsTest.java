package com.galvania.tecordtotext.ui.activity;

import static com.galvania.tecordtotext.ui.activity.Accounts.PWD;
import static com.galvania.tecordtotext.ui.activity.Accounts.await;
import static com.galvania.tecordtotext.ui.activity.Accounts.awaitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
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

import java.io.File;
import java.nio.file.Files;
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
        server = StubServer.start(0);
        System.setProperty("tecordtotext.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("tecordtotext.server");
        server.stop();
    }

    /** Lays the list out and returns the row showing name. */
    private static View row(RecyclerView list, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (name.equals(((TextView) v.findViewById(R.id.fileName)).getText().toString())) return v;
        }
        fail("no row " + name);
        return null;
    }

    private static FilesFragment files(HomeActivity home) {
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
        ShadowDialog.getLatestDialog().findViewById(R.id.toYun).performClick();
    }

    @Test
    public void vipUploadsListsDownloadsAndDeletesCloudFile() throws Exception {
        SPUtil.getInstance().putBoolean("notFirst", true).putBoolean("import", false).putBoolean("isShowCoupon", false);
        File audio = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH + "meeting.wav");
        audio.getParentFile().mkdirs();
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        Files.write(audio.toPath(), bytes);
        FileBean bean = new FileBean();
        bean.setFile_name(audio.getName());
        bean.setFile_path(audio.getPath());
        bean.setFile_size(audio.length());
        bean.setSave_time(audio.lastModified());
        DaoUtilsStore.getInstance().getFileDaoUtils().insert(bean);
        Accounts.registerOnServer(server, MOBILE);
        Accounts.login(MOBILE, PWD, true);

        // Unpaid: the cloud action ends at the VIP page.
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        toYun(first.get(), "meeting.wav");
        assertEquals(VipActivity.class.getName(),
                shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
        first.pause().stop().destroy();

        // VIP set on the server; the next start's silent re-login brings it in.
        server.setVip(MOBILE, 12);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(OtherUtils::isVip);
        toYun(home, "meeting.wav");
        awaitToast("上传成功");
        DaoUtilsStore.getInstance().getFileDaoUtils().clean();
        String url = DaoUtilsStore.getInstance().getFileDaoUtils().queryById(bean.getFile_id()).getUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/"));

        files(home).requireView().findViewById(R.id.fileYun).performClick();
        Intent toCloud = shadowOf(home).getNextStartedActivity();
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class, toCloud).setup().get();
        await(() -> !cloud.loadingDialog.isShowing());
        RecyclerView list = cloud.findViewById(R.id.recyclerView);
        row(list, "meeting.wav").performClick();
        assertEquals("本地存在同名文件，无法下载", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // Gone locally: the cloud copy comes back as a new library row.
        assertTrue(audio.delete());
        DaoUtilsStore.getInstance().getFileDaoUtils().delete(bean);
        row(list, "meeting.wav").performClick();
        awaitToast("下载成功");
        assertArrayEquals(bytes, Files.readAllBytes(audio.toPath()));
        List<FileBean> rows = DaoUtilsStore.getInstance().getFileDaoUtils()
                .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq("meeting.wav"));
        assertEquals(1, rows.size());

        cloud.findViewById(R.id.edit).performClick();
        row(cloud.findViewById(R.id.recyclerView2), "meeting.wav").performClick();
        cloud.findViewById(R.id.confirm).performClick();
        awaitToast("删除成功");
        await(() -> cloud.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
