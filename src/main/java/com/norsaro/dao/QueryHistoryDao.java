/*
 * Maps QueryHistory objects to rows of the QUERY_HISTORY SQLite table through greenDAO's
 * AbstractDao base class. Properties names each column with its ordinal, createTable builds the
 * table plus an index on the two city ids, and bindValues and the two readEntity methods move
 * fields to and from the nine columns in one fixed order. After an insert the base class passes
 * the new row id to updateKeyAfterInsert, which stores it as the entity's Long key. The DDL column
 * order, the Property ordinals, the bind positions and the cursor offsets must stay in step, or
 * values land in the wrong fields.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.QueryHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class QueryHistoryDao extends AbstractDao<QueryHistory, Long> {

    public static final String TABLENAME = "QUERY_HISTORY";

    /**
     * Properties of entity QueryHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset readEntity uses for that column; the bind position
         * in bindValues is the ordinal plus one, because SQLite statement parameters are numbered
         * from 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Startcityid = new Property(1, Long.class, "startcityid", false, "STARTCITYID");
        public final static Property Endcityid = new Property(2, Long.class, "endcityid", false, "ENDCITYID");
        public final static Property Startcity = new Property(3, String.class, "startcity", false, "STARTCITY");
        public final static Property Endcity = new Property(4, String.class, "endcity", false, "ENDCITY");
        public final static Property Count = new Property(5, Integer.class, "count", false, "COUNT");
        /**
         * Stored in an INTEGER column as milliseconds since the epoch: bindValues writes
         * Date.getTime() and the readers rebuild it with new Date(long).
         */
        public final static Property Updatetime = new Property(6, java.util.Date.class, "updatetime", false, "UPDATETIME");
        public final static Property Predate = new Property(7, Integer.class, "predate", false, "PREDATE");
        public final static Property Qtype = new Property(8, Integer.class, "qtype", false, "QTYPE");
    }


    public QueryHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public QueryHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to both the table and the index, so with ifNotExists true the
        // whole method can run again against an existing database without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'QUERY_HISTORY' (" + //
        		"'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "'STARTCITYID' INTEGER," + // 1: startcityid
                "'ENDCITYID' INTEGER," + // 2: endcityid
                "'STARTCITY' TEXT," + // 3: startcity
                "'ENDCITY' TEXT," + // 4: endcity
                "'COUNT' INTEGER," + // 5: count
                "'UPDATETIME' INTEGER," + // 6: updatetime
                "'PREDATE' INTEGER," + // 7: predate
                "'QTYPE' INTEGER);"); // 8: qtype
        // The composite index covers lookups that filter on both city ids, such as the start/end
        // id match in QueryHistoryHelper.add.
        db.execSQL("CREATE INDEX " + constraint + "IDX_QUERY_HISTORY_STARTCITYID_ENDCITYID ON QUERY_HISTORY"
    			+ " (STARTCITYID,ENDCITYID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'QUERY_HISTORY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QueryHistory entity) {
        // The statement is reused between entities, and fields that are null are never bound;
        // clearing first makes those parameters SQL NULL instead of leaving the previous entity's
        // values in place.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id nothing is bound, so the insert sends NULL and AUTOINCREMENT assigns the
        // next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long startcityid = entity.getStartcityid();
        if (startcityid != null) {
            stmt.bindLong(2, startcityid);
        }
 
        Long endcityid = entity.getEndcityid();
        if (endcityid != null) {
            stmt.bindLong(3, endcityid);
        }
 
        String startcity = entity.getStartcity();
        if (startcity != null) {
            stmt.bindString(4, startcity);
        }
 
        String endcity = entity.getEndcity();
        if (endcity != null) {
            stmt.bindString(5, endcity);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(6, count);
        }
 
        java.util.Date updatetime = entity.getUpdatetime();
        if (updatetime != null) {
            // Example: a Date one second after the epoch is bound as 1000.
            stmt.bindLong(7, updatetime.getTime());
        }
 
        Integer predate = entity.getPredate();
        if (predate != null) {
            stmt.bindLong(8, predate);
        }
 
        Integer qtype = entity.getQtype();
        if (qtype != null) {
            stmt.bindLong(9, qtype);
        }
    }

    @Override
    public void readEntity(Cursor cursor, QueryHistory entity, int offset) {
        // offset lets the row be read starting partway into a wider cursor; the isNull checks keep
        // SQL NULL as Java null, where getLong would return 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartcityid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEndcityid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setStartcity(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEndcity(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUpdatetime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setPredate(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setQtype(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    public Long getKey(QueryHistory entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    @Override
    public QueryHistory readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity through the nine-argument constructor, whose parameter order must
        // match the column offsets 0 to 8.
        QueryHistory entity = new QueryHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // startcityid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // endcityid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // startcity
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // endcity
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // count
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // updatetime
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // predate
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // qtype
        );
        return entity;
    }
 
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only column 0, the primary key, is needed to identify the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
      
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QueryHistory entity, long rowId) {
        // Writing the row id back means a later update or insertOrReplace of this same object
        // targets the row just created.
        entity.setId(rowId);
        return rowId;
    }

    @Override
	protected boolean isEntityUpdateable() {
		// Returning true lets the base class run update operations for this entity.
		return true;
	}
}
