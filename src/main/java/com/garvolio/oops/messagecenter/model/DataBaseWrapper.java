package com.garvolio.oops.messagecenter.model;

import java.util.List;

import de.greenrobot.dao.AbstractDao;

/**
 * Writes entities through their DAO in one transaction.
 */
public class DataBaseWrapper<T> {

    public void insertInTx(AbstractDao<T, ?> dao, List<T> entities) {
        dao.insertInTx(entities);
    }
}
