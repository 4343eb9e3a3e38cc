/*
 * Groups the eight table DAOs behind one database handle. The constructor copies each DAO's
 * configuration out of the supplied map and gives the copy an identity scope of the requested
 * type. It then builds the DAO on that copy and registers it under its entity class, so the
 * session's generic entity methods can find the right DAO. clear() empties those per-session
 * scopes, and the getters hand out the same DAO instances for the life of the session.
 */
package com.norsaro.dao;

import android.database.sqlite.SQLiteDatabase;

import com.norsaro.model.Citys;
import com.norsaro.model.EndCity;
import com.norsaro.model.LineEndCity;
import com.norsaro.model.MapCity;
import com.norsaro.model.Msg;
import com.norsaro.model.QueryHistory;
import com.norsaro.model.ScheduleInfo;
import com.norsaro.model.StartCity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's configuration; each copy owns the identity scope that
     * clear() empties.
     */
    private final DaoConfig startCityDaoConfig;
    private final DaoConfig endCityDaoConfig;
    private final DaoConfig queryHistoryDaoConfig;
    private final DaoConfig scheduleInfoDaoConfig;
    private final DaoConfig msgDaoConfig;
    private final DaoConfig citysDaoConfig;
    private final DaoConfig mapCityDaoConfig;
    private final DaoConfig lineEndCityDaoConfig;

    /**
     * One DAO per table, created once in the constructor and returned unchanged by the getters
     * below.
     */
    private final StartCityDao startCityDao;
    private final EndCityDao endCityDao;
    private final QueryHistoryDao queryHistoryDao;
    private final ScheduleInfoDao scheduleInfoDao;
    private final MsgDao msgDao;
    private final CitysDao citysDao;
    private final MapCityDao mapCityDao;
    private final LineEndCityDao lineEndCityDao;

    /**
     * The map must hold an entry for each of the eight DAO classes; a missing entry makes get
     * return null and the following clone call throw, so the constructor fails rather than
     * building a partial session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the map's configuration untouched, so two sessions built from the same
        // map get separate identity scopes instead of sharing cached entities.
        startCityDaoConfig = daoConfigMap.get(StartCityDao.class).clone();
        startCityDaoConfig.initIdentityScope(type);

        endCityDaoConfig = daoConfigMap.get(EndCityDao.class).clone();
        endCityDaoConfig.initIdentityScope(type);

        queryHistoryDaoConfig = daoConfigMap.get(QueryHistoryDao.class).clone();
        queryHistoryDaoConfig.initIdentityScope(type);

        scheduleInfoDaoConfig = daoConfigMap.get(ScheduleInfoDao.class).clone();
        scheduleInfoDaoConfig.initIdentityScope(type);

        msgDaoConfig = daoConfigMap.get(MsgDao.class).clone();
        msgDaoConfig.initIdentityScope(type);

        citysDaoConfig = daoConfigMap.get(CitysDao.class).clone();
        citysDaoConfig.initIdentityScope(type);

        mapCityDaoConfig = daoConfigMap.get(MapCityDao.class).clone();
        mapCityDaoConfig.initIdentityScope(type);

        lineEndCityDaoConfig = daoConfigMap.get(LineEndCityDao.class).clone();
        lineEndCityDaoConfig.initIdentityScope(type);

        // Each DAO is built on its cloned, scoped configuration and linked back to this session.
        startCityDao = new StartCityDao(startCityDaoConfig, this);
        endCityDao = new EndCityDao(endCityDaoConfig, this);
        queryHistoryDao = new QueryHistoryDao(queryHistoryDaoConfig, this);
        scheduleInfoDao = new ScheduleInfoDao(scheduleInfoDaoConfig, this);
        msgDao = new MsgDao(msgDaoConfig, this);
        citysDao = new CitysDao(citysDaoConfig, this);
        mapCityDao = new MapCityDao(mapCityDaoConfig, this);
        lineEndCityDao = new LineEndCityDao(lineEndCityDaoConfig, this);

        // Registration keys each DAO by entity class; the base class uses this to route calls made
        // with an entity object, such as insert(entity), to the matching DAO.
        registerDao(StartCity.class, startCityDao);
        registerDao(EndCity.class, endCityDao);
        registerDao(QueryHistory.class, queryHistoryDao);
        registerDao(ScheduleInfo.class, scheduleInfoDao);
        registerDao(Msg.class, msgDao);
        registerDao(Citys.class, citysDao);
        registerDao(MapCity.class, mapCityDao);
        registerDao(LineEndCity.class, lineEndCityDao);
    }
    
    /**
     * Drops the cached entities from all eight identity scopes, so the next load of a row builds a
     * fresh object from the database instead of returning the one held in memory.
     */
    public void clear() {
        startCityDaoConfig.getIdentityScope().clear();
        endCityDaoConfig.getIdentityScope().clear();
        queryHistoryDaoConfig.getIdentityScope().clear();
        scheduleInfoDaoConfig.getIdentityScope().clear();
        msgDaoConfig.getIdentityScope().clear();
        citysDaoConfig.getIdentityScope().clear();
        mapCityDaoConfig.getIdentityScope().clear();
        lineEndCityDaoConfig.getIdentityScope().clear();
    }

    public StartCityDao getStartCityDao() {
        return startCityDao;
    }

    public EndCityDao getEndCityDao() {
        return endCityDao;
    }

    public QueryHistoryDao getQueryHistoryDao() {
        return queryHistoryDao;
    }

    public ScheduleInfoDao getScheduleInfoDao() {
        return scheduleInfoDao;
    }

    public MsgDao getMsgDao() {
        return msgDao;
    }

    public CitysDao getCitysDao() {
        return citysDao;
    }

    public MapCityDao getMapCityDao() {
        return mapCityDao;
    }

    public LineEndCityDao getLineEndCityDao() {
        return lineEndCityDao;
    }

}
