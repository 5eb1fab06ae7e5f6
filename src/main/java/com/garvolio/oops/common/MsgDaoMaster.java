/*
 * greenDAO master for the message schema at version 1. It registers only MsgModelDao and hands out
 * DaoSession objects over a given SQLiteDatabase. The nested helpers open the database file:
 * onCreate creates the message table, and DropOnUpgradeHelper's onUpgrade writes a log line with
 * the two version numbers.
 */
package com.garvolio.oops.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garvolio.oops.messagecenter.model.DaoSession;
import com.garvolio.oops.messagecenter.model.MsgModelDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public final class MsgDaoMaster extends AbstractDaoMaster {

    public MsgDaoMaster(SQLiteDatabase database) {
        // Uses schema version 1, the same number BaseSchemaHelper gives SQLiteOpenHelper.
        super(database, 1);
        registerDaoClass(MsgModelDao.class);
    }

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createTables(SQLiteDatabase database) {
        // false means the CREATE statement has no IF NOT EXISTS, so this suits only a database
        // without the table.
        MsgModelDao.createTable(database, false);
    }

    /**
     * Creates a new session.
     */
    public DaoSession createSession() {
        // Session identity scope: within one session, loading the same row returns the same cached
        // object.
        return new DaoSession(this.db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public AbstractDaoSession newSession() {
        return createSession();
    }

    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class BaseSchemaHelper extends SQLiteOpenHelper {
        public BaseSchemaHelper(Context ctx, String name) {
            super(ctx, name, null, 1);
        }

        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            MsgDaoMaster.createTables(db);
        }
    }

    public final static class DropOnUpgradeHelper extends BaseSchemaHelper {
        public DropOnUpgradeHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        }
    }
}
