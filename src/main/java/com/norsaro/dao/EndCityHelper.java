/*
 * Provides one process-wide helper for storing and querying end cities by start city id. It takes
 * the EndCityDao from the application's DaoSession on first use and routes bulk writes, clears and
 * list queries through it. One lookup instead runs a grouped raw query on the application's
 * database.
 */
package com.norsaro.dao;

import android.database.Cursor;

import com.norsaro.activity.LJFApplication;
import com.norsaro.model.EndCity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class EndCityHelper
{
    private EndCityDao endCityDao;

    /**
     * The holder class is loaded on the first getInstance call, so the helper is built lazily and
     * exactly once.
     */
    private static class LazyHolder
    {
        private static final EndCityHelper instance = new EndCityHelper();
    }

    public static EndCityHelper getInstance()
    {
        return LazyHolder.instance;
    }

    private EndCityHelper()
    {
        DaoSession currentDaoSession = LJFApplication.getInstance().getDaoSession();
        // The session must exist before the first getInstance call; otherwise endCityDao stays
        // null for the life of the process.
        if (currentDaoSession != null)
            endCityDao = currentDaoSession.getEndCityDao();
    }

    public void addAll(List<EndCity> models)
    {
        // A null or empty list is ignored. Otherwise all rows are written in one transaction, and
        // any exception is caught and dropped, so callers get no sign of failure.
        if (models != null && models.size() > 0)
        {
            try
            {
                endCityDao.insertOrReplaceInTx(models);
            }
            catch (Exception ex)
            {

            }
        }
    }

    public void clear()
    {
        endCityDao.deleteAll();
    }

    public List<EndCity> getListByStartCityId(long startCityId)
    {
        QueryBuilder<EndCity> qb = endCityDao.queryBuilder();
        qb.where(EndCityDao.Properties.StartCityId.eq(startCityId));
        qb.orderAsc(EndCityDao.Properties.Orderby, EndCityDao.Properties.Pinyin);
        return qb.list();
    }


    /**
     * 根据startCityId获取所有的shouPinList
     */
    public ArrayList<String> getShouPinListByStartCity(long startCityId)
    {
        // Grouping and ordering on SHOUPIN returns each distinct value once, sorted: stored values
        // B, A, B give [A, B]. startCityId is a long, so the selection text holds only a number.
        Cursor cursor = LJFApplication.getInstance().getDatabase()
                .query(EndCityDao.TABLENAME,
                        new String[] { EndCityDao.Properties.Shoupin.columnName },
                        EndCityDao.Properties.StartCityId.columnName + "=" + startCityId,
                        null,
                        EndCityDao.Properties.Shoupin.columnName,
                        null,
                        EndCityDao.Properties.Shoupin.columnName);

        ArrayList<String> shoupinList = new ArrayList<String>();

        while (cursor.moveToNext())
        {
            String shoupin = cursor.getString(cursor.getColumnIndex(EndCityDao.Properties.Shoupin.columnName));
            shoupinList.add(shoupin);
        }

        cursor.close();

        return shoupinList;
    }

    public List<EndCity> getListByStr(String str, long startCityId)
    {
        QueryBuilder<EndCity> qb = endCityDao.queryBuilder();

        // Prefix matches on three columns: for str "Bj", Simplepy and Pinyin use 'bj%' and Name
        // uses 'Bj%'. A row must have the given start city and match at least one of the three.
        qb.where(
                qb.and(
                        EndCityDao.Properties.StartCityId.eq(startCityId),
                        qb.or(
                                EndCityDao.Properties.Simplepy.like(str.toLowerCase() + "%"),
                                EndCityDao.Properties.Name.like(str + "%"),
                                EndCityDao.Properties.Pinyin.like(str.toLowerCase() + "%")
                        )));

        qb.orderAsc(EndCityDao.Properties.Orderby, EndCityDao.Properties.Pinyin);

        // LOG_SQL is static, so this turns on SQL logging for every query builder from here on.
        QueryBuilder.LOG_SQL = true;
        return qb.list();
    }
}
