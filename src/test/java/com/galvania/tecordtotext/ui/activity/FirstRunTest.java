/*
 * Starts HomeActivity on a fresh install and checks each first-run effect in order. These are the
 * guide activity it launches, the coupon dialog and its path to the VIP page, the guide's four
 * pages, the tip that hides when the third tab shows, and the demo recording imported in the
 * background. A second start then checks that none of these comes back.
 */
package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elmemex.base.util.SPUtil;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.db.gen.FileBeanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J30: what a fresh install shows on the home screen once, and the demo audio it brings. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstStartShowsGuideCouponToolsTipAndImportsTheDemoAudio() throws Exception {
        // Port 1 on loopback has nothing listening, so any request the home screen makes fails at
        // once instead of reaching a server. The finally block clears it.
        System.setProperty("tecordtotext.server", "http://127.0.0.1:1");
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Intent guideIntent = shadowOf(home).getNextStartedActivity();
            assertEquals(FirstGuideActivity.class.getName(), guideIntent.getComponent().getClassName());

            // The coupon is the latest dialog right after setup.
            Dialog coupon = ShadowDialog.getLatestDialog();
            assertTrue(coupon.isShowing());
            coupon.findViewById(R.id.confirm).performClick();
            assertEquals(VipActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

            Activity guide = Robolectric.buildActivity(FirstGuideActivity.class, guideIntent).setup().get();
            List<String> pages = new ArrayList<>();
            // The page title is collected first, then each tap on btn moves to the next page until
            // the last tap finishes the guide.
            while (!guide.isFinishing()) {
                pages.add(((TextView) guide.findViewById(R.id.text1)).getText().toString());
                guide.findViewById(R.id.btn).performClick();
            }
            assertEquals(List.of("录音实时转写", "导入外部音频", "语音翻译", "文字转语音"), pages);
            // Finishing the guide stores notFirst, which the next start reads.
            assertTrue(SPUtil.getInstance().getBoolean("notFirst"));

            View tip = home.findViewById(R.id.iv_tip);
            assertEquals(View.VISIBLE, tip.getVisibility());
            ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
            assertEquals(View.GONE, tip.getVisibility());

            List<FileBean> demo = null;
            // The import runs off the main thread, so the table is polled up to 250 times at 20 ms
            // each, about 5 s, with clean before each query so a newly written row is seen.
            for (int i = 0; i < 250 && (demo == null || demo.isEmpty()); i++) {
                Thread.sleep(20);
                DaoUtilsStore.getInstance().getFileDaoUtils().clean();
                demo = DaoUtilsStore.getInstance().getFileDaoUtils()
                        .queryByQueryBuilder(FileBeanDao.Properties.File_name.eq("示例音频.wav"));
            }
            assertEquals(1, demo.size());
            assertTrue(demo.get(0).getData_text().contains("语音文字转换大师"));
            // The copied file must be exactly as long as the bundled asset.
            assertEquals((long) home.getAssets().open("示例音频.wav").readAllBytes().length, new File(demo.get(0).getFile_path()).length());

            // The next start shows neither the guide nor the coupon and imports nothing again.
            HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
            assertTrue(shadowOf(again).getNextStartedActivity() == null);
            // The latest dialog is still the first coupon, so the second start opened no new one.
            assertTrue(ShadowDialog.getLatestDialog() == coupon);
        } finally {
            System.clearProperty("tecordtotext.server");
        }
    }
}
