/*
 * Provides one shared store, built when the class loads, that takes the FileBean DAO from
 * DaoManager's session and wraps it in a CommonDaoUtils for callers to reach via getFileDaoUtils.
 */
package com.galvania.tecordtotext.db;

import com.galvania.tecordtotext.db.gen.FileBeanDao;

/**
 * 类描述：数据库管理类
 */
public class DaoUtilsStore {

    /**
     * Eager creation runs the constructor at class load, so DaoManager must be able to give a
     * session before getInstance is first called.
     */
    private static volatile DaoUtilsStore instance = new DaoUtilsStore();

    /**
     * 获取dao工具类
     */
    public static DaoUtilsStore getInstance() {
        return instance;
    }

    /**
     * dao工具类
     */
    private CommonDaoUtils<FileBean> fileBeanCommonDaoUtils;


    private DaoUtilsStore() {
        //1.获取xxBeanDao
        FileBeanDao fileBeanDao = DaoManager.getInstance().getDaoSession().getFileBeanDao();
        //2.创建XX工具类
        fileBeanCommonDaoUtils = new CommonDaoUtils<>(FileBean.class, fileBeanDao);

    }

    /**
     * 获取文件数据类工具
     */
    public CommonDaoUtils<FileBean> getFileDaoUtils() {
        return fileBeanCommonDaoUtils;
    }
}
