/*
 * Keeps one process-wide DaoManager and opens the greenDAO database on App.context the first time
 * a session is asked for, then hands out that same session on every later call.
 */
package com.lantavel.mfstudy.cache;

import com.greendao.gen.DaoMaster;
import com.greendao.gen.DaoSession;
import com.lantavel.mfstudy.App;

/**
 * Holds the app's one greenDAO session on the database "mfstudy.db", opened on first use.
 */
public class DaoManager {

    private static final String DB_NAME = "mfstudy.db";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DaoManager instance;

    private DaoSession daoSession;

    private DaoManager() {
    }

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls open only one helper.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(App.context, DB_NAME);
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }
}
