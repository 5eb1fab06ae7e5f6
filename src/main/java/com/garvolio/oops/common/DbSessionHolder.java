/*
 * Holds the app-wide message database session and lets readers block until it has loaded.
 * getSessionHolder must run first: it builds the single LoadedValue, whose fetch opens the named
 * database and falls back to oops.db if that throws. getSession throws before then; afterwards it
 * waits on the class monitor while the value is still null.
 */
package com.garvolio.oops.common;

import android.database.sqlite.SQLiteDatabase;

import com.garvolio.infrastructure.app.AppRuntime;
import com.garvolio.infrastructure.cache.LoadedValue;
import com.garvolio.infrastructure.log.LogHub;
import com.garvolio.oops.messagecenter.model.DaoSession;

/**
 * db session载入器
 */
public class DbSessionHolder {

    // db session
    private static LoadedValue<DaoSession> sessionHolder = null;

    /**
     * get db query session
     * @return session
     */
    public static DaoSession getSession() {
        if(sessionHolder == null) {
            throw new IllegalAccessError("db not initialized!");
        }

        // wait db to load
        if(sessionHolder.getValue() == null) {
            // The value is checked again under the lock because load may finish between the first
            // check and taking the monitor. Its notifyAll would then be missed, and this thread
            // would wait with nobody left to wake it.
            synchronized(DbSessionHolder.class) {
                if(sessionHolder.getValue() == null) {
                    try {
                        LogHub.disableTrees();
                        DbSessionHolder.class.wait();
                        LogHub.disableTrees();
                    } catch(InterruptedException e) {
                        LogHub.enableTrees();
                    }
                }
            }
        }


        // May still be null if the wait was interrupted or loading threw.
        return sessionHolder.getValue();
    }

    /**
     * 返回持有器
     * @return holder
     */
    public static synchronized LoadedValue<DaoSession> getSessionHolder() {
        if(sessionHolder != null) {
            return sessionHolder;
        }

        sessionHolder = new LoadedValue<DaoSession>() {
            @Override
            public final DaoSession fetch(String dbName) {
                (new Object[1])[0] = dbName;
                LogHub.debug();
                try {
                    SQLiteDatabase db = new MsgDaoMaster.DropOnUpgradeHelper(AppRuntime.getAppContext(), dbName).getWritableDatabase();
                    MsgDaoMaster daoMaster = new MsgDaoMaster(db);
                    return daoMaster.createSession();
                } catch(Throwable e) {
                    LogHub.enableTrees();
                    // Opening the requested name failed, so the fixed file oops.db is opened
                    // instead. An exception here propagates to the caller.
                    SQLiteDatabase db = new MsgDaoMaster.DropOnUpgradeHelper(AppRuntime.getAppContext(), "oops.db").getWritableDatabase();
                    MsgDaoMaster daoMaster = new MsgDaoMaster(db);
                    return daoMaster.createSession();
                }
            }

            @Override
            public final void load(String s) {
                // The value is loaded before waiters are woken, so they see it when they read it
                // again; they are woken when loading throws too.
                try {
                    super.load(s);
                } finally {
                    synchronized(DbSessionHolder.class) {
                        DbSessionHolder.class.notifyAll();
                    }
                }
            }
        };

        return sessionHolder;
    }

}
