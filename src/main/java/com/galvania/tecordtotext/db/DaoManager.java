/*
 * Lazily creates one shared manager with double-checked locking on a volatile field. It then holds
 * the open helper and the single session every query uses. init must run before getDaoSession,
 * which throws otherwise. A repeated init with the same application returns early, while a
 * different one closes the old helper before reopening the same file name.
 */
package com.galvania.tecordtotext.db;

import android.content.Context;

import com.galvania.tecordtotext.db.gen.DaoMaster;
import com.galvania.tecordtotext.db.gen.DaoSession;

/**
 * 类描述：数据库打开与会话管理（单例）
 */
public class DaoManager {

    private static final String DB_NAME = "tecordtotext.db";

    private static volatile DaoManager manager;

    private Context context;
    private DaoMaster.DevOpenHelper helper;
    private DaoSession daoSession;

    public static DaoManager getInstance() {
        if (manager == null) {
            synchronized (DaoManager.class) {
                if (manager == null) {
                    manager = new DaoManager();
                }
            }
        }
        return manager;
    }

    /**
     * Opens the database once per application; a call with another application (a new process
     * under test) opens that one's database instead.
     */
    public synchronized void init(Context ctx) {
        // Falls back to the given context when it reports no application context.
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // An identity check: the same application object with a live session means the database is
        // already open.
        if (app == context && daoSession != null) {
            return;
        }
        if (helper != null) {
            helper.close();
        }
        context = app;
        helper = new DaoMaster.DevOpenHelper(app, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            throw new IllegalStateException("DaoManager.init(context) has not run");
        }
        return daoSession;
    }
}
