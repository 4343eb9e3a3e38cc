/*
 * Holds one MapCityDao for the app, made on first use. It serves city lists, distinct initials and
 * prefix searches over MAP_CITY.
 */
package com.norsaro.dao;

import android.database.Cursor;

import com.norsaro.activity.LJFApplication;
import com.norsaro.model.MapCity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton access to MapCityDao, taken from the application's DaoSession.
 */
public class MapCityHelper
{
    private MapCityDao mapCityDao;

    private static class LazyHolder
    {
        /**
         * Created only on the first getInstance call, when the JVM initialises this holder class.
         */
        private static final MapCityHelper instance = new MapCityHelper();
    }

    public static MapCityHelper getInstance()
    {
        return LazyHolder.instance;
    }

    private MapCityHelper()
    {
        // Read once; a null session leaves mapCityDao null for good.
        DaoSession currentDaoSession = LJFApplication.getInstance().getDaoSession();
        if (currentDaoSession != null)
            mapCityDao = currentDaoSession.getMapCityDao();
    }

    public void addAll(List<MapCity> models)
    {
        if (models != null && models.size() > 0)
        {
            try
            {
                // Rows with the same key are replaced in one transaction, and any exception is
                // dropped.
                mapCityDao.insertOrReplaceInTx(models);
            }
            catch (Exception ex)
            {

            }
        }
    }

    public List<MapCity> getList()
    {
        // Returns every row with no filter, sorted by full pinyin.
        return mapCityDao.queryBuilder().orderAsc(MapCityDao.Properties.Full_pinyin).list();
    }

    /**
     * Each initial once, sorted.
     */
    public ArrayList<String> getShouPinList()
    {
        // GROUP BY plus ORDER BY on INITIAL returns each initial once, in ascending order; the
        // cursor is closed after the loop.
        Cursor cursor = LJFApplication.getInstance().getDatabase()
                .query(MapCityDao.TABLENAME,
                        new String[] { MapCityDao.Properties.Initial.columnName },
                        null,
                        null,
                        MapCityDao.Properties.Initial.columnName,
                        null,
                        MapCityDao.Properties.Initial.columnName);

        ArrayList<String> shoupinList = new ArrayList<String>();

        while (cursor.moveToNext())
        {
            shoupinList.add(cursor.getString(0));
        }

        cursor.close();

        return shoupinList;
    }

    /**
     * Cities whose name or pinyin starts with str.
     */
    public List<MapCity> getListByStr(String str)
    {
        QueryBuilder<MapCity> qb = mapCityDao.queryBuilder();
        // Either prefix is enough. The name is matched with str as given and the pinyin with str
        // lowercased, e.g. "Bei" finds full pinyin "beijing".
        qb.whereOr(MapCityDao.Properties.Name.like(str + "%"),
                MapCityDao.Properties.Full_pinyin.like(str.toLowerCase() + "%"));
        qb.orderAsc(MapCityDao.Properties.Full_pinyin);
        return qb.list();
    }
}
