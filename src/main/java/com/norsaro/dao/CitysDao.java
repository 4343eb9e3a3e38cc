/*
 * Maps Citys entities to the CITYS SQLite table for greenDAO. It holds the column metadata,
 * creates and drops the table and its two-column index, binds an entity's fields into insert
 * statements, and rebuilds entities from cursor rows. Every mapping step relies on one shared
 * column order, ID through SCHEDULE_TYPE. The Property ordinals, the CREATE TABLE column list, the
 * 1-based bind indices and the 0-based cursor offsets must therefore all change together. After an
 * insert, the library calls updateKeyAfterInsert so the entity receives its new row id.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.Citys;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CitysDao extends AbstractDao<Citys, Long> {

    /**
     * Used by the DDL below and also passed as the table argument of every raw query in
     * CitysHelper.
     */
    public static final String TABLENAME = "CITYS";

    /**
     * Properties of entity Citys.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key (true); its column name is what
         * QueryBuilder conditions such as Id.eq render into SQL.
         */
        public final static Property Id = new Property(0, Long.class, "id",
                true, "ID");
        public final static Property Province = new Property(1, String.class,
                "province", false, "PROVINCE");
        public final static Property StartCityName = new Property(2,
                String.class, "startCityName", false, "START_CITY_NAME");
        public final static Property ProvinceFullPinYin = new Property(3,
                String.class, "provinceFullPinYin", false,
                "PROVINCE_FULL_PIN_YIN");
        public final static Property ProvinceShouPin = new Property(4,
                String.class, "provinceShouPin", false, "PROVINCE_SHOU_PIN");
        public final static Property ProvinceSimplePinYin = new Property(5,
                String.class, "provinceSimplePinYin", false,
                "PROVINCE_SIMPLE_PIN_YIN");
        public final static Property StartCityFullPinYin = new Property(6,
                String.class, "startCityFullPinYin", false,
                "START_CITY_FULL_PIN_YIN");
        public final static Property StartCitySimplePinYin = new Property(7,
                String.class, "startCitySimplePinYin", false,
                "START_CITY_SIMPLE_PIN_YIN");
        public final static Property StartCityShouPin = new Property(8,
                String.class, "startCityShouPin", false,
                "START_CITY_SHOU_PIN");

        /**
         * Ordinal 9 is the only Integer column: it is read with getInt, bound with bindLong at
         * index 10, and CitysHelper filters each of its raw queries on it.
         */
        public final static Property ScheduleType = new Property(9,
                Integer.class, "scheduleType", false, "SCHEDULE_TYPE");
    }


    public CitysDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps the owning session reference along with the config; the other constructor attaches no
     * session.
     */
    public CitysDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // One flag governs both the table and the index statement, so with true an existing table
        // and index are left untouched, while with false a second call fails on the existing
        // table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite assign ids larger than any used before, so a deleted row's id
        // is not reused; the composite index on (PROVINCE, START_CITY_NAME) serves lookups
        // filtered by province then city.
        db.execSQL("CREATE TABLE "
                + constraint
                + "'CITYS' ("
                + "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ,"
                + // 0: id
                "'PROVINCE' TEXT," + // 1: province
                "'START_CITY_NAME' TEXT," + // 2: startCityName
                "'PROVINCE_FULL_PIN_YIN' TEXT," + // 3: provinceFullPinYin
                "'PROVINCE_SHOU_PIN' TEXT," + // 4: provinceShouPin
                "'PROVINCE_SIMPLE_PIN_YIN' TEXT," + // 5: provinceSimplePinYin
                "'START_CITY_FULL_PIN_YIN' TEXT," + // 6: startCityFullPinYin
                "'START_CITY_SIMPLE_PIN_YIN' TEXT," + // 7:
                // startCitySimplePinYin
                "'START_CITY_SHOU_PIN' TEXT," + // 8: startCityShouPin
                "'SCHEDULE_TYPE' INTEGER);"); // 9: scheduleType
        // CREATE INDEX
        db.execSQL("CREATE INDEX "
                + constraint
                + "IDX_CITYS_PROVINCE_START_CITY_NAME ON CITYS"
                + " (PROVINCE,START_CITY_NAME);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is named because SQLite removes IDX_CITYS_PROVINCE_START_CITY_NAME
        // together with its table; with ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CITYS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Citys entity) {
        // The statement is reused across entities, so clearing first makes each skipped null field
        // bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // Bind indices are 1-based, one above each Property ordinal: id (ordinal 0) goes to 1 and
        // scheduleType (ordinal 9) to 10. A null id leaves index 1 NULL so SQLite assigns the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(2, province);
        }

        String startCityName = entity.getStartCityName();
        if (startCityName != null) {
            stmt.bindString(3, startCityName);
        }

        String provinceFullPinYin = entity.getProvinceFullPinYin();
        if (provinceFullPinYin != null) {
            stmt.bindString(4, provinceFullPinYin);
        }

        String provinceShouPin = entity.getProvinceShouPin();
        if (provinceShouPin != null) {
            stmt.bindString(5, provinceShouPin);
        }

        String provinceSimplePinYin = entity.getProvinceSimplePinYin();
        if (provinceSimplePinYin != null) {
            stmt.bindString(6, provinceSimplePinYin);
        }

        String startCityFullPinYin = entity.getStartCityFullPinYin();
        if (startCityFullPinYin != null) {
            stmt.bindString(7, startCityFullPinYin);
        }

        String startCitySimplePinYin = entity.getStartCitySimplePinYin();
        if (startCitySimplePinYin != null) {
            stmt.bindString(8, startCitySimplePinYin);
        }

        String startCityShouPin = entity.getStartCityShouPin();
        if (startCityShouPin != null) {
            stmt.bindString(9, startCityShouPin);
        }

        Integer scheduleType = entity.getScheduleType();
        if (scheduleType != null) {
            // SQLiteStatement has bindLong but no int variant, so the Integer is widened to long.
            stmt.bindLong(10, scheduleType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key sits at offset + 0; a
        // NULL id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Citys readEntity(Cursor cursor, int offset) {
        // The isNull checks keep SQL NULL as Java null, since getLong and getInt would otherwise
        // return a number. Arguments follow the column order, so the Citys constructor must accept
        // them in that same order.
        Citys entity = new Citys(
                // id
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                // province
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                // startCityName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                // provinceFullPinYin
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                // provinceShouPin
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                // provinceSimplePinYin
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                // startCityFullPinYin
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                // startCitySimplePinYin
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                // startCityShouPin
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),

                // scheduleType
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Citys entity, int offset) {
        // Refills an existing entity in place using the same offsets and null handling as the
        // constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor
                .getLong(offset + 0));
        entity.setProvince(cursor.isNull(offset + 1) ? null : cursor
                .getString(offset + 1));
        entity.setStartCityName(cursor.isNull(offset + 2) ? null : cursor
                .getString(offset + 2));
        entity.setProvinceFullPinYin(cursor.isNull(offset + 3) ? null : cursor
                .getString(offset + 3));
        entity.setProvinceShouPin(cursor.isNull(offset + 4) ? null : cursor
                .getString(offset + 4));
        entity.setProvinceSimplePinYin(cursor.isNull(offset + 5) ? null
                : cursor.getString(offset + 5));
        entity.setStartCityFullPinYin(cursor.isNull(offset + 6) ? null : cursor
                .getString(offset + 6));
        entity.setStartCitySimplePinYin(cursor.isNull(offset + 7) ? null
                : cursor.getString(offset + 7));
        entity.setStartCityShouPin(cursor.isNull(offset + 8) ? null : cursor
                .getString(offset + 8));
        entity.setScheduleType(cursor.isNull(offset + 9) ? null : cursor
                .getInt(offset + 9));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Citys entity, long rowId) {
        // rowId equals ID because ID is declared INTEGER PRIMARY KEY; writing it back lets the
        // same entity be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Citys entity) {
        // A null entity gives a null key instead of throwing; an entity whose id is still null
        // also returns null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true permits greenDAO's update operations on Citys entities.
        return true;
    }
}
