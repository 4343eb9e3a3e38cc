/*
 * Records and reads travel query history in the QUERY_HISTORY table through one lazily created
 * shared instance. The add variants each look for an existing row by their own key columns; on a
 * match they raise that row's count and refresh its update time, otherwise they insert the passed
 * item, always via insertOrReplace on the QueryHistoryDao taken from the application's DaoSession.
 * The list readers bypass the DAO and run grouped SQL on the application database, returning at
 * most four rows ordered by count, while the latest-model readers use the query builder to fetch
 * the newest row of a QTYPE. QTYPE splits the history into kinds, and every reader filters on it.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaro.activity.LJFApplication;
import com.norsaro.model.QueryHistory;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class QueryHistoryHelper {
	/**
	 * Assigned only once, in the constructor, so the application's DaoSession must already exist
	 * before the first getInstance call; otherwise this stays null for the life of the process.
	 */
	private QueryHistoryDao queryHistoryDao;
	/**
	 * The holder class is initialized on the first getInstance call, and the JVM runs that
	 * initializer once, so concurrent first callers share one instance.
	 */
	private static class LazyHolder {
		private static final QueryHistoryHelper INSTANCE = new QueryHistoryHelper();
	}

	public static QueryHistoryHelper getInstance() {
		return LazyHolder.INSTANCE;
	}

	private QueryHistoryHelper() {
		DaoSession daoSession = LJFApplication.getInstance().getDaoSession();
        if(daoSession != null){
        	queryHistoryDao = daoSession.getQueryHistoryDao();
        }
	}
	
	/**
	 * Returns rows of every QTYPE, with no ordering applied here.
	 */
	public List<QueryHistory> getList() {
		return queryHistoryDao.loadAll();
	}
	/**
	 * Keeps one row per (start city id, end city id, qtype). When a matching row exists, its count
	 * goes up by one, it takes the passed item's update time and it is rewritten in place; the other
	 * fields of the passed item are not stored. Otherwise the item is inserted.
	 */
	public void add(QueryHistory item) {
		QueryBuilder<QueryHistory> qb = queryHistoryDao.queryBuilder();
		qb.where(qb.and(
				QueryHistoryDao.Properties.Endcityid.eq(item.getEndcityid()),
				QueryHistoryDao.Properties.Startcityid.eq(item
						.getStartcityid()),
				QueryHistoryDao.Properties.Qtype.eq(item
									.getQtype())));

		// Each qb.list() call runs the query again; when several rows match, only the first one
		// returned is updated.
		if (qb.list()!=null&&qb.list().size() > 0) {
			QueryHistory hisitem = qb.list().get(0);
			hisitem.setCount(hisitem.getCount() + 1);
			hisitem.setUpdatetime(item.getUpdatetime());
			// Swapping in the loaded row keeps its id, so insertOrReplace rewrites that row; e.g.
			// a stored count of 3 is saved as 4, and the passed item's own fields other than the
			// update time are dropped.
			item = hisitem;
		}
		// Any exception from the write is swallowed, so the caller gets no sign that nothing was
		// saved.
		try{
			queryHistoryDao.insertOrReplace(item);
		}catch(Exception ex){
			
		}
	}
	/**
	 * Matches on start city name and QTYPE only, so entries that differ only in end city fold into
	 * a single row.
	 */
	public void addByBus(QueryHistory item) {
		QueryBuilder<QueryHistory> qb = queryHistoryDao.queryBuilder();
		qb.where(qb.and(
				QueryHistoryDao.Properties.Startcity.eq(item
						.getStartcity()),
				QueryHistoryDao.Properties.Qtype.eq(item
									.getQtype())));

		if (qb.list().size() > 0) {
			QueryHistory hisitem = qb.list().get(0);
			hisitem.setCount(hisitem.getCount() + 1);
			hisitem.setUpdatetime(item.getUpdatetime());
			item = hisitem;
		}
		try{
			queryHistoryDao.insertOrReplace(item);
		}catch(Exception ex){
			
		}
	}
	/**
	 * Matches on start city name, end city name and QTYPE, the name-based counterpart of the id
	 * match in add.
	 */
	public void addByCityLine(QueryHistory item) {
		QueryBuilder<QueryHistory> qb = queryHistoryDao.queryBuilder();
		qb.where(qb.and(
				QueryHistoryDao.Properties.Startcity.eq(item
						.getStartcity()),
				QueryHistoryDao.Properties.Endcity.eq(item.getEndcity()),
				QueryHistoryDao.Properties.Qtype.eq(item
									.getQtype())));

		if (qb.list()!=null&&qb.list().size() > 0) {
			QueryHistory hisitem = qb.list().get(0);
			hisitem.setCount(hisitem.getCount() + 1);
			hisitem.setUpdatetime(item.getUpdatetime());
			item = hisitem;
		}
		try{
			queryHistoryDao.insertOrReplace(item);
		}catch(Exception ex){
			
		}
	}
	/**
	 * Rows of QTYPE 0 are grouped by start city name; SQLite fills the other columns of a group
	 * from one of its rows, so the count shown is that row's count rather than a sum. The limit
	 * 0,4 means offset 0, at most four rows.
	 */
	public List<QueryHistory> getListByStartCity(){
		String tableName="QUERY_HISTORY";
		String[] columns = null;
		String selection=" QTYPE=0";
		String[] selectionArgs = null;
		String groupBy = QueryHistoryDao.Properties.Startcity.columnName;
		String having = null;
		String orderBy = QueryHistoryDao.Properties.Count.columnName+" desc ";
		String limit="0,4";
		SQLiteDatabase database = LJFApplication.getInstance().getDatabase();
		Cursor cursor = database.query(tableName, columns, selection,
				selectionArgs, groupBy, having, orderBy,limit);
		List<QueryHistory> list=new ArrayList<QueryHistory>();
		while(cursor.moveToNext()){
			QueryHistory his=new QueryHistory();
            // columns is null, so every column is selected and getColumnIndex can find each name;
            // QTYPE, UPDATETIME and ID are not copied into the result.
            his.setCount(cursor.getInt(cursor.getColumnIndex(QueryHistoryDao.Properties.Count.columnName)));
            his.setEndcity(cursor.getString(cursor.getColumnIndex(QueryHistoryDao.Properties.Endcity.columnName)));
            his.setEndcityid(cursor.getLong(cursor.getColumnIndex(QueryHistoryDao.Properties.Endcityid.columnName)));
            his.setPredate(cursor.getInt(cursor.getColumnIndex(QueryHistoryDao.Properties.Predate.columnName)));
            his.setStartcity(cursor.getString(cursor.getColumnIndex(QueryHistoryDao.Properties.Startcity.columnName)));
            his.setStartcityid(cursor.getLong(cursor.getColumnIndex(QueryHistoryDao.Properties.Startcityid.columnName)));
		    list.add(his);
		}
		cursor.close();
		return list;
	}
	public List<QueryHistory> getListByEndCity(long startcityid){
		String tableName="QUERY_HISTORY";
		String[] columns = null;
		// The id is concatenated into the SQL as a number, limited to QTYPE 0 rows from that start
		// city and then grouped by end city.
		String selection="STARTCITYID="+startcityid +" and QTYPE=0";
		String[] selectionArgs = null;
		String groupBy = QueryHistoryDao.Properties.Endcity.columnName;
		String having = null;
		String orderBy = QueryHistoryDao.Properties.Count.columnName+" desc ";
		String limit="0,4";
		SQLiteDatabase database = LJFApplication.getInstance().getDatabase();
		Cursor cursor = database.query(tableName, columns, selection,
				selectionArgs, groupBy, having, orderBy,limit);
		List<QueryHistory> list=new ArrayList<QueryHistory>();
		while(cursor.moveToNext()){
			QueryHistory his=new QueryHistory();
            his.setCount(cursor.getInt(cursor.getColumnIndex(QueryHistoryDao.Properties.Count.columnName)));
            his.setEndcity(cursor.getString(cursor.getColumnIndex(QueryHistoryDao.Properties.Endcity.columnName)));
            his.setEndcityid(cursor.getLong(cursor.getColumnIndex(QueryHistoryDao.Properties.Endcityid.columnName)));
            his.setPredate(cursor.getInt(cursor.getColumnIndex(QueryHistoryDao.Properties.Predate.columnName)));
            his.setStartcity(cursor.getString(cursor.getColumnIndex(QueryHistoryDao.Properties.Startcity.columnName)));
            his.setStartcityid(cursor.getLong(cursor.getColumnIndex(QueryHistoryDao.Properties.Startcityid.columnName)));
		    list.add(his);
		}
		cursor.close();
		return list;
	}
	public List<QueryHistory> getListByLineEndCity(String startcity){
		String tableName="QUERY_HISTORY";
		String[] columns = null;
		// Here the start city name is passed as a bound argument rather than concatenated; only
		// count, predate and end city are copied into each result.
		String selection="STARTCITY=? and QTYPE=2";
		String[] selectionArgs = new String[]{String.valueOf(startcity)};
		String groupBy = QueryHistoryDao.Properties.Endcity.columnName;
		String having = null;
		String orderBy = QueryHistoryDao.Properties.Count.columnName+" desc ";
		String limit="0,4";
		SQLiteDatabase database = LJFApplication.getInstance().getDatabase();
		Cursor cursor = database.query(tableName, columns, selection,
				selectionArgs, groupBy, having, orderBy,limit);
		List<QueryHistory> list=new ArrayList<QueryHistory>();
		while(cursor.moveToNext()){
			QueryHistory his=new QueryHistory();
            his.setCount(cursor.getInt(cursor.getColumnIndex(QueryHistoryDao.Properties.Count.columnName)));
            his.setPredate(cursor.getInt(cursor.getColumnIndex(QueryHistoryDao.Properties.Predate.columnName)));
            his.setEndcity(cursor.getString(cursor.getColumnIndex(QueryHistoryDao.Properties.Endcity.columnName)));
		    list.add(his);
		}
		cursor.close();
		return list;
	}
	
	public List<QueryHistory> getListByBus(int type){
		String tableName="QUERY_HISTORY";
		String[] columns = null;
		// The caller's type is concatenated straight into the WHERE clause, and the rows are
		// grouped by start city as in getListByStartCity.
		String selection="  QTYPE="+type;
		String[] selectionArgs = null;
		String groupBy = QueryHistoryDao.Properties.Startcity.columnName;
		String having = null;
		String orderBy = QueryHistoryDao.Properties.Count.columnName+" desc ";
		String limit="0,4";
		SQLiteDatabase database = LJFApplication.getInstance().getDatabase();
		Cursor cursor = database.query(tableName, columns, selection,
				selectionArgs, groupBy, having, orderBy,limit);
		List<QueryHistory> list=new ArrayList<QueryHistory>();
		while(cursor.moveToNext()){
			QueryHistory his=new QueryHistory();
            his.setCount(cursor.getInt(cursor.getColumnIndex(QueryHistoryDao.Properties.Count.columnName)));
            his.setEndcity(cursor.getString(cursor.getColumnIndex(QueryHistoryDao.Properties.Endcity.columnName)));
            his.setEndcityid(cursor.getLong(cursor.getColumnIndex(QueryHistoryDao.Properties.Endcityid.columnName)));
            his.setPredate(cursor.getInt(cursor.getColumnIndex(QueryHistoryDao.Properties.Predate.columnName)));
            his.setStartcity(cursor.getString(cursor.getColumnIndex(QueryHistoryDao.Properties.Startcity.columnName)));
            his.setStartcityid(cursor.getLong(cursor.getColumnIndex(QueryHistoryDao.Properties.Startcityid.columnName)));
		    list.add(his);
		}
		cursor.close();
		return list;
	}

	/**
	 * Newest QTYPE 0 row by UPDATETIME; any exception, including an empty table path that throws,
	 * yields null.
	 */
	public QueryHistory getModelByLatest() {
		try{
			QueryBuilder<QueryHistory> qb = queryHistoryDao.queryBuilder();
			qb.orderDesc(QueryHistoryDao.Properties.Updatetime);
			qb.where(QueryHistoryDao.Properties.Qtype.eq(0));
			qb.limit(1);
			if (qb.list() != null&&qb.list().size() > 0) {
				return qb.list().get(0);
			}
		}catch(Exception ex){}
		return null;

	}

	/**
	 * Same lookup for any QTYPE but with no catch, so query errors reach the caller.
	 */
	public QueryHistory getModelByLineLatest(int qtype) {
		QueryBuilder<QueryHistory> qb = queryHistoryDao.queryBuilder();
		qb.orderDesc(QueryHistoryDao.Properties.Updatetime);
		qb.where(QueryHistoryDao.Properties.Qtype.eq(qtype));
		qb.limit(1);
		if (qb.list() != null&&qb.list().size() > 0) {
			return qb.list().get(0);
		}
		return null;

	}

	public void clear() {
		try{
			// Removes rows of every QTYPE; failures are ignored.
			queryHistoryDao.deleteAll();	
		}catch(Exception ex){}
	}

	public void clear(int type) {
		try{
			SQLiteDatabase database = LJFApplication.getInstance().getDatabase();
			// Deletes only the rows of the given QTYPE, with the type concatenated into the
			// clause; failures are ignored.
			database.delete("QUERY_HISTORY", " QTYPE=" + type, null);
		}catch(Exception ex){}
	}
}
