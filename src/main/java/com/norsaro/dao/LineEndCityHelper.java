/*
 * Keeps one LineEndCityDao for the whole app and answers queries limited to one start city. The
 * DAO is built the first time getInstance runs. Inserts go through the DAO in a transaction, while
 * the initials list skips the DAO and queries the raw database by column name. Results are sorted
 * by full pinyin or by initial.
 */
package com.norsaro.dao;

import android.database.Cursor;

import com.norsaro.activity.LJFApplication;
import com.norsaro.model.LineEndCity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton access to LineEndCityDao, taken from the application's DaoSession. Each row is an
 * end city of the line from its start city.
 */
public class LineEndCityHelper
{
    private LineEndCityDao lineEndCityDao;

    /**
     * The holder class is only initialised on the first getInstance call, so the constructor runs
     * once, lazily, under the JVM's class-initialisation locking.
     */
    private static class LazyHolder
    {
        private static final LineEndCityHelper instance = new LineEndCityHelper();
    }

    public static LineEndCityHelper getInstance()
    {
        return LazyHolder.instance;
    }

    private LineEndCityHelper()
    {
        // The session is read only once. If it is null at that moment, the DAO field stays null
        // for the singleton's lifetime.
        DaoSession currentDaoSession = LJFApplication.getInstance().getDaoSession();
        if (currentDaoSession != null)
            lineEndCityDao = currentDaoSession.getLineEndCityDao();
    }

    public void addAll(List<LineEndCity> models)
    {
        // A null or empty list does nothing.
        if (models != null && models.size() > 0)
        {
            try
            {
                // Rows with an existing key are replaced rather than duplicated, all in one
                // transaction; any exception is swallowed here.
                lineEndCityDao.insertOrReplaceInTx(models);
            }
            catch (Exception ex)
            {

            }
        }
    }

    public void clear()
    {
        lineEndCityDao.deleteAll();
    }

    public List<LineEndCity> getListByStartCity(String startCityName)
    {
        QueryBuilder<LineEndCity> qb = lineEndCityDao.queryBuilder();
        qb.where(LineEndCityDao.Properties.StartCityName.eq(startCityName));
        qb.orderAsc(LineEndCityDao.Properties.EndCityFullPinYin);
        return qb.list();
    }

    /**
     * Each initial of the start city's end cities once, sorted.
     */
    public ArrayList<String> getShouPinListByStartCity(String startCityName)
    {
        // Grouping and ordering by the initial column gives each initial once, in ascending order.
        // String.valueOf turns a null name into the text "null".
        Cursor cursor = LJFApplication.getInstance().getDatabase()
                .query(LineEndCityDao.TABLENAME,
                        new String[] { LineEndCityDao.Properties.Shoupin.columnName },
                        LineEndCityDao.Properties.StartCityName.columnName + "=?",
                        new String[] { String.valueOf(startCityName) },
                        LineEndCityDao.Properties.Shoupin.columnName,
                        null,
                        LineEndCityDao.Properties.Shoupin.columnName);

        ArrayList<String> shoupinList = new ArrayList<String>();

        while (cursor.moveToNext())
        {
            shoupinList.add(cursor.getString(0));
        }

        cursor.close();

        return shoupinList;
    }

    /**
     * End cities of the start city whose name or pinyin starts with str.
     */
    public List<LineEndCity> getListByStr(String str, String startCityName)
    {
        QueryBuilder<LineEndCity> qb = lineEndCityDao.queryBuilder();
        // The start city must match and any one of three prefixes must hit. The pinyin columns are
        // compared with the lowercased input, so str must not be null.
        qb.where(LineEndCityDao.Properties.StartCityName.eq(startCityName),
                qb.or(LineEndCityDao.Properties.EndCityName.like(str + "%"),
                        LineEndCityDao.Properties.EndCityFullPinYin.like(str.toLowerCase() + "%"),
                        LineEndCityDao.Properties.EndCitySimplePinYin.like(str.toLowerCase() + "%")));
        qb.orderAsc(LineEndCityDao.Properties.EndCityFullPinYin);
        return qb.list();
    }
}
