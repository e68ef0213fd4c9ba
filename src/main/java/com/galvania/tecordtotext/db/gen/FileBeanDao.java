/*
 * Maps FileBean to the FILE_BEAN table. Writes bind each field to a statement parameter, reads
 * rebuild an entity from cursor columns, and inserts copy the new row id back into the entity.
 * Parameters count from 1 while Property and cursor indexes count from 0, so Property n is
 * parameter n+1 and column offset+n. Null ids and strings become SQL NULL, primitives always bind,
 * and booleans are stored as 0 or 1. createTable, Properties, both bindValues overloads and both
 * readEntity methods hold the same order and must change together.
 */
package com.galvania.tecordtotext.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galvania.tecordtotext.db.FileBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_BEAN": one column per FileBean field, in the order of FileBean's full
 * constructor; FILE_ID is the autoincrement key (the first row gets 1).
 */
public class FileBeanDao extends AbstractDao<FileBean, Long> {

    /**
     * createTable and dropTable spell the name out instead of using this constant, so a rename
     * must touch all three.
     */
    public static final String TABLENAME = "FILE_BEAN";

    /** Properties of entity FileBean; can be used for QueryBuilder and for referencing column names. */
    public static class Properties {
        /**
         * The first argument is the index, which is both the cursor position and one less than the
         * bind parameter. true marks file_id as the primary key. These fields build queries such
         * as queryByQueryBuilder(Properties.Folder_id.eq(3)).
         */
        public final static Property File_id = new Property(0, Long.class, "file_id", true, "FILE_ID");
        public final static Property File_name = new Property(1, String.class, "file_name", false, "FILE_NAME");
        public final static Property File_path = new Property(2, String.class, "file_path", false, "FILE_PATH");
        /**
         * The primitive type matches the NOT NULL column, while the boxed Long of file_id is what
         * lets the key be null before insert.
         */
        public final static Property File_size = new Property(3, long.class, "file_size", false, "FILE_SIZE");
        public final static Property Lately = new Property(4, long.class, "lately", false, "LATELY");
        public final static Property Data_text = new Property(5, String.class, "data_text", false, "DATA_TEXT");
        public final static Property Save_time = new Property(6, long.class, "save_time", false, "SAVE_TIME");
        /**
         * Stored in an INTEGER column as 1 for true and 0 for false.
         */
        public final static Property Is_folder = new Property(7, boolean.class, "is_folder", false, "IS_FOLDER");
        public final static Property Folder_id = new Property(8, long.class, "folder_id", false, "FOLDER_ID");
        public final static Property Task_id = new Property(9, String.class, "task_id", false, "TASK_ID");
        public final static Property Url = new Property(10, String.class, "url", false, "URL");
        public final static Property VideoPath = new Property(11, String.class, "videoPath", false, "VIDEO_PATH");
        public final static Property State = new Property(12, int.class, "state", false, "STATE");
        public final static Property State2 = new Property(13, int.class, "state2", false, "STATE2");
        public final static Property Select = new Property(14, boolean.class, "select", false, "SELECT");
    }

    public FileBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * The form DaoSession uses, which ties the DAO to that session and its identity scope.
     */
    public FileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing on an
        // existing table; with false a second call fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite never reuse the id of a deleted row. Every primitive field is
        // NOT NULL, while string columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_BEAN\" (" +
                "\"FILE_ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: file_id
                "\"FILE_NAME\" TEXT," + // 1: file_name
                "\"FILE_PATH\" TEXT," + // 2: file_path
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 3: file_size
                "\"LATELY\" INTEGER NOT NULL ," + // 4: lately
                "\"DATA_TEXT\" TEXT," + // 5: data_text
                "\"SAVE_TIME\" INTEGER NOT NULL ," + // 6: save_time
                "\"IS_FOLDER\" INTEGER NOT NULL ," + // 7: is_folder
                "\"FOLDER_ID\" INTEGER NOT NULL ," + // 8: folder_id
                "\"TASK_ID\" TEXT," + // 9: task_id
                "\"URL\" TEXT," + // 10: url
                "\"VIDEO_PATH\" TEXT," + // 11: videoPath
                "\"STATE\" INTEGER NOT NULL ," + // 12: state
                "\"STATE2\" INTEGER NOT NULL ," + // 13: state2
                "\"SELECT\" INTEGER NOT NULL );"); // 14: select
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With false, dropping a missing table throws; DevOpenHelper passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileBean entity) {
        // The statement is reused across entities, so clearing first makes each parameter left
        // unbound read as NULL rather than the previous entity's value.
        stmt.clearBindings();
        Long file_id = entity.getFile_id();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next key on insert; a set id
        // writes that exact row.
        if (file_id != null) {
            stmt.bindLong(1, file_id);
        }
        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(2, file_name);
        }
        String file_path = entity.getFile_path();
        if (file_path != null) {
            stmt.bindString(3, file_path);
        }
        // Primitive fields are always bound, so a FileBean whose file_size was never set stores 0.
        stmt.bindLong(4, entity.getFile_size());
        stmt.bindLong(5, entity.getLately());
        String data_text = entity.getData_text();
        if (data_text != null) {
            stmt.bindString(6, data_text);
        }
        stmt.bindLong(7, entity.getSave_time());
        // Example: is_folder true binds 1 to parameter 8, and readEntity turns it back into true
        // with getShort(offset + 7) != 0.
        stmt.bindLong(8, entity.getIs_folder() ? 1L : 0L);
        stmt.bindLong(9, entity.getFolder_id());
        String task_id = entity.getTask_id();
        if (task_id != null) {
            stmt.bindString(10, task_id);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(11, url);
        }
        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(12, videoPath);
        }
        stmt.bindLong(13, entity.getState());
        stmt.bindLong(14, entity.getState2());
        // select is parameter 15 although its Property index is 14, because bind positions are
        // one-based.
        stmt.bindLong(15, entity.getSelect() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileBean entity) {
        stmt.clearBindings();
        Long file_id = entity.getFile_id();
        if (file_id != null) {
            stmt.bindLong(1, file_id);
        }
        String file_name = entity.getFile_name();
        if (file_name != null) {
            stmt.bindString(2, file_name);
        }
        String file_path = entity.getFile_path();
        if (file_path != null) {
            stmt.bindString(3, file_path);
        }
        stmt.bindLong(4, entity.getFile_size());
        stmt.bindLong(5, entity.getLately());
        String data_text = entity.getData_text();
        if (data_text != null) {
            stmt.bindString(6, data_text);
        }
        stmt.bindLong(7, entity.getSave_time());
        stmt.bindLong(8, entity.getIs_folder() ? 1L : 0L);
        stmt.bindLong(9, entity.getFolder_id());
        String task_id = entity.getTask_id();
        if (task_id != null) {
            stmt.bindString(10, task_id);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(11, url);
        }
        String videoPath = entity.getVideoPath();
        if (videoPath != null) {
            stmt.bindString(12, videoPath);
        }
        stmt.bindLong(13, entity.getState());
        stmt.bindLong(14, entity.getState2());
        stmt.bindLong(15, entity.getSelect() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity. NULL maps to null rather than to the 0
        // getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileBean readEntity(Cursor cursor, int offset) {
        FileBean entity = new FileBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // file_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // file_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // file_path
            cursor.getLong(offset + 3), // file_size
            cursor.getLong(offset + 4), // lately
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // data_text
            cursor.getLong(offset + 6), // save_time
            cursor.getShort(offset + 7) != 0, // is_folder
            cursor.getLong(offset + 8), // folder_id
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // task_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // url
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // videoPath
            cursor.getInt(offset + 12), // state
            cursor.getInt(offset + 13), // state2
            cursor.getShort(offset + 14) != 0 // select
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileBean entity, int offset) {
        entity.setFile_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFile_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFile_path(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFile_size(cursor.getLong(offset + 3));
        entity.setLately(cursor.getLong(offset + 4));
        entity.setData_text(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSave_time(cursor.getLong(offset + 6));
        entity.setIs_folder(cursor.getShort(offset + 7) != 0);
        entity.setFolder_id(cursor.getLong(offset + 8));
        entity.setTask_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVideoPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setState(cursor.getInt(offset + 12));
        entity.setState2(cursor.getInt(offset + 13));
        entity.setSelect(cursor.getShort(offset + 14) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(FileBean entity, long rowId) {
        entity.setFile_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileBean entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getFile_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileBean entity) {
        // A FileBean not yet inserted, with a null id, counts as having no key.
        return entity.getFile_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
