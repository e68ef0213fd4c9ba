/*
 * Drives HttpHelper end to end against a local StubServer. A spoken English WAV made by espeak-ng
 * is stored as a FileBean row, uploaded, and turned into a transcription task. The task id, the
 * result text and the failure are then read back from that database row and from EventBus events.
 * setUp points the app at the stub through the tecordtotext.server property and registers a
 * catch-all subscriber, and tearDown undoes both. The await helper waits up to two minutes for
 * values written by background threads.
 */
package com.galvania.tecordtotext.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elmemex.base.util.GsonUtils;
import com.galvania.tecordtotext.bean.TextBean;
import com.galvania.tecordtotext.bean.event.Complete;
import com.galvania.tecordtotext.bean.event.Transfer;
import com.galvania.tecordtotext.bean.event.TransferFailure;
import com.galvania.tecordtotext.db.CommonDaoUtils;
import com.galvania.tecordtotext.db.DaoUtilsStore;
import com.galvania.tecordtotext.db.FileBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import stubserver.StubServer;

/** The core of J6: BOS upload, the long-audio task and its result written into the file's row. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    /**
     * Started on port 0 so the system picks a free port; baseUrl() carries whichever port was
     * given.
     */
    private StubServer server;
    private final Events events = new Events();

    /**
     * Subscribing to Object lets EventBus hand this listener every posted event type. The list is
     * copy-on-write because posting threads add to it while the test thread iterates.
     */
    public static class Events {
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(Object event) {
            got.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The property must be set before any HttpHelper request, and it is cleared in tearDown so
        // later tests start without it.
        System.setProperty("tecordtotext.server", server.baseUrl());
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        System.clearProperty("tecordtotext.server");
        server.stop();
    }

    /**
     * Polls every 200 ms and returns the first non-null value; once 120000 ms pass it asserts on
     * the last null, which fails the test.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        T v;
        while ((v = value.get()) == null && System.currentTimeMillis() < end) Thread.sleep(200);
        assertNotNull(v);
        return v;
    }

    private static FileBean row(long id) {
        CommonDaoUtils<FileBean> dao = DaoUtilsStore.getInstance().getFileDaoUtils();
        dao.clean();
        return dao.queryById(id);
    }

    /**
     * Returns the earliest recorded event of the type, or null so that await keeps polling.
     * Because earlier events win, the list is cleared before the second task.
     */
    private <T> T event(Class<T> type) {
        for (Object e : events.got) if (type.isInstance(e)) return type.cast(e);
        return null;
    }

    @Test
    public void englishSpeechFileGetsItsTranscript() throws Exception {
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "speech.wav");
        // espeak-ng must be on the PATH; exit code 0 shows the WAV was written, at 140 words per
        // minute.
        assertEquals(0, new ProcessBuilder("espeak-ng", "-v", "en", "-s", "140", "-w", wav.getPath(),
                "Please call me tomorrow morning.").start().waitFor());
        FileBean bean = new FileBean();
        bean.setFile_name(wav.getName());
        bean.setFile_path(wav.getPath());
        bean.setFile_size(wav.length());
        assertTrue(DaoUtilsStore.getInstance().getFileDaoUtils().insert(bean));
        // The id is read only after insert, which is where it gets filled in.
        long id = bean.getFile_id();

        // The time prefix keeps the object name different on each run.
        String url = HttpHelper.INSTANCE.putObjectToBOS(System.currentTimeMillis() + "_speech.mp3", wav);
        assertNotNull(url);
        HttpHelper.INSTANCE.createAudioToTextTask(id, url, "mp3", "1737", "16000");
        // The create call stores its task id in the row, so the test polls the row until it
        // appears.
        String taskId = await(() -> row(id).getTask_id());
        assertEquals(taskId, await(() -> event(Transfer.class)).getTaskId());
        // Ask again while it runs, as HomeActivity's poller does on each Transfer(taskId, false).
        String json = await(() -> {
            HttpHelper.INSTANCE.queryAudioToTextTask(taskId);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            return row(id).getData_text();
        });
        TextBean text = GsonUtils.parseObject(json, TextBean.class);
        assertFalse(text.getText().trim().isEmpty());
        // The first segment must have a positive duration, so the times are really filled in.
        assertTrue(text.getTextLists().get(0).getEndTime() > text.getTextLists().get(0).getBeginTime());
        assertNotNull(await(() -> event(Complete.class)));

        // Mandarin (80001) has no model here: the task fails and the row can be started again.
        events.got.clear();
        HttpHelper.INSTANCE.createAudioToTextTask(id, url, "mp3", "80001", "16000");
        // Returns null while the row still holds the first task id, so the wait ends only when the
        // second create has stored its own id.
        String failing = await(() -> taskId.equals(row(id).getTask_id()) ? null : row(id).getTask_id());
        HttpHelper.INSTANCE.queryAudioToTextTask(failing);
        await(() -> event(TransferFailure.class));
        // After the failure the row no longer holds a task id.
        assertNull(row(id).getTask_id());
    }
}
