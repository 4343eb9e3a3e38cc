/*
 * Replaces, filters and updates the rows of the SCHEDULE_INFO table. One lazily built instance
 * holds the greenDAO ScheduleInfoDao, which is used for the bulk replace and the clearing. The
 * query and update methods go straight to the application's SQLiteDatabase with raw column names.
 * getList turns option lists (maps carrying "selected" and "title") into a WHERE clause and an
 * ORDER BY, then copies each cursor row into a new ScheduleInfo. getList and getStationList return
 * the rows stored through addAll, as changed by update.
 */
package com.norsaro.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsaro.activity.LJFApplication;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.util.StringUtils;
import com.lanlelio.ticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScheduleInfoHelper {

	/**
	 * Stays null when the application has no DaoSession at construction time; addAll and clear
	 * both call through it.
	 */
	private ScheduleInfoDao scheduleInfoDao;

	/**
	 * The JVM initializes this nested class, and so builds the single instance, on the first
	 * getInstance call. Class initialization makes that creation happen once, even across threads.
	 */
	private static class LazyHolder {
		private static final ScheduleInfoHelper instance = new ScheduleInfoHelper();
	}

	public static ScheduleInfoHelper getInstance() {
		return LazyHolder.instance;
	}

	private ScheduleInfoHelper() {
		DaoSession daoSession = LJFApplication.getInstance().getDaoSession();
		if (daoSession != null) {
			scheduleInfoDao = daoSession.getScheduleInfoDao();
		}
	}

	/**
	 * Replaces the whole table. Every existing row is deleted first, then the given list, if
	 * non-empty, is inserted in one transaction, so a null or empty list leaves the table empty.
	 * Any exception from either step is caught and dropped, and the method returns normally either
	 * way.
	 */
	public void addAll(List<ScheduleInfo> scheduleInfos) {
		try {
			scheduleInfoDao.deleteAll();

			if (scheduleInfos != null && scheduleInfos.size() > 0) {
				scheduleInfoDao.insertInTx(scheduleInfos);
			}
		} catch (Exception ex) {
		}
	}

	public List<ScheduleInfo> getList(List<HashMap<String, Object>> timeList, String startStationName, List<HashMap<String, Object>> sortList) {
		String orderBy = null;
		// Each selected entry sets the sort. Indices 1 to 4 map to start time ascending or
		// descending and full price ascending or descending, and index 0 or any higher index sets
		// nothing. When several entries are selected, the last one wins. With none matched,
		// orderBy stays null and the query uses SQLite's default row order.
		if (sortList != null) {
			for (int i = 0; i < sortList.size(); i++) {
				if ((Boolean) sortList.get(i).get("selected")) {
					switch (i) {
						case 1:
							orderBy = "START_TIME ASC";
							break;
						case 2:
							orderBy = "START_TIME DESC";
							break;
						case 3:
							orderBy = "FULL_PRICE  ASC";
							break;
						case 4:
							orderBy = "FULL_PRICE DESC";
							break;
					}
				}
			}
		}

		// The always-true base lets each filter below be appended with a leading "and".
		StringBuffer sqlSb = new StringBuffer(" 1=1 ");
		String[] selectionArgs = null;
		if (!StringUtils.isEmpty(startStationName)) {
			// bound as an argument so station names with quotes cannot alter the query
			sqlSb.append(" and START_STATION_NAME = ?");
			selectionArgs = new String[]{startStationName};
		}

		// Bands are matched by comparing each selected entry's title with localized strings.
		// START_TIME is compared as text, which orders correctly for zero-padded HH:mm values; for
		// example, '13:45' falls in the 12:00–14:00 band. Later bands are joined with "or", and
		// the night band covers both 18:00–24:00 and 00:00–06:00 so that it wraps past midnight.
		if (timeList != null) {
			StringBuffer timeSqlSb = new StringBuffer();
			for (int i = 0; i < timeList.size(); i++) {
				if ((Boolean) timeList.get(i).get("selected")) {
					if (timeList.get(i).get("title").toString().equals(LJFApplication.getInstance().getString(R.string.forenoon))) {
						timeSqlSb.append(" (START_TIME>='06:00' and START_TIME<'12:00') ");
					} else if (timeList.get(i).get("title").toString().equals(LJFApplication.getInstance().getString(R.string.noon))) {
						if (timeSqlSb.length() > 0) {
							timeSqlSb.append(" or ");
						}

						timeSqlSb.append(" (START_TIME>='12:00' and START_TIME<'14:00') ");

					} else if (timeList.get(i).get("title").toString().equals(LJFApplication.getInstance().getString(R.string.afternoon))) {
						if (timeSqlSb.length() > 0) {
							timeSqlSb.append(" or ");
						}

						timeSqlSb.append(" (START_TIME>='14:00' and START_TIME<'18:00') ");
					} else if (timeList.get(i).get("title").toString().equals(LJFApplication.getInstance().getString(R.string.night))) {
						if (timeSqlSb.length() > 0) {
							timeSqlSb.append(" or ");
						}

						timeSqlSb.append("  ((START_TIME>='18:00' and START_TIME<'24:00') or (START_TIME>='00:00' and START_TIME<'06:00'))");
					}
				}
			}

			// The or-joined bands are wrapped in parentheses so they bind as one term after the
			// "and". With no band selected, no time filter is added.
			if (timeSqlSb.length() > 0) {
				sqlSb.append(String.format(" and (%s)", timeSqlSb.toString()));
			}
		}

		Cursor c = LJFApplication.getInstance().getDatabase().query("SCHEDULE_INFO", null, sqlSb.toString(), selectionArgs, null, null, orderBy);
		ArrayList<ScheduleInfo> listData = new ArrayList<ScheduleInfo>();
		// Columns are looked up by the DAO's column names, not by position, and every field except
		// ScheduleType is read as a string.
		while (c.moveToNext()) {
			ScheduleInfo model = new ScheduleInfo();
			model.setScheduleId(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.ScheduleId.columnName)));
			model.setDistance(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.Distance.columnName)));
			model.setEndCityName(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.EndCityName.columnName)));
			model.setFullPrice(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.FullPrice.columnName)));
			model.setLeaveSeats(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.LeaveSeats.columnName)));
			model.setStartStationName(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.StartStationName.columnName)));
			model.setStartTime(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.StartTime.columnName)));
			model.setStartDate(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.StartDate.columnName)));
			model.setStartCityName(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.StartCityName.columnName)));
			model.setVehicleTypeName(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.VehicleTypeName.columnName)));
			model.setEndStationName(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.EndStationName.columnName)));
			model.setInterfaceId(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.InterfaceId.columnName)));
			model.setScheduleCode(c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.ScheduleCode.columnName)));
			model.setScheduleType(c.getInt(c.getColumnIndex(ScheduleInfoDao.Properties.ScheduleType.columnName)));
			listData.add(model);
		}

		c.close();
		return listData;
	}

	public ArrayList<String> getStationList() {
		// Grouping and ordering by the start station name yields each distinct name once, in
		// sorted order.
		Cursor c = LJFApplication.getInstance().getDatabase().query("SCHEDULE_INFO", new String[]{ScheduleInfoDao.Properties.StartStationName.columnName}, null, null, ScheduleInfoDao.Properties.StartStationName.columnName, null, ScheduleInfoDao.Properties.StartStationName.columnName);
		ArrayList<String> list = new ArrayList<String>();
		// A fixed leading entry precedes the names, so the station rows begin at index 1 of the
		// returned list.
		list.add("不限");
		while (c.moveToNext()) {
			String value = c.getString(c.getColumnIndex(ScheduleInfoDao.Properties.StartStationName.columnName));
			list.add(value);
		}

		c.close();
		return list;
	}

	/**
	 * Writes only the remaining-seat value, to every row whose SCHEDULE_CODE equals the model's
	 * code; the model's other fields are ignored.
	 */
	public void update(ScheduleInfo model) {
		SQLiteDatabase db = LJFApplication.getInstance().getDatabase();
		ContentValues cv = new ContentValues();
		cv.put("LEAVE_SEATS", model.getLeaveSeats());
		db.update("SCHEDULE_INFO", cv, "SCHEDULE_CODE=?", new String[]{model.getScheduleCode()});
	}

	public void clear() {
		scheduleInfoDao.deleteAll();
	}
}
