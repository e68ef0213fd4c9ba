package com.galvania.tecordtotext.db;

import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.List;

/**
 * 类描述：通用的增删改查工具类
 * Every call goes through the current DaoManager session, so it reads the database that
 * DaoManager opened last.
 */
public class CommonDaoUtils<T> {

    private static final String TAG = "CommonDaoUtils";

    private final Class<T> entityClass;

    /**
     * entityDao is not kept. The DAO is found through the current session on every call, so this
     * object keeps working after DaoManager reopens the database.
     */
    public CommonDaoUtils(Class<T> entityClass, AbstractDao<T, Long> entityDao) {
        this.entityClass = entityClass;
    }

    private AbstractDaoSession session() {
        return DaoManager.getInstance().getDaoSession();
    }

    /** Inserts the row and writes its new key back into the entity. */
    public boolean insert(T entity) {
        try {
            // The session finds the DAO by the entity's class. Any exception is logged and
            // reported as false.
            return session().insert(entity) != -1;
        } catch (Exception e) {
            Log.e(TAG, "insert", e);
            return false;
        }
    }

    /**
     * Matches the row by key. An entity without a key throws and returns false. A key that matches
     * no row still returns true.
     */
    public boolean update(T entity) {
        try {
            session().update(entity);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "update", e);
            return false;
        }
    }

    public boolean delete(T entity) {
        try {
            session().delete(entity);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "delete", e);
            return false;
        }
    }

    /** Null when no row has this key. */
    public T queryById(long key) {
        // Within one session, a key that was already loaded returns the same cached object.
        return session().load(entityClass, key);
    }

    public List<T> queryAll() {
        return session().loadAll(entityClass);
    }

    public List<T> queryByQueryBuilder(WhereCondition cond, WhereCondition... condMore) {
        // All conditions must hold (they are joined with AND).
        return session().queryBuilder(entityClass).where(cond, condMore).list();
    }

    /** Drops the cached entities, so the next query reads the rows from the database. */
    public void clean() {
        // Only the cache is cleared; rows in the database are untouched.
        DaoManager.getInstance().getDaoSession().clear();
    }
}
