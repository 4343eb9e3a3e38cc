/*
 * Ties the greenDAO schema together. It lists the eight table DAOs used to create and drop their
 * tables, and registers each DAO class so new sessions receive its configuration. It also supplies
 * an SQLiteOpenHelper that builds a new database at schema version 1. The development helper
 * handles any version change by dropping every table and recreating them, so stored rows are lost
 * on upgrade.
 */
package com.norsaro.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to both SQLiteOpenHelper and the master; raising it makes SQLiteOpenHelper call
     * onUpgrade on databases created at an older version.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        StartCityDao.createTable(db, ifNotExists);
        EndCityDao.createTable(db, ifNotExists);
        QueryHistoryDao.createTable(db, ifNotExists);
        ScheduleInfoDao.createTable(db, ifNotExists);
        MsgDao.createTable(db, ifNotExists);
        CitysDao.createTable(db, ifNotExists);
        MapCityDao.createTable(db, ifNotExists);
        LineEndCityDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        StartCityDao.dropTable(db, ifExists);
        EndCityDao.dropTable(db, ifExists);
        QueryHistoryDao.dropTable(db, ifExists);
        ScheduleInfoDao.dropTable(db, ifExists);
        MsgDao.dropTable(db, ifExists);
        CitysDao.dropTable(db, ifExists);
        MapCityDao.dropTable(db, ifExists);
        LineEndCityDao.dropTable(db, ifExists);
    }

    /**
     * Abstract because onUpgrade is left to subclasses; onCreate runs only when SQLiteOpenHelper
     * opens a newly created database.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version "
                    + SCHEMA_VERSION);
            // The database is new at this point, so plain CREATE TABLE is used; an already
            // existing table would make this call throw.
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion
                    + " to " + newVersion + " by dropping all tables");
            // ifExists true lets the drop skip tables that were never created, and onCreate then
            // rebuilds all eight tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which newSession hands to each DaoSession; a DAO class
        // left out here has no configuration in any session.
        registerDaoClass(StartCityDao.class);
        registerDaoClass(EndCityDao.class);
        registerDaoClass(QueryHistoryDao.class);
        registerDaoClass(ScheduleInfoDao.class);
        registerDaoClass(MsgDao.class);
        registerDaoClass(CitysDao.class);
        registerDaoClass(MapCityDao.class);
        registerDaoClass(LineEndCityDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
