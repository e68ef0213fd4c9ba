/*
 * Builds the FileBean DAO for one session from a clone of the master's config, with an identity
 * scope of the requested type. It registers the DAO under FileBean.class, so generic session calls
 * such as load, insert and loadAll on that class reach it.
 */
package com.galvania.tecordtotext.db.gen;

import com.galvania.tecordtotext.db.FileBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAO of every entity (only FileBean) for one session; clear() drops the cached entities.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig fileBeanDaoConfig;

    private final FileBeanDao fileBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's entity cache apart from other sessions made by the same
        // master.
        fileBeanDaoConfig = daoConfigMap.get(FileBeanDao.class).clone();
        fileBeanDaoConfig.initIdentityScope(type);

        fileBeanDao = new FileBeanDao(fileBeanDaoConfig, this);

        registerDao(FileBean.class, fileBeanDao);
    }

    public void clear() {
        // Later loads build fresh objects from the rows; objects already handed out keep their
        // field values.
        fileBeanDaoConfig.clearIdentityScope();
    }

    public FileBeanDao getFileBeanDao() {
        return fileBeanDao;
    }

}
