/*
 * Reads and writes the CITYS table to build lists of provinces and start cities, through one
 * lazily built shared instance. Most reads are raw SQLiteDatabase queries on the application's
 * database. They filter on SCHEDULE_TYPE and use one column for both GROUP BY and ORDER BY,
 * yielding one sorted row per distinct value. The remaining lookups and all writes go through the
 * CitysDao taken from the application's DaoSession. The type argument is the schedule type; in
 * getList, getShouPinList, getModelByCity and getModelByCityName it also chooses between province
 * and start-city columns.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaro.activity.LJFApplication;
import com.norsaro.model.CityInfo;
import com.norsaro.model.Citys;
import com.norsaro.util.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class CitysHelper {

    /**
     * Precondition for the DAO-based methods: the application's DaoSession must exist when
     * getInstance is first called, because this field is assigned only in the constructor.
     */
    private CitysDao mCitysDao;

    /**
     * The JVM initializes LazyHolder on the first call, so the constructor runs exactly once, at
     * that moment, and not when CitysHelper itself is loaded.
     */
    public static CitysHelper getInstance() {
        return LazyHolder.instance;
    }

    private CitysHelper() {
        // The session is read only here; a session created after the first getInstance call is
        // never picked up.
        DaoSession daoSession = LJFApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            mCitysDao = daoSession.getCitysDao();
        }
    }

    public List<String> getProvinceList(int type) {
        SQLiteDatabase sqdb = LJFApplication.getInstance().getDatabase();
        // GROUP BY PROVINCE collapses rows to one per province and ORDER BY sorts them. For
        // example, rows (Hebei, 1), (Hebei, 1), (Shanxi, 2) queried with type 1 give the single
        // value Hebei.
        Cursor cur = sqdb.query(CitysDao.TABLENAME, new String[]{
                        CitysDao.Properties.Province.columnName},
                " SCHEDULE_TYPE=" + type, null, CitysDao.Properties.Province.columnName,
                null, CitysDao.Properties.Province.columnName);
        List<String> lists = new ArrayList<String>();
        while (cur.moveToNext()) {
            String str = cur.getString(cur
                    .getColumnIndex(CitysDao.Properties.Province.columnName));

            // Values that StringUtils.isEmpty rejects are left out of the returned list.
            if (!StringUtils.isEmpty(str)) {
                lists.add(str);
            }
        }
        cur.close();
        return lists;
    }

    public List<CityInfo> getCityList(String province, int type) {
        SQLiteDatabase sqdb = LJFApplication.getInstance().getDatabase();
        // The province is passed as a bound argument while type is concatenated. String.valueOf
        // turns a null province into the text "null", so such a call matches only rows holding
        // that literal text.
        Cursor cur = sqdb.query(CitysDao.TABLENAME, new String[]{
                        CitysDao.Properties.StartCityName.columnName},
                "PROVINCE=? and SCHEDULE_TYPE=" + type, new String[]{String.valueOf(province)},
                CitysDao.Properties.StartCityName.columnName, null,
                CitysDao.Properties.StartCityName.columnName);
        List<CityInfo> lists = new ArrayList<CityInfo>();
        while (cur.moveToNext()) {
            // Only cityName is set on each CityInfo. An instance is created even for a rejected
            // name and is then simply discarded.
            CityInfo info = new CityInfo();
            String str = cur.getString(cur
                    .getColumnIndex(CitysDao.Properties.StartCityName.columnName));

            if (!StringUtils.isEmpty(str)) {
                info.setCityName(str);
                lists.add(info);
            }

        }
        cur.close();
        return lists;
    }

    public List<String> getCityList(int type) {
        SQLiteDatabase sqdb = LJFApplication.getInstance().getDatabase();
        // Unlike the province overload, no emptiness filter is applied. SQLite groups all NULL
        // names together and sorts them first, so the list can begin with a null entry.
        Cursor cur = sqdb.query(CitysDao.TABLENAME, new String[]{
                        CitysDao.Properties.StartCityName.columnName},
                " SCHEDULE_TYPE=" + type, null,
                CitysDao.Properties.StartCityName.columnName, null,
                CitysDao.Properties.StartCityName.columnName);
        List<String> lists = new ArrayList<String>();
        while (cur.moveToNext()) {
            String str = cur.getString(cur
                    .getColumnIndex(CitysDao.Properties.StartCityName.columnName));
            lists.add(str);
        }
        cur.close();
        return lists;
    }

    public List<Citys> getList(int type) {
        try {
            if (type == 2) {// start cities; other types list provinces
                SQLiteDatabase sqdb = LJFApplication.getInstance().getDatabase();
                // Grouping by START_CITY_NAME leaves the three other columns ungrouped, so SQLite
                // fills them from one row of each group. A name stored with differing spellings in
                // those columns returns only one of them.
                Cursor cur = sqdb
                        .query(CitysDao.TABLENAME,
                                new String[]{
                                        CitysDao.Properties.StartCityName.columnName,
                                        CitysDao.Properties.StartCityShouPin.columnName,
                                        CitysDao.Properties.StartCityFullPinYin.columnName,
                                        CitysDao.Properties.StartCitySimplePinYin.columnName},
                                "SCHEDULE_TYPE=" + type, null,
                                CitysDao.Properties.StartCityName.columnName,
                                null,
                                CitysDao.Properties.StartCityName.columnName);
                List<Citys> lists = new ArrayList<Citys>();
                while (cur.moveToNext()) {
                    // Only the four start-city fields are set; id, the province fields and
                    // scheduleType are not assigned on these objects.
                    Citys city = new Citys();
                    city.setStartCityName(cur
                            .getString(cur
                                    .getColumnIndex(CitysDao.Properties.StartCityName.columnName)));
                    city.setStartCityShouPin(cur
                            .getString(cur
                                    .getColumnIndex(CitysDao.Properties.StartCityShouPin.columnName)));
                    city.setStartCityFullPinYin(cur
                            .getString(cur
                                    .getColumnIndex(CitysDao.Properties.StartCityFullPinYin.columnName)));
                    city.setStartCitySimplePinYin(cur
                            .getString(cur
                                    .getColumnIndex(CitysDao.Properties.StartCitySimplePinYin.columnName)));
                    lists.add(city);
                }
                cur.close();
                return lists;
            } else {
                // Same shape for provinces. For example, type 1 gives one Citys per distinct
                // PROVINCE carrying that group's ShouPin, FullPinYin and SimplePinYin values.
                SQLiteDatabase sqdb = LJFApplication.getInstance().getDatabase();
                Cursor cur = sqdb
                        .query(CitysDao.TABLENAME,
                                new String[]{
                                        CitysDao.Properties.Province.columnName,
                                        CitysDao.Properties.ProvinceShouPin.columnName,
                                        CitysDao.Properties.ProvinceFullPinYin.columnName,
                                        CitysDao.Properties.ProvinceSimplePinYin.columnName},
                                "SCHEDULE_TYPE=" + type, null,
                                CitysDao.Properties.Province.columnName, null,
                                CitysDao.Properties.Province.columnName);
                List<Citys> lists = new ArrayList<Citys>();
                while (cur.moveToNext()) {
                    Citys city = new Citys();
                    city.setProvince(cur.getString(cur
                            .getColumnIndex(CitysDao.Properties.Province.columnName)));
                    city.setProvinceShouPin(cur
                            .getString(cur
                                    .getColumnIndex(CitysDao.Properties.ProvinceShouPin.columnName)));
                    city.setProvinceFullPinYin(cur
                            .getString(cur
                                    .getColumnIndex(CitysDao.Properties.ProvinceFullPinYin.columnName)));
                    city.setProvinceSimplePinYin(cur
                            .getString(cur
                                    .getColumnIndex(CitysDao.Properties.ProvinceSimplePinYin.columnName)));
                    lists.add(city);
                }
                cur.close();
                return lists;
            }
        } catch (Exception e) {
            // Any failure, such as getColumnIndex returning -1 for a missing column, yields null
            // instead of an empty list, so callers must check for null.
            return null;
        }

    }

    public void addAll(List<Citys> lists) {
        // A null or empty list is a no-op.
        if (lists != null && lists.size() > 0) {
            try {
                // The batch runs in one transaction. Rows whose ID already exists are replaced,
                // and rows with a null id are inserted under a new key. Exceptions are caught and
                // ignored, so the caller is not told when nothing was written.
                mCitysDao.insertOrReplaceInTx(lists);
            } catch (Exception e) {
            }
        }
    }

    public List<Citys> getListByStr(String str, int type) {
        // Stripping each ' and % stops the text from ending the quoted literal below or adding its
        // own wildcard. A null str throws here, and nothing catches it.
        str = str.replaceAll("'|%", "");
        SQLiteDatabase sqdb = LJFApplication.getInstance().getDatabase();
        // Prefix match on the name, FullPinYin or SimplePinYin column, but not ShouPin. For
        // example, str "sh" with type 2 becomes SCHEDULE_TYPE=2 and ( START_CITY_NAME like 'sh%'
        // or ... ). Because SQLite's LIKE ignores ASCII case, "SH" matches the same rows.
        String strWhere = "SCHEDULE_TYPE=" + type + " and ( " + CitysDao.Properties.StartCityName.columnName
                + " like '" + str + "%' or " + CitysDao.Properties.StartCityFullPinYin.columnName
                + " like '" + str + "%' or "
                + CitysDao.Properties.StartCitySimplePinYin.columnName
                + " like '" + str + "%')";
        // Grouped and sorted by name as in getList, so a city matching through several columns or
        // rows still appears once.
        Cursor cur = sqdb.query(CitysDao.TABLENAME, new String[]{
                        CitysDao.Properties.StartCityName.columnName,
                        CitysDao.Properties.StartCityShouPin.columnName,
                        CitysDao.Properties.StartCityFullPinYin.columnName,
                        CitysDao.Properties.StartCitySimplePinYin.columnName},
                strWhere, null,
                CitysDao.Properties.StartCityName.columnName, null,
                CitysDao.Properties.StartCityName.columnName);
        List<Citys> lists = new ArrayList<Citys>();
        while (cur.moveToNext()) {
            Citys city = new Citys();
            city.setStartCityName(cur.getString(cur
                    .getColumnIndex(CitysDao.Properties.StartCityName.columnName)));
            city.setStartCityShouPin(cur
                    .getString(cur
                            .getColumnIndex(CitysDao.Properties.StartCityShouPin.columnName)));
            city.setStartCityFullPinYin(cur
                    .getString(cur
                            .getColumnIndex(CitysDao.Properties.StartCityFullPinYin.columnName)));
            city.setStartCitySimplePinYin(cur
                    .getString(cur
                            .getColumnIndex(CitysDao.Properties.StartCitySimplePinYin.columnName)));
            lists.add(city);
        }
        cur.close();
        return lists;
    }

    public ArrayList<String> getShouPinList(int type) {
        SQLiteDatabase sqdb = LJFApplication.getInstance().getDatabase();
        Cursor cur = null;
        // Type 1 reads the province column and any other type reads the start-city column; both
        // branches deduplicate, sort by the value and skip empty entries.
        if (type == 1) {
            cur = sqdb.query(CitysDao.TABLENAME, new String[]{
                            CitysDao.Properties.ProvinceShouPin.columnName},
                    "SCHEDULE_TYPE=" + type, null,
                    CitysDao.Properties.ProvinceShouPin.columnName,
                    null,
                    CitysDao.Properties.ProvinceShouPin.columnName);
            ArrayList<String> lists = new ArrayList<String>();
            while (cur.moveToNext()) {
                String f = cur.getString(cur
                        .getColumnIndex(CitysDao.Properties.ProvinceShouPin.columnName));
                if (!StringUtils.isEmpty(f)) {
                    lists.add(f);
                }

            }
            cur.close();
            return lists;
        } else {
            cur = sqdb.query(CitysDao.TABLENAME, new String[]{
                            CitysDao.Properties.StartCityShouPin.columnName
                    },
                    "SCHEDULE_TYPE=" + type, null,
                    CitysDao.Properties.StartCityShouPin.columnName,
                    null,
                    CitysDao.Properties.StartCityShouPin.columnName);
            ArrayList<String> lists = new ArrayList<String>();
            while (cur.moveToNext()) {
                String f = cur.getString(cur
                        .getColumnIndex(CitysDao.Properties.StartCityShouPin.columnName));
                if (!StringUtils.isEmpty(f)) {
                    lists.add(f);
                }

            }
            cur.close();
            return lists;
        }
    }

    public void clear() {
        // Removes every row of every schedule type, not only one type.
        mCitysDao.deleteAll();
    }

    public Citys getModelByCity(String city, int type) {
        // Guards only against empty input; otherwise the LIKE below receives the text with %
        // appended.
        if (StringUtils.isEmpty(city)) {
            return null;
        }
        QueryBuilder<Citys> mBuilder = mCitysDao.queryBuilder();
        // Type only chooses the column, and no SCHEDULE_TYPE condition is added, so a row of any
        // schedule type can match. For example, city "Bei" with type 1 becomes Province LIKE
        // 'Bei%'.
        if (type == 1) {
            mBuilder.where(CitysDao.Properties.Province.like(city + "%"));
        } else {
            mBuilder.where(CitysDao.Properties.StartCityName.like(city + "%"));
        }
        // No ordering is set, so with several prefix matches the row returned is whichever the
        // query lists first.
        List<Citys> lists = mBuilder.list();
        if (lists.size() > 0) {
            return mBuilder.list().get(0);
        } else {
            return null;
        }

    }

    public Citys getModelByCityId(long id) {
        QueryBuilder<Citys> mBuilder = mCitysDao.queryBuilder();
        // ID is the primary key, so at most one row can match.
        mBuilder.where(CitysDao.Properties.Id.eq(id));
        List<Citys> lists = mBuilder.list();
        if (lists.size() > 0) {
            return mBuilder.list().get(0);
        } else {
            return null;
        }
    }

    public Citys getModelByCityName(String city, int type) {
        // Uses exact equality rather than a prefix, and again has no schedule-type filter; with
        // duplicate names the first returned row wins.
        QueryBuilder<Citys> mBuilder = mCitysDao.queryBuilder();
        if (type == 1) {
            mBuilder.where(CitysDao.Properties.Province.eq(city));
        } else {
            mBuilder.where(CitysDao.Properties.StartCityName.eq(city));
        }
        List<Citys> lists = mBuilder.list();
        if (lists != null && lists.size() > 0) {
            return mBuilder.list().get(0);
        } else {
            return null;
        }
    }

    /**
     * Only getInstance touches this class, so the instance is built on that first call.
     */
    private static class LazyHolder {
        private static final CitysHelper instance = new CitysHelper();
    }
}
