/*
 * Maps LineEndCity objects to rows of LINE_END_CITY, a table keyed by an auto-incrementing ID.
 * createTable and dropTable manage the schema, and bindValues fills insert and update statements.
 * The readEntity pair builds or refreshes objects from a cursor. The key methods read the ID from
 * a row, copy the new rowid into an entity after insert and return an entity's ID. All of them
 * share one column order, set by the Properties ordinals.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.LineEndCity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LINE_END_CITY".
*/
public class LineEndCityDao extends AbstractDao<LineEndCity, Long> {

    public static final String TABLENAME = "LINE_END_CITY";

    /**
     * Properties of entity LineEndCity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key (fourth argument true); ordinals 0 to 6
         * give the cursor offsets and, plus one, the bind positions.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property StartCityName = new Property(1, String.class, "startCityName", false, "START_CITY_NAME");
        public final static Property EndCityName = new Property(2, String.class, "endCityName", false, "END_CITY_NAME");
        public final static Property EndCityFullPinYin = new Property(3, String.class, "endCityFullPinYin", false, "END_CITY_FULL_PIN_YIN");
        public final static Property Shoupin = new Property(4, String.class, "Shoupin", false, "SHOUPIN");
        public final static Property EndCitySimplePinYin = new Property(5, String.class, "endCitySimplePinYin", false, "END_CITY_SIMPLE_PIN_YIN");
        public final static Property ScheduleType = new Property(6, Integer.class, "scheduleType", false, "SCHEDULE_TYPE");
    };


    /**
     * The session form links the DAO to a DaoSession; this single-argument form has no session.
     */
    public LineEndCityDao(DaoConfig config) {
        super(config);
    }
    
    public LineEndCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY, so it is SQLite's rowid, and AUTOINCREMENT keeps ids from
        // being reused after deletes; the index serves lookups by start and end city name
        // together.
        db.execSQL("CREATE TABLE " + constraint + "'LINE_END_CITY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "'START_CITY_NAME' TEXT," + // 1: startCityName
                "'END_CITY_NAME' TEXT," + // 2: endCityName
                "'END_CITY_FULL_PIN_YIN' TEXT," + // 3: endCityFullPinYin
                "'SHOUPIN' TEXT," + // 4: Shoupin
                "'END_CITY_SIMPLE_PIN_YIN' TEXT," + // 5: endCitySimplePinYin
                "'SCHEDULE_TYPE' INTEGER);"); // 6: scheduleType
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_LINE_END_CITY_START_CITY_NAME_END_CITY_NAME ON LINE_END_CITY" +
                " (START_CITY_NAME,END_CITY_NAME);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is not an error; the index is dropped along with the
        // table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LINE_END_CITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LineEndCity entity) {
        // Cleared first because the statement is reused, so a null field stays NULL instead of
        // inheriting the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves position 1 unbound, so SQLite assigns the next id on insert; an id that
        // is set is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String startCityName = entity.getStartCityName();
        if (startCityName != null) {
            stmt.bindString(2, startCityName);
        }
 
        String endCityName = entity.getEndCityName();
        if (endCityName != null) {
            stmt.bindString(3, endCityName);
        }
 
        String endCityFullPinYin = entity.getEndCityFullPinYin();
        if (endCityFullPinYin != null) {
            stmt.bindString(4, endCityFullPinYin);
        }
 
        String Shoupin = entity.getShoupin();
        if (Shoupin != null) {
            stmt.bindString(5, Shoupin);
        }
 
        String endCitySimplePinYin = entity.getEndCitySimplePinYin();
        if (endCitySimplePinYin != null) {
            stmt.bindString(6, endCitySimplePinYin);
        }
 
        Integer scheduleType = entity.getScheduleType();
        if (scheduleType != null) {
            // scheduleType is widened from Integer to long for the seventh and last position.
            stmt.bindLong(7, scheduleType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the ID from the entity's first column and returns null rather than 0 when it is
        // NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LineEndCity readEntity(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin, so with offset 3 the id comes from
        // column 3 and scheduleType from column 9; the NULL checks keep missing values as null,
        // not 0.
        LineEndCity entity = new LineEndCity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // startCityName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // endCityName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // endCityFullPinYin
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Shoupin
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // endCitySimplePinYin
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // scheduleType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LineEndCity entity, int offset) {
        // Refreshes an existing object in place, using the same offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartCityName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEndCityName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEndCityFullPinYin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShoupin(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEndCitySimplePinYin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setScheduleType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LineEndCity entity, long rowId) {
        // The rowid SQLite assigned is copied into the entity and returned as its key: an insert
        // that gets rowId 42 leaves getId() at 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LineEndCity entity) {
        // A null entity gives a null key, as does an entity whose id has not been set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Marks LineEndCity objects as mutable, matching setId after insert and the setter-based
        // readEntity.
        return true;
    }
    
}
