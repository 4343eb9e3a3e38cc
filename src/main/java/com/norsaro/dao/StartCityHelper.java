/*
 * Holds one StartCityDao for the app, made on first use. It serves start-city lists, lookups by id
 * or name, distinct initials and prefix searches. Lists are sorted by Orderby first and pinyin
 * second, so Orderby decides placement and pinyin breaks ties.
 */
package com.norsaro.dao;

import android.database.Cursor;

import com.norsaro.activity.LJFApplication;
import com.norsaro.model.StartCity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton access to StartCityDao, taken from the application's DaoSession.
 */
public class StartCityHelper
{
    private StartCityDao startCityDao;

    private static class LazyHolder
    {
        /**
         * Built only when getInstance first runs, because the JVM initialises this holder class
         * then.
         */
        private static final StartCityHelper instance = new StartCityHelper();
    }

    public static StartCityHelper getInstance()
    {
        return LazyHolder.instance;
    }

    private StartCityHelper()
    {
        // Read once; a null session leaves startCityDao null for the singleton's life.
        DaoSession currentDaoSession = LJFApplication.getInstance().getDaoSession();
        if (currentDaoSession != null)
            startCityDao = currentDaoSession.getStartCityDao();
    }

    public void addAll(List<StartCity> models)
    {
        if (models != null && models.size() > 0)
        {
            try
            {
                // Rows with the same key are replaced in one transaction; exceptions are
                // swallowed.
                startCityDao.insertOrReplaceInTx(models);
            }
            catch (Exception ex)
            {

            }
        }
    }

    public void clear()
    {
        startCityDao.deleteAll();
    }

    public List<StartCity> getList()
    {
        // E.g. two cities with equal Orderby come out in pinyin order.
        return startCityDao.queryBuilder()
                .orderAsc(StartCityDao.Properties.Orderby, StartCityDao.Properties.Pinyin).list();
    }

    /**
     * A null id gives null.
     */
    public StartCity getModelByCityId(Long startCityId)
    {
        return startCityDao.load(startCityId);
    }

    public StartCity getModelByCityName(String name)
    {
        List<StartCity> list = startCityDao.queryBuilder()
                .where(StartCityDao.Properties.Name.eq(name)).list();
        // When several rows share the name, the first one returned wins; no match gives null.
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Each initial once, sorted.
     */
    public ArrayList<String> getShouPinList()
    {
        // GROUP BY and ORDER BY on the initial column give each initial once, in ascending order.
        Cursor cursor = LJFApplication.getInstance().getDatabase()
                .query(StartCityDao.TABLENAME,
                        new String[] { StartCityDao.Properties.Shoupin.columnName },
                        null,
                        null,
                        StartCityDao.Properties.Shoupin.columnName,
                        null,
                        StartCityDao.Properties.Shoupin.columnName);

        ArrayList<String> shoupinList = new ArrayList<String>();

        while (cursor.moveToNext())
        {
            shoupinList.add(cursor.getString(0));
        }

        cursor.close();

        return shoupinList;
    }

    /**
     * Cities whose name, pinyin or short pinyin starts with str.
     */
    public List<StartCity> getListByStr(String str)
    {
        QueryBuilder<StartCity> qb = startCityDao.queryBuilder();
        // Unlike LineEndCityHelper's search, there is no start-city filter: any city matching one
        // of the three prefixes is returned. str must not be null, as toLowerCase is called on it.
        qb.whereOr(StartCityDao.Properties.Simplepy.like(str.toLowerCase() + "%"),
                StartCityDao.Properties.Name.like(str + "%"),
                StartCityDao.Properties.Pinyin.like(str.toLowerCase() + "%"));
        qb.orderAsc(StartCityDao.Properties.Orderby, StartCityDao.Properties.Pinyin);
        return qb.list();
    }
}
