/*
 * Maps EndCity objects to rows of the END_CITY table and back. The static createTable and
 * dropTable manage the schema. bindValues writes an entity's fields into an insert or update
 * statement, and the two readEntity methods turn a cursor row into a new or existing object. The
 * Properties ordinals, the CREATE TABLE column order, the 1-based bind positions and the cursor
 * offsets all follow one order, so a column that is added or moved must change in every one of
 * them. The table has no key column, so each key method returns null.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.EndCity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "END_CITY".
*/
public class EndCityDao extends AbstractDao<EndCity, Void> {

    /**
     * Table name used in the DDL here and by raw queries elsewhere, such as EndCityHelper's
     * Shoupin lookup.
     */
    public static final String TABLENAME = "END_CITY";

    /**
     * Properties of entity EndCity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position: EndCityId is column 0, read at offset + 0 and
         * bound at index 1. No property is marked as primary key, which matches the Void key type
         * of this DAO.
         */
        public final static Property EndCityId = new Property(0, Long.class, "endCityId", false, "END_CITY_ID");
        public final static Property StartCityId = new Property(1, Long.class, "startCityId", false, "START_CITY_ID");
        public final static Property Pinyin = new Property(2, String.class, "pinyin", false, "PINYIN");
        public final static Property CitySimplepy = new Property(3, String.class, "citySimplepy", false, "CITY_SIMPLEPY");
        public final static Property CityName = new Property(4, String.class, "cityName", false, "CITY_NAME");
        public final static Property ProvinceFullPinyin = new Property(5, String.class, "provinceFullPinyin", false, "PROVINCE_FULL_PINYIN");
        public final static Property ProvinceName = new Property(6, String.class, "provinceName", false, "PROVINCE_NAME");
        public final static Property CityFullPinyin = new Property(7, String.class, "cityFullPinyin", false, "CITY_FULL_PINYIN");
        public final static Property Simplepy = new Property(8, String.class, "simplepy", false, "SIMPLEPY");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        /**
         * Orderby is the only Integer property; the helper queries sort on it first and on Pinyin
         * second.
         */
        public final static Property Orderby = new Property(10, Integer.class, "orderby", false, "ORDERBY");
        public final static Property EndCityCode = new Property(11, String.class, "endCityCode", false, "END_CITY_CODE");
        public final static Property ProvinceSimplepy = new Property(12, String.class, "provinceSimplepy", false, "PROVINCE_SIMPLEPY");
        public final static Property Shoupin = new Property(13, String.class, "shoupin", false, "SHOUPIN");
    };


    /**
     * Builds a DAO with no session; DaoSession uses the two-argument form instead.
     */
    public EndCityDao(DaoConfig config) {
        super(config);
    }
    
    public EndCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index, so calling with ifNotExists true
        // on an existing schema succeeds instead of failing at either statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is nullable and none is declared primary or unique, and the index on
        // END_CITY_ID and START_CITY_ID is not unique, so rows with equal values can be stored
        // side by side.
        db.execSQL("CREATE TABLE " + constraint + "'END_CITY' (" + //
                "'END_CITY_ID' INTEGER," + // 0: endCityId
                "'START_CITY_ID' INTEGER," + // 1: startCityId
                "'PINYIN' TEXT," + // 2: pinyin
                "'CITY_SIMPLEPY' TEXT," + // 3: citySimplepy
                "'CITY_NAME' TEXT," + // 4: cityName
                "'PROVINCE_FULL_PINYIN' TEXT," + // 5: provinceFullPinyin
                "'PROVINCE_NAME' TEXT," + // 6: provinceName
                "'CITY_FULL_PINYIN' TEXT," + // 7: cityFullPinyin
                "'SIMPLEPY' TEXT," + // 8: simplepy
                "'NAME' TEXT," + // 9: name
                "'ORDERBY' INTEGER," + // 10: orderby
                "'END_CITY_CODE' TEXT," + // 11: endCityCode
                "'PROVINCE_SIMPLEPY' TEXT," + // 12: provinceSimplepy
                "'SHOUPIN' TEXT);"); // 13: shoupin
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_END_CITY_END_CITY_ID_START_CITY_ID ON END_CITY" +
                " (END_CITY_ID,START_CITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also removes its index in SQLite; with ifExists false a missing table
        // raises an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'END_CITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EndCity entity) {
        // The statement is reused across entities, so old bindings are cleared first; a null field
        // is then skipped and stays bound as NULL rather than keeping the previous entity's value.
        stmt.clearBindings();
 
        Long endCityId = entity.getEndCityId();
        if (endCityId != null) {
            // Bind positions are 1-based, one more than the property ordinal: endCityId, ordinal
            // 0, goes to position 1.
            stmt.bindLong(1, endCityId);
        }
 
        Long startCityId = entity.getStartCityId();
        if (startCityId != null) {
            stmt.bindLong(2, startCityId);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(3, pinyin);
        }
 
        String citySimplepy = entity.getCitySimplepy();
        if (citySimplepy != null) {
            stmt.bindString(4, citySimplepy);
        }
 
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(5, cityName);
        }
 
        String provinceFullPinyin = entity.getProvinceFullPinyin();
        if (provinceFullPinyin != null) {
            stmt.bindString(6, provinceFullPinyin);
        }
 
        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(7, provinceName);
        }
 
        String cityFullPinyin = entity.getCityFullPinyin();
        if (cityFullPinyin != null) {
            stmt.bindString(8, cityFullPinyin);
        }
 
        String simplepy = entity.getSimplepy();
        if (simplepy != null) {
            stmt.bindString(9, simplepy);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        Integer orderby = entity.getOrderby();
        if (orderby != null) {
            // The Integer is widened to long for binding and lands in the INTEGER column ORDERBY.
            stmt.bindLong(11, orderby);
        }
 
        String endCityCode = entity.getEndCityCode();
        if (endCityCode != null) {
            stmt.bindString(12, endCityCode);
        }
 
        String provinceSimplepy = entity.getProvinceSimplepy();
        if (provinceSimplepy != null) {
            stmt.bindString(13, provinceSimplepy);
        }
 
        String shoupin = entity.getShoupin();
        if (shoupin != null) {
            // shoupin, ordinal 13, fills position 14, the last of the fourteen bind positions.
            stmt.bindString(14, shoupin);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Rows carry no key column, so there is nothing to read and null is returned for every
        // row.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public EndCity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which lets the same code read
        // from a wider, joined row; with offset 0, column 10 is orderby. isNull is checked first
        // because getLong and getInt return 0 for NULL, which would make a missing value look like
        // a real zero.
        EndCity entity = new EndCity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // endCityId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // startCityId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pinyin
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // citySimplepy
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cityName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // provinceFullPinyin
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // provinceName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cityFullPinyin
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // simplepy
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // orderby
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // endCityCode
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // provinceSimplepy
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // shoupin
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EndCity entity, int offset) {
        // Fills an existing object in place, with the same column order and null handling as the
        // constructor form above, overwriting every field, including those that become null.
        entity.setEndCityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartCityId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPinyin(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCitySimplepy(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCityName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProvinceFullPinyin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvinceName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCityFullPinyin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSimplepy(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOrderby(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setEndCityCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setProvinceSimplepy(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setShoupin(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(EndCity entity, long rowId) {
        // The rowid of the new row is not written back to the entity, and no key is returned.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(EndCity entity) {
        // Returns null for every entity, since no property is marked as key.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Marks EndCity objects as mutable, matching the setter-based readEntity above.
        return true;
    }
    
}
