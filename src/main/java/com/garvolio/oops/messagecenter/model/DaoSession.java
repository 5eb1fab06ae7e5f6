package com.garvolio.oops.messagecenter.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session over the message database; holds the one DAO of the schema.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig msgModelDaoConfig;
    private final MsgModelDao msgModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        msgModelDaoConfig = daoConfigMap.get(MsgModelDao.class).clone();
        msgModelDaoConfig.initIdentityScope(type);
        msgModelDao = new MsgModelDao(msgModelDaoConfig, this);
        registerDao(MsgModel.class, msgModelDao);
    }

    public MsgModelDao getMsgModelDao() {
        return msgModelDao;
    }
}
