/*
 * Maps ScheduleInfo objects to rows of the SCHEDULE_INFO SQLite table through the greenDAO
 * AbstractDao base class, which calls the overridden hooks here when it inserts, updates or loads
 * entities. One fixed column order is repeated in four places: the Properties ordinals, the CREATE
 * TABLE statement, the 1-based parameter indexes in bindValues and the cursor offsets in both
 * readEntity methods, so a column change must be made in all four together. Writing goes from the
 * entity getters into a compiled statement, and reading goes from the current cursor row into
 * either a new entity or an existing one. The key type is Void, so every key hook returns null and
 * rows cannot be identified by key through this class.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.ScheduleInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SCHEDULE_INFO".
*/
public class ScheduleInfoDao extends AbstractDao<ScheduleInfo, Void> {

    /**
     * Public table name; it matches the quoted literal used in createTable and dropTable, so a
     * rename has to change all three.
     */
    public static final String TABLENAME = "SCHEDULE_INFO";

    /**
     * Properties of entity ScheduleInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the column's position in the table and in cursor reads, e.g. StartTime at
         * ordinal 0 is read from column offset + 0 and bound as statement parameter 1. No property
         * here is flagged as primary key.
         */
        public final static Property StartTime = new Property(0, String.class, "startTime", false, "START_TIME");
        public final static Property SaleStates = new Property(1, String.class, "saleStates", false, "SALE_STATES");
        /**
         * Price, seat and distance fields are Strings stored as TEXT, so ordering or comparing
         * them in a QueryBuilder or raw SQL works on text, not numbers: "9" sorts after "10".
         */
        public final static Property FullPrice = new Property(2, String.class, "fullPrice", false, "FULL_PRICE");
        public final static Property StartDate = new Property(3, String.class, "startDate", false, "START_DATE");
        public final static Property ScheduleStatus = new Property(4, String.class, "scheduleStatus", false, "SCHEDULE_STATUS");
        public final static Property ReachStationName = new Property(5, String.class, "reachStationName", false, "REACH_STATION_NAME");
        public final static Property VehicleUnit = new Property(6, String.class, "vehicleUnit", false, "VEHICLE_UNIT");
        public final static Property ScheduleCode = new Property(7, String.class, "scheduleCode", false, "SCHEDULE_CODE");
        public final static Property StartCityCode = new Property(8, String.class, "startCityCode", false, "START_CITY_CODE");
        public final static Property ScheduleId = new Property(9, String.class, "scheduleId", false, "SCHEDULE_ID");
        public final static Property TotalSeats = new Property(10, String.class, "totalSeats", false, "TOTAL_SEATS");
        public final static Property VehicleTypeName = new Property(11, String.class, "vehicleTypeName", false, "VEHICLE_TYPE_NAME");
        public final static Property FuelSurcharge = new Property(12, String.class, "fuelSurcharge", false, "FUEL_SURCHARGE");
        public final static Property Distance = new Property(13, String.class, "distance", false, "DISTANCE");
        public final static Property EndTime = new Property(14, String.class, "endTime", false, "END_TIME");
        public final static Property EndStationName = new Property(15, String.class, "endStationName", false, "END_STATION_NAME");
        public final static Property InterfaceId = new Property(16, String.class, "interfaceId", false, "INTERFACE_ID");
        public final static Property ViaStation = new Property(17, String.class, "viaStation", false, "VIA_STATION");
        public final static Property EndDate = new Property(18, String.class, "endDate", false, "END_DATE");
        public final static Property FromStationName = new Property(19, String.class, "fromStationName", false, "FROM_STATION_NAME");
        public final static Property RouteName = new Property(20, String.class, "routeName", false, "ROUTE_NAME");
        public final static Property LeaveSeats = new Property(21, String.class, "leaveSeats", false, "LEAVE_SEATS");
        public final static Property EndCityName = new Property(22, String.class, "endCityName", false, "END_CITY_NAME");
        public final static Property StartStationCode = new Property(23, String.class, "startStationCode", false, "START_STATION_CODE");
        public final static Property StartStationName = new Property(24, String.class, "startStationName", false, "START_STATION_NAME");
        public final static Property EndCityCode = new Property(25, String.class, "endCityCode", false, "END_CITY_CODE");
        public final static Property StartCityName = new Property(26, String.class, "startCityName", false, "START_CITY_NAME");
        public final static Property HalfPrice = new Property(27, String.class, "halfPrice", false, "HALF_PRICE");
        public final static Property EndStationCode = new Property(28, String.class, "endStationCode", false, "END_STATION_CODE");
        /**
         * The last four properties are Integer and map to INTEGER columns; they are the only ones
         * bound with bindLong and read with getInt.
         */
        public final static Property IsSupportChildTicket = new Property(29, Integer.class, "isSupportChildTicket", false, "IS_SUPPORT_CHILD_TICKET");
        public final static Property IsSupportHalfTicket = new Property(30, Integer.class, "isSupportHalfTicket", false, "IS_SUPPORT_HALF_TICKET");
        public final static Property IsSupportRefundTikcet = new Property(31, Integer.class, "isSupportRefundTikcet", false, "IS_SUPPORT_REFUND_TIKCET");
        /**
         * scheduleType has the highest ordinal, 32, so the table has 33 columns; a new property
         * would take ordinal 33, column offset + 33 and statement parameter 34.
         */
        public final static Property ScheduleType = new Property(32, Integer.class, "scheduleType", false, "SCHEDULE_TYPE");
    }


    /**
     * Builds the DAO from its table configuration alone, with no DaoSession passed to the base
     * class.
     */
    public ScheduleInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant that also hands the owning DaoSession to AbstractDao along with the table
     * configuration.
     */
    public ScheduleInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the IF NOT EXISTS clause makes the call a no-op on a database that
        // already has the table; with false the statement fails with an SQL error if the table
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must equal the Property ordinals. No column is declared PRIMARY KEY,
        // so SQLite gives each row only its implicit rowid, and nothing in the schema stops two
        // rows with identical values.
        db.execSQL("CREATE TABLE " + constraint + "'SCHEDULE_INFO' (" +
                "'START_TIME' TEXT," + // 0: startTime
                "'SALE_STATES' TEXT," + // 1: saleStates
                "'FULL_PRICE' TEXT," + // 2: fullPrice
                "'START_DATE' TEXT," + // 3: startDate
                "'SCHEDULE_STATUS' TEXT," + // 4: scheduleStatus
                "'REACH_STATION_NAME' TEXT," + // 5: reachStationName
                "'VEHICLE_UNIT' TEXT," + // 6: vehicleUnit
                "'SCHEDULE_CODE' TEXT," + // 7: scheduleCode
                "'START_CITY_CODE' TEXT," + // 8: startCityCode
                "'SCHEDULE_ID' TEXT," + // 9: scheduleId
                "'TOTAL_SEATS' TEXT," + // 10: totalSeats
                "'VEHICLE_TYPE_NAME' TEXT," + // 11: vehicleTypeName
                "'FUEL_SURCHARGE' TEXT," + // 12: fuelSurcharge
                "'DISTANCE' TEXT," + // 13: distance
                "'END_TIME' TEXT," + // 14: endTime
                "'END_STATION_NAME' TEXT," + // 15: endStationName
                "'INTERFACE_ID' TEXT," + // 16: interfaceId
                "'VIA_STATION' TEXT," + // 17: viaStation
                "'END_DATE' TEXT," + // 18: endDate
                "'FROM_STATION_NAME' TEXT," + // 19: fromStationName
                "'ROUTE_NAME' TEXT," + // 20: routeName
                "'LEAVE_SEATS' TEXT," + // 21: leaveSeats
                "'END_CITY_NAME' TEXT," + // 22: endCityName
                "'START_STATION_CODE' TEXT," + // 23: startStationCode
                "'START_STATION_NAME' TEXT," + // 24: startStationName
                "'END_CITY_CODE' TEXT," + // 25: endCityCode
                "'START_CITY_NAME' TEXT," + // 26: startCityName
                "'HALF_PRICE' TEXT," + // 27: halfPrice
                "'END_STATION_CODE' TEXT," + // 28: endStationCode
                "'IS_SUPPORT_CHILD_TICKET' INTEGER," + // 29: isSupportChildTicket
                "'IS_SUPPORT_HALF_TICKET' INTEGER," + // 30: isSupportHalfTicket
                "'IS_SUPPORT_REFUND_TIKCET' INTEGER," + // 31: isSupportRefundTikcet
                "'SCHEDULE_TYPE' INTEGER);"); // 32: scheduleType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is ignored; with false, dropping a table that does
        // not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCHEDULE_INFO'";
        // Dropping removes every stored schedule row along with the table; createTable must run
        // again before this DAO can insert or query.
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ScheduleInfo entity) {
        // The compiled statement is reused across entities, and null fields below are skipped
        // rather than bound, so clearing first is what turns a skipped parameter into NULL;
        // without it a value bound for the previous entity would be stored again.
        stmt.clearBindings();
 
        // Each field follows the same pattern: call the getter once and bind only when the value
        // is not null. The parameter index is the Property ordinal plus one because SQLite
        // statement parameters start at 1, so startTime, ordinal 0, goes to parameter 1.
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(1, startTime);
        }
 
        String saleStates = entity.getSaleStates();
        if (saleStates != null) {
            stmt.bindString(2, saleStates);
        }
 
        String fullPrice = entity.getFullPrice();
        if (fullPrice != null) {
            stmt.bindString(3, fullPrice);
        }
 
        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(4, startDate);
        }
 
        String scheduleStatus = entity.getScheduleStatus();
        if (scheduleStatus != null) {
            stmt.bindString(5, scheduleStatus);
        }
 
        String reachStationName = entity.getReachStationName();
        if (reachStationName != null) {
            stmt.bindString(6, reachStationName);
        }
 
        String vehicleUnit = entity.getVehicleUnit();
        if (vehicleUnit != null) {
            stmt.bindString(7, vehicleUnit);
        }
 
        String scheduleCode = entity.getScheduleCode();
        if (scheduleCode != null) {
            stmt.bindString(8, scheduleCode);
        }
 
        String startCityCode = entity.getStartCityCode();
        if (startCityCode != null) {
            stmt.bindString(9, startCityCode);
        }
 
        String scheduleId = entity.getScheduleId();
        if (scheduleId != null) {
            stmt.bindString(10, scheduleId);
        }
 
        String totalSeats = entity.getTotalSeats();
        if (totalSeats != null) {
            stmt.bindString(11, totalSeats);
        }
 
        String vehicleTypeName = entity.getVehicleTypeName();
        if (vehicleTypeName != null) {
            stmt.bindString(12, vehicleTypeName);
        }
 
        String fuelSurcharge = entity.getFuelSurcharge();
        if (fuelSurcharge != null) {
            stmt.bindString(13, fuelSurcharge);
        }
 
        String distance = entity.getDistance();
        if (distance != null) {
            stmt.bindString(14, distance);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(15, endTime);
        }
 
        String endStationName = entity.getEndStationName();
        if (endStationName != null) {
            stmt.bindString(16, endStationName);
        }
 
        String interfaceId = entity.getInterfaceId();
        if (interfaceId != null) {
            stmt.bindString(17, interfaceId);
        }
 
        String viaStation = entity.getViaStation();
        if (viaStation != null) {
            stmt.bindString(18, viaStation);
        }
 
        String endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindString(19, endDate);
        }
 
        String fromStationName = entity.getFromStationName();
        if (fromStationName != null) {
            stmt.bindString(20, fromStationName);
        }
 
        String routeName = entity.getRouteName();
        if (routeName != null) {
            stmt.bindString(21, routeName);
        }
 
        String leaveSeats = entity.getLeaveSeats();
        if (leaveSeats != null) {
            stmt.bindString(22, leaveSeats);
        }
 
        String endCityName = entity.getEndCityName();
        if (endCityName != null) {
            stmt.bindString(23, endCityName);
        }
 
        String startStationCode = entity.getStartStationCode();
        if (startStationCode != null) {
            stmt.bindString(24, startStationCode);
        }
 
        String startStationName = entity.getStartStationName();
        if (startStationName != null) {
            stmt.bindString(25, startStationName);
        }
 
        String endCityCode = entity.getEndCityCode();
        if (endCityCode != null) {
            stmt.bindString(26, endCityCode);
        }
 
        String startCityName = entity.getStartCityName();
        if (startCityName != null) {
            stmt.bindString(27, startCityName);
        }
 
        String halfPrice = entity.getHalfPrice();
        if (halfPrice != null) {
            stmt.bindString(28, halfPrice);
        }
 
        String endStationCode = entity.getEndStationCode();
        if (endStationCode != null) {
            stmt.bindString(29, endStationCode);
        }
 
        // Integer fields are unboxed and bound with bindLong, which widens the int to long; a null
        // Integer is skipped and so stored as NULL after the clearBindings above.
        Integer isSupportChildTicket = entity.getIsSupportChildTicket();
        if (isSupportChildTicket != null) {
            stmt.bindLong(30, isSupportChildTicket);
        }
 
        Integer isSupportHalfTicket = entity.getIsSupportHalfTicket();
        if (isSupportHalfTicket != null) {
            stmt.bindLong(31, isSupportHalfTicket);
        }
 
        Integer isSupportRefundTikcet = entity.getIsSupportRefundTikcet();
        if (isSupportRefundTikcet != null) {
            stmt.bindLong(32, isSupportRefundTikcet);
        }
 
        Integer scheduleType = entity.getScheduleType();
        if (scheduleType != null) {
            // scheduleType, ordinal 32, fills the last parameter, 33, matching the 33 columns
            // created by createTable.
            stmt.bindLong(33, scheduleType);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column exists, so there is nothing to read and offset is ignored.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ScheduleInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the cursor's current row, passing the 33 column values to the
        // constructor in ordinal order; offset is added to every index so the entity's columns may
        // start partway through a wider row, e.g. with offset 5 startTime comes from column 5 and
        // scheduleType from column 37. String columns that are SQL NULL become null fields, while
        // the integer columns are read with getInt and passed through intValue.
        ScheduleInfo entity = new ScheduleInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // startTime
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // saleStates
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fullPrice
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // scheduleStatus
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // reachStationName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // vehicleUnit
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // scheduleCode
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // startCityCode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // scheduleId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // totalSeats
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // vehicleTypeName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fuelSurcharge
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // distance
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // endTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // endStationName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // interfaceId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // viaStation
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // endDate
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // fromStationName
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // routeName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // leaveSeats
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // endCityName
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // startStationCode
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // startStationName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // endCityCode
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // startCityName
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // halfPrice
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // endStationCode
            (cursor.isNull(offset + 29) ? null : Integer.valueOf(cursor.getInt(offset + 29))).intValue(), // isSupportChildTicket
            (cursor.isNull(offset + 30) ? null : Integer.valueOf(cursor.getInt(offset + 30))).intValue(), // isSupportHalfTicket
            (cursor.isNull(offset + 31) ? null : Integer.valueOf(cursor.getInt(offset + 31))).intValue(), // isSupportRefundTikcet
            (cursor.isNull(offset + 32) ? null : Integer.valueOf(cursor.getInt(offset + 32))).intValue() // scheduleType
        );
        // A fresh object is created on every call; nothing in this method caches or reuses it.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ScheduleInfo entity, int offset) {
        // Refreshes an existing instance in place using the same ordinals and offset rule as the
        // constructor form; every field is overwritten, so values set on the entity before the
        // call are replaced, with null wherever the column is NULL.
        entity.setStartTime(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSaleStates(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFullPrice(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setScheduleStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReachStationName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVehicleUnit(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setScheduleCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStartCityCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScheduleId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTotalSeats(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVehicleTypeName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFuelSurcharge(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDistance(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEndTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEndStationName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setInterfaceId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setViaStation(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setEndDate(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFromStationName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setRouteName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLeaveSeats(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setEndCityName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setStartStationCode(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setStartStationName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setEndCityCode(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setStartCityName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setHalfPrice(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setEndStationCode(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // The conditional mixes null with an int, so its type is Integer and a NULL column yields
        // a null argument rather than a getInt result.
        entity.setIsSupportChildTicket(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setIsSupportHalfTicket(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setIsSupportRefundTikcet(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setScheduleType(cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ScheduleInfo entity, long rowId) {
        // There is no key to copy back after an insert; the rowId SQLite returns is dropped, so
        // the entity is not told which row it was stored in.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ScheduleInfo entity) {
        // Returns null for every entity, since ScheduleInfo carries no key value.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true, reporting to AbstractDao that ScheduleInfo entities may be updated.
        return true;
    }
    
}
