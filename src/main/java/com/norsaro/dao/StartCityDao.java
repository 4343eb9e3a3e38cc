/*
 * Maps StartCity objects to rows of the START_CITY table for greenDAO's AbstractDao, which calls
 * these methods to create, read and write the table. Properties fixes each field's ordinal and
 * column name. The CREATE TABLE statement, the bind positions in bindValues and the cursor offsets
 * in both read methods all follow that same order, so a column that is added or moved must be
 * changed in all of them together. START_CITY_ID, at ordinal 8, is the key, and after an insert
 * its value is taken from SQLite's row id.
 */
package com.norsaro.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.norsaro.model.StartCity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "START_CITY".
 */
public class StartCityDao extends AbstractDao<StartCity, Long> {

	/**
	 * Holds the same name as the literal written into the SQL of createTable and dropTable, so the
	 * two must stay equal.
	 */
	public static final String TABLENAME = "START_CITY";

	/**
	 * Properties of entity StartCity.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each Property gives its ordinal, field type, field name, primary-key flag and column
		 * name. The ordinal is the zero-based column position that the cursor reads rely on, and
		 * StartCityId is the only property flagged as the key.
		 */
		public final static Property IsHot = new Property(0, Integer.class, "isHot", false, "IS_HOT");
		public final static Property Orderby = new Property(1, Integer.class, "orderby", false, "ORDERBY");
		public final static Property Simplepy = new Property(2, String.class, "simplepy", false, "SIMPLEPY");
		public final static Property ServiceFee = new Property(3, String.class, "serviceFee", false, "SERVICE_FEE");
		public final static Property ProvinceName = new Property(4, String.class, "provinceName", false, "PROVINCE_NAME");
		public final static Property TicketNum = new Property(5, Integer.class, "ticketNum", false, "TICKET_NUM");
		public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
		public final static Property Pinyin = new Property(7, String.class, "pinyin", false, "PINYIN");
		/**
		 * Declared Long so that an entity not yet stored can carry a null key until an insert
		 * assigns its row id.
		 */
		public final static Property StartCityId = new Property(8, Long.class, "startCityId", true, "START_CITY_ID");
		public final static Property InsuranceCompany = new Property(9, String.class, "insuranceCompany", false, "INSURANCE_COMPANY");
		public final static Property InterfaceId = new Property(10, Integer.class, "interfaceId", false, "INTERFACE_ID");
		public final static Property TypeNo = new Property(11, Integer.class, "typeNo", false, "TYPE_NO");
		public final static Property StartCityCode = new Property(12, String.class, "startCityCode", false, "START_CITY_CODE");
		public final static Property LimitOrderTime = new Property(13, Integer.class, "limitOrderTime", false, "LIMIT_ORDER_TIME");
		public final static Property Name = new Property(14, String.class, "name", false, "NAME");
		public final static Property BaoXianFee = new Property(15, Integer.class, "baoXianFee", false, "BAO_XIAN_FEE");
		public final static Property AliasName = new Property(16, String.class, "aliasName", false, "ALIAS_NAME");
		public final static Property IsOpen = new Property(17, Integer.class, "isOpen", false, "IS_OPEN");
		public final static Property ContractStatus = new Property(18, Integer.class, "contractStatus", false, "CONTRACT_STATUS");
		public final static Property Status = new Property(19, Integer.class, "status", false, "STATUS");
		public final static Property NetworkStatus = new Property(20, Integer.class, "networkStatus", false, "NETWORK_STATUS");
		public final static Property PreDate = new Property(21, Integer.class, "preDate", false, "PRE_DATE");
		public final static Property Shoupin = new Property(22, String.class, "shoupin", false, "SHOUPIN");
	}


	/**
	 * Takes only the configuration; the overload below also hands the DaoSession to AbstractDao.
	 */
	public StartCityDao(DaoConfig config) {
		super(config);
	}

	public StartCityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/**
	 * Creates the underlying database table.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists, the prefix turns both the table creation and the index creation into
		// no-ops when they already exist, so this can run against an existing database.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Column order here matches the Property ordinals. START_CITY_ID is declared INTEGER
		// PRIMARY KEY, which in SQLite makes it an alias for the row id.
		db.execSQL("CREATE TABLE " + constraint + "'START_CITY' (" +
				"'IS_HOT' INTEGER," + // 0: isHot
				"'ORDERBY' INTEGER," + // 1: orderby
				"'SIMPLEPY' TEXT," + // 2: simplepy
				"'SERVICE_FEE' TEXT," + // 3: serviceFee
				"'PROVINCE_NAME' TEXT," + // 4: provinceName
				"'TICKET_NUM' INTEGER," + // 5: ticketNum
				"'REMARK' TEXT," + // 6: remark
				"'PINYIN' TEXT," + // 7: pinyin
				"'START_CITY_ID' INTEGER PRIMARY KEY ," + // 8: startCityId
				"'INSURANCE_COMPANY' TEXT," + // 9: insuranceCompany
				"'INTERFACE_ID' INTEGER," + // 10: interfaceId
				"'TYPE_NO' INTEGER," + // 11: typeNo
				"'START_CITY_CODE' TEXT," + // 12: startCityCode
				"'LIMIT_ORDER_TIME' INTEGER," + // 13: limitOrderTime
				"'NAME' TEXT," + // 14: name
				"'BAO_XIAN_FEE' INTEGER," + // 15: baoXianFee
				"'ALIAS_NAME' TEXT," + // 16: aliasName
				"'IS_OPEN' INTEGER," + // 17: isOpen
				"'CONTRACT_STATUS' INTEGER," + // 18: contractStatus
				"'STATUS' INTEGER," + // 19: status
				"'NETWORK_STATUS' INTEGER," + // 20: networkStatus
				"'PRE_DATE' INTEGER," + // 21: preDate
				"'SHOUPIN' TEXT);"); // 22: shoupin
		// Add Indexes
		db.execSQL("CREATE INDEX " + constraint + "IDX_START_CITY_START_CITY_ID" +
				" ON START_CITY (START_CITY_ID);");
	}

	/**
	 * Drops the underlying database table.
	 */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists set, dropping a table that is absent does not fail.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'START_CITY'";
		db.execSQL(sql);
	}

	/**
	 * Fills an insert or update statement from the entity, one column at a time.
	 */
	@Override
	protected void bindValues(SQLiteStatement stmt, StartCity entity) {
		// The statement is reused across entities, so its bindings are cleared first. A null field
		// is then simply skipped and binds as SQL NULL, instead of keeping the value the previous
		// entity left there.
		stmt.clearBindings();

		// Bind positions are one-based, so each field uses its Property ordinal plus one; for
		// example, isHot at ordinal 0 binds to position 1.
		Integer isHot = entity.getIsHot();
		if (isHot != null) {
			stmt.bindLong(1, isHot);
		}

		Integer orderby = entity.getOrderby();
		if (orderby != null) {
			stmt.bindLong(2, orderby);
		}

		String simplepy = entity.getSimplepy();
		if (simplepy != null) {
			stmt.bindString(3, simplepy);
		}

		String serviceFee = entity.getServiceFee();
		if (serviceFee != null) {
			stmt.bindString(4, serviceFee);
		}

		String provinceName = entity.getProvinceName();
		if (provinceName != null) {
			stmt.bindString(5, provinceName);
		}

		Integer ticketNum = entity.getTicketNum();
		if (ticketNum != null) {
			stmt.bindLong(6, ticketNum);
		}

		String remark = entity.getRemark();
		if (remark != null) {
			stmt.bindString(7, remark);
		}

		String pinyin = entity.getPinyin();
		if (pinyin != null) {
			stmt.bindString(8, pinyin);
		}

		// When the id is null, position 9 stays NULL, and on insert SQLite then assigns a new row
		// id to the primary key column.
		Long startCityId = entity.getStartCityId();
		if (startCityId != null) {
			stmt.bindLong(9, startCityId);
		}

		String insuranceCompany = entity.getInsuranceCompany();
		if (insuranceCompany != null) {
			stmt.bindString(10, insuranceCompany);
		}

		Integer interfaceId = entity.getInterfaceId();
		if (interfaceId != null) {
			stmt.bindLong(11, interfaceId);
		}

		Integer typeNo = entity.getTypeNo();
		if (typeNo != null) {
			stmt.bindLong(12, typeNo);
		}

		String startCityCode = entity.getStartCityCode();
		if (startCityCode != null) {
			stmt.bindString(13, startCityCode);
		}

		Integer limitOrderTime = entity.getLimitOrderTime();
		if (limitOrderTime != null) {
			stmt.bindLong(14, limitOrderTime);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(15, name);
		}

		Integer baoXianFee = entity.getBaoXianFee();
		if (baoXianFee != null) {
			stmt.bindLong(16, baoXianFee);
		}

		String aliasName = entity.getAliasName();
		if (aliasName != null) {
			stmt.bindString(17, aliasName);
		}

		Integer isOpen = entity.getIsOpen();
		if (isOpen != null) {
			stmt.bindLong(18, isOpen);
		}

		Integer contractStatus = entity.getContractStatus();
		if (contractStatus != null) {
			stmt.bindLong(19, contractStatus);
		}

		Integer status = entity.getStatus();
		if (status != null) {
			stmt.bindLong(20, status);
		}

		Integer networkStatus = entity.getNetworkStatus();
		if (networkStatus != null) {
			stmt.bindLong(21, networkStatus);
		}

		Integer preDate = entity.getPreDate();
		if (preDate != null) {
			stmt.bindLong(22, preDate);
		}

		// Position 23 is the last column, shoupin at ordinal 22.
		String shoupin = entity.getShoupin();
		if (shoupin != null) {
			stmt.bindString(23, shoupin);
		}
	}

	/**
	 * offset marks where this table's first column sits in the cursor row, so with an offset of 0
	 * the key is read from column 8.
	 */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
	}

	/**
	 * Builds a new entity through the all-fields constructor, whose parameter order must equal the
	 * column order. Each column is checked with isNull first, so a SQL NULL becomes a Java null
	 * rather than the 0 that getInt and getLong return for NULL.
	 */
	@Override
	public StartCity readEntity(Cursor cursor, int offset) {
		StartCity entity = new StartCity( //
				cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // isHot
				cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // orderby
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // simplepy
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // serviceFee
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // provinceName
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // ticketNum
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remark
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pinyin
				cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // startCityId
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // insuranceCompany
				cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // interfaceId
				cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // typeNo
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // startCityCode
				cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // limitOrderTime
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // name
				cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // baoXianFee
				cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // aliasName
				cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // isOpen
				cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // contractStatus
				cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // status
				cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // networkStatus
				cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // preDate
				cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // shoupin
		);
		return entity;
	}

	/**
	 * Refills an existing entity in place from the same offsets. It overwrites every field,
	 * setting a field to null where its column is NULL.
	 */
	@Override
	public void readEntity(Cursor cursor, StartCity entity, int offset) {
		// Integer columns go through getInt and are boxed; only the key, at offset 8, uses getLong
		// to match its Long field.
		entity.setIsHot(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
		entity.setOrderby(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
		entity.setSimplepy(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setServiceFee(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setProvinceName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setTicketNum(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
		entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setPinyin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setStartCityId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
		entity.setInsuranceCompany(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setInterfaceId(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
		entity.setTypeNo(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
		entity.setStartCityCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setLimitOrderTime(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
		entity.setName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setBaoXianFee(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
		entity.setAliasName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setIsOpen(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
		entity.setContractStatus(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
		entity.setStatus(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
		entity.setNetworkStatus(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
		entity.setPreDate(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
		entity.setShoupin(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
	}

	/**
	 * Receives SQLite's row id after an insert. Because START_CITY_ID aliases the row id, storing
	 * it back gives the entity the key its row actually got.
	 */
	@Override
	protected Long updateKeyAfterInsert(StartCity entity, long rowId) {
		entity.setStartCityId(rowId);
		return rowId;
	}

	/**
	 * Returns null both for a null entity and for an entity whose key has not been set yet.
	 */
	@Override
	public Long getKey(StartCity entity) {
		if (entity != null) {
			return entity.getStartCityId();
		} else {
			return null;
		}
	}

	/**
	 * Returning true lets AbstractDao run updates for this entity type.
	 */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
