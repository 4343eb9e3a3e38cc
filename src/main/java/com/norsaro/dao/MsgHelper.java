package com.norsaro.dao;

import android.content.ContentValues;

import com.norsaro.activity.LJFApplication;
import com.norsaro.event.MsgEvent;
import com.norsaro.model.Msg;

import de.greenrobot.dao.query.QueryBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Singleton access to MsgDao, taken from the application's DaoSession. Messages belong to the
 * user whose id they carry.
 */
public class MsgHelper
{
    private MsgDao msgDao;

    private static class LazyHolder
    {
        private static final MsgHelper instance = new MsgHelper();
    }

    public static MsgHelper getInstance()
    {
        return LazyHolder.instance;
    }

    private MsgHelper()
    {
        DaoSession currentDaoSession = LJFApplication.getInstance().getDaoSession();
        if (currentDaoSession != null)
            msgDao = currentDaoSession.getMsgDao();
    }

    public void add(Msg msg)
    {
        msgDao.insert(msg);
    }

    public void update(Msg msg)
    {
        msgDao.update(msg);
    }

    public void delete(Msg msg)
    {
        msgDao.delete(msg);
    }

    /**
     * The user's messages, newest first.
     */
    public List<Msg> getList(String userId)
    {
        QueryBuilder<Msg> qb = msgDao.queryBuilder();
        qb.where(MsgDao.Properties.UserId.eq(userId));
        qb.orderDesc(MsgDao.Properties.Id);
        return qb.list();
    }

    /**
     * Marks all of the user's messages read.
     */
    public void updateRead(String userId)
    {
        ContentValues values = new ContentValues();
        values.put(MsgDao.Properties.Hasread.columnName, 1L);
        LJFApplication.getInstance().getDatabase().update(MsgDao.TABLENAME, values,
                MsgDao.Properties.UserId.columnName + "=?", new String[] { String.valueOf(userId) });
    }

    /**
     * Counts the user's unread messages and posts the count as a MsgEvent.
     */
    public void getUnRead(String userId)
    {
        QueryBuilder<Msg> qb = msgDao.queryBuilder();
        qb.where(MsgDao.Properties.UserId.eq(userId), MsgDao.Properties.Hasread.eq(0));
        EventBus.getDefault().post(new MsgEvent((int) qb.count()));
    }
}
