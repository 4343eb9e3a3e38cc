/*
 * Maps MapCity objects to rows of MAP_CITY for greenDAO. Each Property's ordinal is the column's
 * position: readEntity adds it to the cursor offset, and bindValues adds one to it because SQLite
 * bind indexes start at 1. Null entity fields are left unbound and read back as null, and the id
 * is the row key filled in after insert.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.MapCity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MAP_CITY".
*/
public class MapCityDao extends AbstractDao<MapCity, Long> {

    public static final String TABLENAME = "MAP_CITY";

    /**
     * Properties of entity MapCity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark ID as the primary key. The last argument is the column
         * name used in SQL and by helpers such as MapCityHelper.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Initial = new Property(2, String.class, "initial", false, "INITIAL");
        public final static Property Full_pinyin = new Property(3, String.class, "full_pinyin", false, "FULL_PINYIN");
        public final static Property ParentId = new Property(4, String.class, "parentId", false, "PARENT_ID");
    };


    public MapCityDao(DaoConfig config) {
        super(config);
    }
    
    public MapCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite assign the ID when an entity with a null id is inserted.
        db.execSQL("CREATE TABLE " + constraint + "'MAP_CITY' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'INITIAL' TEXT," + // 2: initial
                "'FULL_PINYIN' TEXT," + // 3: full_pinyin
                "'PARENT_ID' TEXT);"); // 4: parentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MAP_CITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MapCity entity) {
        // The statement is reused between entities, and null fields skip binding. Without
        // clearing, a null field would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The bind index is the ordinal plus one: Id (0) binds at 1 and ParentId (4) at 5.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String initial = entity.getInitial();
        if (initial != null) {
            stmt.bindString(3, initial);
        }
 
        String full_pinyin = entity.getFull_pinyin();
        if (full_pinyin != null) {
            stmt.bindString(4, full_pinyin);
        }
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(5, parentId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so the key is the first of this entity's
        // columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MapCity readEntity(Cursor cursor, int offset) {
        // Every column is checked for NULL first, so a missing value becomes null rather than a
        // cursor default.
        MapCity entity = new MapCity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // initial
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // full_pinyin
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // parentId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MapCity entity, int offset) {
        // Same column reads as above, but written into an existing object, which is refreshed in
        // place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInitial(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFull_pinyin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setParentId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MapCity entity, long rowId) {
        // Copies the generated row id into the entity so that later updates and deletes can find
        // its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MapCity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows update calls for this entity type.
        return true;
    }
    
}
