package com.garvolio.oops.messagecenter.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MSG_MODEL".
 */
public class MsgModelDao extends AbstractDao<MsgModel, Long> {

    public static final String TABLENAME = "MSG_MODEL";

    /**
     * Properties of entity MsgModel; read by DaoConfig to build the column list.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Stype = new Property(1, int.class, "stype", false, "STYPE");
        public final static Property Sid = new Property(2, int.class, "sid", false, "SID");
        public final static Property Sname = new Property(3, String.class, "sname", false, "SNAME");
        public final static Property Simage = new Property(4, String.class, "simage", false, "SIMAGE");
        public final static Property Shield = new Property(5, boolean.class, "shield", false, "SHIELD");
        public final static Property Msg = new Property(6, String.class, "msg", false, "MSG");
        public final static Property Create_time = new Property(7, int.class, "create_time", false, "CREATE_TIME");
        public final static Property Is_receiver = new Property(8, boolean.class, "is_receiver", false, "IS_RECEIVER");
        public final static Property Unread = new Property(9, boolean.class, "unread", false, "UNREAD");
    }

    public MsgModelDao(DaoConfig config) {
        super(config);
    }

    public MsgModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MSG_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"STYPE\" INTEGER NOT NULL ," +
                "\"SID\" INTEGER NOT NULL ," +
                "\"SNAME\" TEXT," +
                "\"SIMAGE\" TEXT," +
                "\"SHIELD\" INTEGER NOT NULL ," +
                "\"MSG\" TEXT," +
                "\"CREATE_TIME\" INTEGER NOT NULL ," +
                "\"IS_RECEIVER\" INTEGER NOT NULL ," +
                "\"UNREAD\" INTEGER NOT NULL );");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MsgModel entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStype());
        stmt.bindLong(3, entity.getSid());
        String sname = entity.getSname();
        if (sname != null) {
            stmt.bindString(4, sname);
        }
        String simage = entity.getSimage();
        if (simage != null) {
            stmt.bindString(5, simage);
        }
        stmt.bindLong(6, entity.getShield() ? 1L : 0L);
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(7, msg);
        }
        stmt.bindLong(8, entity.getCreate_time());
        stmt.bindLong(9, entity.getIs_receiver() ? 1L : 0L);
        stmt.bindLong(10, entity.getUnread() ? 1L : 0L);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected MsgModel readEntity(Cursor cursor, int offset) {
        return new MsgModel(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.getShort(offset + 5) != 0,
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.getInt(offset + 7),
                cursor.getShort(offset + 8) != 0,
                cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected void readEntity(Cursor cursor, MsgModel entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setStype(cursor.getInt(offset + 1));
        entity.setSid(cursor.getInt(offset + 2));
        entity.setSname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSimage(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setShield(cursor.getShort(offset + 5) != 0);
        entity.setMsg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreate_time(cursor.getInt(offset + 7));
        entity.setIs_receiver(cursor.getShort(offset + 8) != 0);
        entity.setUnread(cursor.getShort(offset + 9) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(MsgModel entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(MsgModel entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
