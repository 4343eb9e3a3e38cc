/*
 * Maps Msg objects to rows of MSG for greenDAO. Each Property's ordinal is its column position:
 * readEntity reads offset plus ordinal, and bindValues binds at ordinal plus one. HASREAD differs
 * from the other columns: it is a primitive long stored NOT NULL, so it is always bound and read
 * without a NULL check. Other null fields stay unbound and come back as null.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.Msg;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MSG".
*/
public class MsgDao extends AbstractDao<Msg, Long> {

    public static final String TABLENAME = "MSG";

    /**
     * Properties of entity Msg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the primary key (ordinal 0, true flag). Helpers build queries and raw SQL from
         * these column names, e.g. USER_ID and HASREAD in MsgHelper.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Category = new Property(3, String.class, "category", false, "CATEGORY");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
        public final static Property Createtime = new Property(5, String.class, "createtime", false, "CREATETIME");
        /**
         * long.class, not Long.class: hasread can't be null, which matches the NOT NULL column.
         */
        public final static Property Hasread = new Property(6, long.class, "hasread", false, "HASREAD");
        public final static Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
    };


    public MsgDao(DaoConfig config) {
        super(config);
    }
    
    public MsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite assigns the ID when a message is inserted with a null id.
        db.execSQL("CREATE TABLE " + constraint + "'MSG' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'CONTENT' TEXT," + // 2: content
                "'CATEGORY' TEXT," + // 3: category
                "'URL' TEXT," + // 4: url
                "'CREATETIME' TEXT," + // 5: createtime
                "'HASREAD' INTEGER NOT NULL ," + // 6: hasread
                "'USER_ID' TEXT);"); // 7: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MSG'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Msg entity) {
        // Needed because the statement is reused. A null field is not bound, so without clearing
        // it would keep the value bound for the previous message.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The index is the ordinal plus one, so Id (0) binds at 1 and UserId (7) at 8.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(4, category);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(6, createtime);
        }
        // Bound with no null check, since getHasread yields a primitive long. MsgHelper writes 1
        // for read and counts 0 as unread.
        stmt.bindLong(7, entity.getHasread());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Msg readEntity(Cursor cursor, int offset) {
        // Builds a new Msg from columns offset to offset+7. Only hasread is read without an isNull
        // check, as its column can't hold NULL.
        Msg entity = new Msg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // category
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createtime
            cursor.getLong(offset + 6), // hasread
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Msg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatetime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Refreshes an existing object in place, using the same reads as the constructor path.
        entity.setHasread(cursor.getLong(offset + 6));
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Msg entity, long rowId) {
        // Stores the generated row id in the entity so that later update and delete calls match
        // its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Msg entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true permits update calls, which MsgHelper.update relies on.
        return true;
    }
    
}
