/*
 * Inserts three library rows through the shared CommonDaoUtils: a file, a folder and a file inside
 * that folder. It then checks queries by folder, type, name and task, an update read back from the
 * database, and a delete. query() passes its conditions to queryByQueryBuilder, and the expected
 * counts show that they are combined with AND.
 */
package com.galvania.tecordtotext.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvania.tecordtotext.db.gen.FileBeanDao.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The library table as the screens use it; the app's onCreate has run DaoManager.init. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /**
     * The fixed path, size and save time let the read-back below check columns that the update
     * leaves untouched.
     */
    private static FileBean bean(String name, boolean folder, long folderId) {
        FileBean b = new FileBean();
        b.setFile_name(name);
        b.setFile_path("/x/" + name);
        b.setFile_size(123);
        b.setSave_time(1000);
        b.setIs_folder(folder);
        b.setFolder_id(folderId);
        return b;
    }

    private static List<FileBean> query(org.greenrobot.greendao.query.WhereCondition c,
                                        org.greenrobot.greendao.query.WhereCondition... more) {
        return DaoUtilsStore.getInstance().getFileDaoUtils().queryByQueryBuilder(c, more);
    }

    @Test
    public void libraryRowsAreInsertedQueriedUpdatedAndDeleted() {
        CommonDaoUtils<FileBean> dao = DaoUtilsStore.getInstance().getFileDaoUtils();
        FileBean demo = bean("示例音频.wav", false, 0);
        assertTrue(dao.insert(demo));
        // insert fills the generated id into the bean; an id of 1 holds only if the table is empty
        // when the test starts.
        assertEquals(Long.valueOf(1), demo.getFile_id()); // the demo file is recognised by id 1
        FileBean folder = bean("录音", true, 0);
        assertTrue(dao.insert(folder));
        FileBean inFolder = bean("b.mp3", false, folder.getFile_id());
        inFolder.setTask_id("task-7");
        assertTrue(dao.insert(inFolder));

        // The root rows are the demo file and the folder, which gives one root file and one root
        // folder; b.mp3 sits under the folder's id.
        assertEquals(1, query(Properties.Folder_id.eq(0), Properties.Is_folder.eq(false)).size());
        List<FileBean> folders = query(Properties.Folder_id.eq(0), Properties.Is_folder.eq(true));
        assertEquals("录音", folders.get(0).getFile_name());
        assertEquals(1, folders.size());
        assertEquals("b.mp3", query(Properties.Folder_id.eq(folder.getFile_id())).get(0).getFile_name());
        // Files across all folders: the demo file and b.mp3.
        assertEquals(2, query(Properties.Is_folder.eq(false)).size());
        assertEquals(1, query(Properties.File_name.eq("示例音频.wav")).size());
        assertEquals(inFolder.getFile_id(), query(Properties.Task_id.eq("task-7")).get(0).getFile_id());

        demo.setFolder_id(folder.getFile_id());
        demo.setData_text("{\"text\":\"你好\"}");
        demo.setLately(5);
        demo.setUrl("http://u");
        demo.setVideoPath("/v.mp4");
        demo.setState(2);
        demo.setState2(3);
        demo.setSelect(true);
        assertTrue(dao.update(demo));
        dao.clean(); // the next read comes from the database, not the cached object
        FileBean read = dao.queryById(demo.getFile_id());
        assertNotSame(demo, read);
        // longValue() unboxes the Long id so that assertEquals compares two longs.
        assertEquals(folder.getFile_id().longValue(), read.getFolder_id());
        assertEquals("{\"text\":\"你好\"}", read.getData_text());
        assertEquals(5, read.getLately());
        assertEquals("http://u", read.getUrl());
        assertEquals("/v.mp4", read.getVideoPath());
        assertEquals(2, read.getState());
        assertEquals(3, read.getState2());
        assertTrue(read.getSelect());
        assertFalse(read.getIs_folder());
        assertEquals(123, read.getFile_size());
        assertEquals(1000, read.getSave_time());
        // The demo file now sits in the folder beside b.mp3.
        assertEquals(2, query(Properties.Folder_id.eq(folder.getFile_id())).size());

        assertTrue(dao.delete(inFolder));
        assertNull(dao.queryById(inFolder.getFile_id()));
        List<FileBean> all = dao.queryAll();
        // The folder and the demo file remain.
        assertEquals(2, all.size());
        // Sorts newest first by id, in place, so the list queryAll returns must be modifiable.
        all.sort((x, y) -> Long.compare(y.getFile_id(), x.getFile_id())); // callers sort the list in place
    }
}
