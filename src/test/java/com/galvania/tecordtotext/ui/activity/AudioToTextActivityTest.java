/*
 * Opens AudioToTextActivity the way the file lists do, with only a FileBean row id, and checks
 * transcription, the reader's highlighted segment, copy, translate and share. It checks each path
 * for a user without VIP, who is sent to VipActivity, and for a VIP who logs in through the real
 * login screen. Each test gets a fresh StubServer whose URL reaches the app through the
 * tecordtotext.server property. Rows come from addWav, which synthesises speech, registers its
 * length with ShadowMediaPlayer and inserts the row. The await helper advances the main looper
 * between polls so replies from worker threads reach the views.
 */
package com.galvania.tecordtotext.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.elmemex.base.util.GsonUtils;
import com.galvania.tecordtotext.R;
import com.galvania.tecordtotext.VoiceConstants;
import com.galvania.tecordtotext.bean.TextBean;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;
import com.galvania.tecordtotext.ui.dialog.CopyDialog;
import com.galvania.tecordtotext.ui.dialog.TransferSelectDialog;
import com.galvania.tecordtotext.ui.dialog.TranslationDialog;
import com.galvania.tecordtotext.utils.OtherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** J6 transcribe, J7 reader, J8 translate, J9 share: AudioToTextActivity opened as the file lists open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp") // a phone screen: Accounts.login taps only what is shown
public class AudioToTextActivityTest {
    /**
     * A stored transcript with two segments, 0–1000 ms "hello world" and 1000–60000 ms "good
     * morning". Its text joins each res with two newlines, and that is exactly what the VIP copy
     * test expects on the clipboard.
     */
    private static final String TEXT = "{\"text\":\"hello world\\n\\ngood morning\\n\\n\",\"textLists\":["
            + "{\"beginTime\":0,\"endTime\":1000,\"res\":\"hello world\",\"select\":false},"
            + "{\"beginTime\":1000,\"endTime\":60000,\"res\":\"good morning\",\"select\":false}]}";
    /**
     * A new server is created for each test by startServer.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("tecordtotext.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        // The server is stopped first and the property cleared after, so nothing left running
        // still points at a live URL.
        server.stop();
        System.clearProperty("tecordtotext.server");
    }

    /** An espeak-ng sentence saved as a library row (data_text may be null: not transcribed yet). */
    private static FileBean addWav(String name, String sentence, String dataText) throws Exception {
        // The file goes into the library's save folder under the given name plus ".wav".
        File wav = new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH + name + ".wav");
        // HomeActivity makes the library's folders at start
        wav.getParentFile().mkdirs();
        // The second library folder is created too, matching what HomeActivity would have made.
        new File(VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH2).mkdirs();
        // espeak-ng's console output is discarded, and only its exit code is checked.
        assertEquals(0, new ProcessBuilder("espeak-ng", "-v", "en", "-w", wav.getPath(), sentence)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
        // espeak-ng writes 22050 Hz mono 16-bit; the player needs the length
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getPath()),
                new ShadowMediaPlayer.MediaInfo((int) ((wav.length() - 44) * 1000 / 44100), 0));
        // The duration registered just above is the byte count after the 44-byte header divided by
        // 44100 bytes per second. For example, an 88244-byte file gives (88244 − 44) × 1000 /
        // 44100 = 2000 ms.
        FileBean bean = new FileBean();
        bean.setFile_name(wav.getName());
        bean.setFile_path(wav.getPath());
        bean.setFile_size(wav.length());
        bean.setSave_time(wav.lastModified());
        // Leaving this null is how a row that has not been transcribed yet is made.
        bean.setData_text(dataText);
        // The insert fills in file_id, which open() later passes on.
        assertTrue(DaoUtilsStore.getInstance().getFileDaoUtils().insert(bean));
        return bean;
    }

    /** As MainFragment.itemClick does: the row's file_id, request 142. */
    private static AudioToTextActivity open(FileBean bean) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioToTextActivity.class)
                .putExtra(AudioToTextActivity.File_ID, bean.getFile_id());
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(AudioToTextActivity.class, intent).setup().get();
    }

    private static FileBean row(long id) {
        DaoUtilsStore.getInstance().getFileDaoUtils().clean();
        return DaoUtilsStore.getInstance().getFileDaoUtils().queryById(id);
    }

    /**
     * Each round moves the main looper's clock on by 500 ms, so delayed posts such as player
     * progress updates run too. The last check fails the test once the given number of seconds has
     * passed.
     */
    private static void await(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * getNextStartedActivity consumes the intent, so each call checks the next start made after
     * the previous check.
     */
    private static void assertVipOpened(AudioToTextActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Idling first commits pending fragment transactions, so a dialog shown by the last click is
     * already in the manager.
     */
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(AudioToTextActivity a, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** A real login against the stub after the stub's own setVip. */
    private void loginAsVip() throws Exception {
        Accounts.registerOnServer(server, "13800138001");
        // The account is made VIP on the stub before login, so that the login reply is what makes
        // isVip true.
        server.setVip("13800138001", 1);
        Accounts.login("13800138001", Accounts.PWD, true);
        assertTrue(OtherUtils.isVip());
    }

    /**
     * Throws if nothing has been copied yet, because it reads the first item of the primary clip
     * directly.
     */
    private String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void unpaidTranscribeCopyTranslateAndShareEndAtVipActivity() throws Exception {
        // With no data_text and no VIP, the VIP panel shows instead of the transcribe controls.
        AudioToTextActivity a = open(addWav("plain", "Hello there.", null));
        assertEquals(View.VISIBLE, a.findViewById(R.id.vipRootView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.transferRootView).getVisibility());
        a.findViewById(R.id.ll_vip_view).performClick();
        assertVipOpened(a);

        // This row already has TEXT, so copy, translate and share are reachable, and each of them
        // should end at VipActivity.
        AudioToTextActivity b = open(addWav("done", "Hello world. Good morning.", TEXT));
        b.findViewById(R.id.copy).performClick();
        assertVipOpened(b);
        b.findViewById(R.id.translation).performClick();
        dialog(b, TranslationDialog.class).requireView().findViewById(R.id.to_en).performClick();
        assertVipOpened(b);
        b.findViewById(R.id.share).performClick();
        // The share menu is a plain Dialog, not a fragment, so it is reached through ShadowDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareLink).performClick();
        assertVipOpened(b);
    }

    @Test
    public void vipTranscribesEnglishFileThroughHomePoller() throws Exception {
        // The login comes first so isVip is already true when the screen opens and shows the
        // transcribe button.
        loginAsVip();
        // HomeActivity is the subscriber that keeps asking for the task's state
        Robolectric.buildActivity(HomeActivity.class).setup();
        FileBean bean = addWav("memo one", "Please call me tomorrow morning.", null);
        AudioToTextActivity a = open(bean);
        assertEquals(View.VISIBLE, a.findViewById(R.id.transferBtn).getVisibility());
        a.findViewById(R.id.transferBtn).performClick();
        View select = dialog(a, TransferSelectDialog.class).requireView();
        select.findViewById(R.id.language2).performClick(); // 英语, pid 1737
        select.findViewById(R.id.confirm).performClick();

        TextView text = a.findViewById(R.id.text);
        // Allows up to 150 s for upload, task and polling against the stub.
        await(() -> text.getText().length() > 0, 150);
        TextBean saved = GsonUtils.parseObject(row(bean.getFile_id()).getData_text(), TextBean.class);
        assertFalse(saved.getText().trim().isEmpty());
        // The text shown must be exactly the transcript stored in the row.
        assertEquals(saved.getText(), text.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textRootView).getVisibility());
    }

    @Test
    public void readerHighlightsPlayingSegmentAndVipCopiesAndTranslates() throws Exception {
        // The sentence is long enough to keep playing past 1000 ms, where TEXT's second segment
        // begins.
        FileBean bean = addWav("talk", "Hello world. Good morning to you all, my dear friends.", TEXT);
        AudioToTextActivity a0 = open(bean);
        a0.findViewById(R.id.playerBtn).performClick();
        // After 1.5 s of looper time the position is inside the second segment. That segment gets
        // the second colour and the first segment keeps the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Spanned shown = (Spanned) ((TextView) a0.findViewById(R.id.text)).getText();
        assertEquals(Color.parseColor("#343434"), colorAt(shown, shown.toString().indexOf("hello")));
        assertEquals(Color.parseColor("#09C1CE"), colorAt(shown, shown.toString().indexOf("good")));
        // Finished before login, so the next screen opens with VIP state.
        a0.finish();

        loginAsVip();
        AudioToTextActivity a = open(bean);
        a.findViewById(R.id.copy).performClick();
        // As VIP with no translation present, copy puts the raw text straight on the clipboard
        // without any dialog.
        assertEquals("hello world\n\ngood morning\n\n", clipboard());

        a.findViewById(R.id.translation).performClick();
        dialog(a, TranslationDialog.class).requireView().findViewById(R.id.to_en).performClick();
        View panel = a.findViewById(R.id.translationRootView);
        // The stub's translation reply makes the panel visible; its text is the source prefixed
        // with "[en] ".
        await(() -> panel.getVisibility() == View.VISIBLE, 20);
        String translated = ((TextView) a.findViewById(R.id.translationText)).getText().toString();
        assertTrue(translated, translated.startsWith("[en] hello world"));
        a.findViewById(R.id.copy).performClick();
        // Once a translation exists, copy opens CopyDialog, and copy2 copies the translated text.
        dialog(a, CopyDialog.class).requireView().findViewById(R.id.copy2).performClick();
        assertEquals(translated, clipboard());
    }

    @Test
    public void skipButtonsMoveThePlayerWithTheClock() throws Exception {
        // A one-element array lets the create listener hand the activity's player back out of the
        // lambda.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        FileBean bean = addWav("skip", "Hello world.", TEXT);
        // Re-registers the file as 60000 ms long so that two 10 s skips stay inside the audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bean.getFile_path()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioToTextActivity a = open(bean);
        a.findViewById(R.id.playForward).performClick();
        a.findViewById(R.id.playForward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two forward skips go 0 → 10000 → 20000, one back skip returns to 10000, and the clock
        // label then reads 00:00:10.
        assertEquals(20000, player[0].getCurrentPosition());
        a.findViewById(R.id.playBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, player[0].getCurrentPosition());
        assertEquals("00:00:10", ((TextView) a.findViewById(R.id.startTime)).getText().toString());
    }

    private static int colorAt(Spanned s, int index) {
        // Returns the colour of the first ForegroundColorSpan covering the character at the given
        // index.
        return s.getSpans(index, index + 1, ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void videoShareNeedsNoVipAndLinkShareUploadsForVip() throws Exception {
        // No login here: video share is expected to work without VIP.
        FileBean bean = addWav("clip", "This becomes a video.", TEXT);
        AudioToTextActivity a = open(bean);
        a.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareVideo).performClick();
        // Allows up to 120 s for the video to be rendered and its path written to the row.
        await(() -> row(bean.getFile_id()).getVideoPath() != null, 120);
        await(() -> !a.loadingDialog.isShowing(), 10);
        File mp4 = new File(row(bean.getFile_id()).getVideoPath());
        // The video takes the WAV's base name with an .mp4 extension.
        assertTrue(mp4.getName().equals("clip.mp4") && mp4.length() > 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream extra points at the new video.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("clip.mp4"));

        loginAsVip();
        AudioToTextActivity b = open(bean);
        b.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareLink).performClick();
        // For a VIP, link share uploads the file and stores on the row a URL served by the stub.
        await(() -> row(bean.getFile_id()).getUrl() != null, 30);
        assertTrue(row(bean.getFile_id()).getUrl().startsWith(server.baseUrl()));
    }
}
