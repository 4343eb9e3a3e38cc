/*
 * Holds one bus schedule record, filled by Jackson from JSON with unknown properties ignored, and
 * passed between Android components as a Parcelable. Most fields are stored and returned exactly
 * as given. getFullPrice and getDistance strip units and format through StringUtils.formatMoney on
 * each read, and setDistance and setLeaveSeats trim on write, so only values that arrive through
 * those setters are trimmed. The Parcel constructor and writeToParcel must keep the same field
 * order. Both move the raw field values rather than the getter results, so a round trip keeps a
 * string such as "¥45" unchanged.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norsaro.util.StringUtils;

/**
 * 线路
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScheduleInfo implements Parcelable {
	private String startTime;// 出发时间
	private String saleStates;// 在售状态
	/**
	 * Starts as "0" only when the no-arg constructor is used. The full constructor, the Parcel
	 * constructor and setFullPrice overwrite it with whatever they receive, null included, and
	 * getFullPrice then returns null.
	 */
	private String fullPrice = "0";// 全票价
	private String startDate;// 出发日期
	private String scheduleStatus;// 班次状态
	private String reachStationName;// 目的地车站
	private String vehicleUnit;// 车辆编号
	private String scheduleCode;// 班次代码
	private String startCityCode;// 出发城市编码
	private String scheduleId;// 班次id
	private String totalSeats;// 总座位数
	private String vehicleTypeName;// 车辆类型
	private String fuelSurcharge;// 燃油费
	/**
	 * The field keeps the raw text, so it may still hold "175公里"; the unit is removed only by
	 * getDistance when it is read.
	 */
	private String distance;// 路程：单位为公里(例如：175公里)，暂无时按0处理
	private String endTime;// 到达时间
	private String endStationName;// 目的地站场
	private String interfaceId;// 接口id
	private String viaStation;// 途经站
	private String endDate;// 结束日期
	private String fromStationName;// 出发站场
	private String routeName;// 路线名称
	/**
	 * Kept as text. setLeaveSeats trims it, but the constructors and the parcel store it
	 * untrimmed.
	 */
	private String leaveSeats;// 剩余座位
	private String endCityName;// 目的地城市名称
	private String startStationCode;// 出发车站编码
	private String startStationName;// 出发车站名
	private String endCityCode;// 目的地城市编码
	private String startCityName;// 出发城市名/地区
	/**
	 * Defaults to "0" like fullPrice, but getHalfPrice returns it untouched, so a "¥" or an
	 * unformatted amount reaches the caller as stored.
	 */
	private String halfPrice = "0";// 半票价
	private String endStationCode;// 目的车站编码
	/**
	 * 是否支持儿童票
	 */
	private int isSupportChildTicket;
	/**
	 * This and the next field are plain int flags with no range check in this class. They stay 0
	 * when the JSON omits them and travel as ints in the parcel.
	 */
	private int isSupportHalfTicket;
	private int isSupportRefundTikcet;
	/**
	 * 班次类型
	 */
	private int scheduleType;

	/**
	 * Not a constructor parameter, so it stays false unless setExpire runs or a parcel carries a
	 * nonzero byte. Jackson binds it through isExpire and setExpire under the bean property name
	 * "expire".
	 */
	private boolean isExpire = false;// 是否过期

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getSaleStates() {
		return saleStates;
	}

	public void setSaleStates(String saleStates) {
		this.saleStates = saleStates;
	}

	/**
	 * Removes every "¥" before formatting, so "¥45" reaches StringUtils.formatMoney as "45". A null
	 * price returns null and is not formatted.
	 */
	public String getFullPrice() {
		// replaceAll takes a regex, but "¥" has no special meaning in one, so every literal "¥" is
		// removed. The result is formatted anew on every call and is never written back to the
		// field.
		if (fullPrice != null)
			return StringUtils.formatMoney(fullPrice.replaceAll("¥", ""));
		else
			return null;
	}

	public void setFullPrice(String fullPrice) {
		this.fullPrice = fullPrice;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getScheduleStatus() {
		return scheduleStatus;
	}

	public void setScheduleStatus(String scheduleStatus) {
		this.scheduleStatus = scheduleStatus;
	}

	public String getReachStationName() {
		return reachStationName;
	}

	public void setReachStationName(String reachStationName) {
		this.reachStationName = reachStationName;
	}

	public String getVehicleUnit() {
		return vehicleUnit;
	}

	public void setVehicleUnit(String vehicleUnit) {
		this.vehicleUnit = vehicleUnit;
	}

	public String getScheduleCode() {
		return scheduleCode;
	}

	public void setScheduleCode(String scheduleCode) {
		this.scheduleCode = scheduleCode;
	}

	public String getStartCityCode() {
		return startCityCode;
	}

	public void setStartCityCode(String startCityCode) {
		this.startCityCode = startCityCode;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getTotalSeats() {
		return totalSeats;
	}

	public void setTotalSeats(String totalSeats) {
		this.totalSeats = totalSeats;
	}

	public String getVehicleTypeName() {
		return vehicleTypeName;
	}

	public void setVehicleTypeName(String vehicleTypeName) {
		this.vehicleTypeName = vehicleTypeName;
	}

	public String getFuelSurcharge() {
		return fuelSurcharge;
	}

	public void setFuelSurcharge(String fuelSurcharge) {
		this.fuelSurcharge = fuelSurcharge;
	}

	/**
	 * Removes the "公里" unit and turns "暂无" or a pair of curly quotes into "0" before formatting,
	 * so "175公里" reaches StringUtils.formatMoney as "175". A null distance returns null.
	 */
	public String getDistance() {
		// None of the three patterns contains regex metacharacters, so replaceAll matches each one
		// literally. The cleaned string is formatted on each call while the field keeps the raw
		// text.
		if (distance != null)
			return StringUtils.formatMoney(distance.replaceAll("公里", "")
					.replaceAll("暂无", "0").replaceAll("“”", "0"));
		else
			return null;
	}

	public void setDistance(String distance) {
		// StringUtils.isEmpty guards the trim, so a null passes through and is stored as null. For
		// example, " 175公里 " is stored as "175公里". The constructors and the parcel skip this step.
		if (!StringUtils.isEmpty(distance))
			distance = distance.trim();
		this.distance = distance;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEndStationName() {
		return endStationName;
	}

	public void setEndStationName(String endStationName) {
		this.endStationName = endStationName;
	}

	public String getInterfaceId() {
		return interfaceId;
	}

	public void setInterfaceId(String interfaceId) {
		this.interfaceId = interfaceId;
	}

	public String getViaStation() {
		return viaStation;
	}

	public void setViaStation(String viaStation) {
		this.viaStation = viaStation;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getFromStationName() {
		return fromStationName;
	}

	public void setFromStationName(String fromStationName) {
		this.fromStationName = fromStationName;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getLeaveSeats() {
		return leaveSeats;
	}

	public void setLeaveSeats(String leaveSeats) {
		// Uses the same guard as setDistance: null stays null, and " 12 " is stored as "12".
		// Values from the constructors or a parcel are not trimmed.
		if (!StringUtils.isEmpty(leaveSeats))
			leaveSeats = leaveSeats.trim();
		this.leaveSeats = leaveSeats;
	}

	public String getEndCityName() {
		return endCityName;
	}

	public void setEndCityName(String endCityName) {
		this.endCityName = endCityName;
	}

	public String getStartStationCode() {
		return startStationCode;
	}

	public void setStartStationCode(String startStationCode) {
		this.startStationCode = startStationCode;
	}

	public String getStartStationName() {
		return startStationName;
	}

	public void setStartStationName(String startStationName) {
		this.startStationName = startStationName;
	}

	public String getEndCityCode() {
		return endCityCode;
	}

	public void setEndCityCode(String endCityCode) {
		this.endCityCode = endCityCode;
	}

	public String getStartCityName() {
		return startCityName;
	}

	public void setStartCityName(String startCityName) {
		this.startCityName = startCityName;
	}

	/**
	 * Returns the stored text unchanged, with no "¥" removal or formatMoney call, unlike
	 * getFullPrice.
	 */
	public String getHalfPrice() {
		return halfPrice;
	}

	public void setHalfPrice(String halfPrice) {
		this.halfPrice = halfPrice;
	}

	public String getEndStationCode() {
		return endStationCode;
	}

	public void setEndStationCode(String endStationCode) {
		this.endStationCode = endStationCode;
	}

	public int getIsSupportChildTicket() {
		return isSupportChildTicket;
	}

	public void setIsSupportChildTicket(int isSupportChildTicket) {
		this.isSupportChildTicket = isSupportChildTicket;
	}

	public int getIsSupportHalfTicket() {
		return isSupportHalfTicket;
	}

	public void setIsSupportHalfTicket(int isSupportHalfTicket) {
		this.isSupportHalfTicket = isSupportHalfTicket;
	}

	public int getIsSupportRefundTikcet() {
		return isSupportRefundTikcet;
	}

	public void setIsSupportRefundTikcet(int isSupportRefundTikcet) {
		this.isSupportRefundTikcet = isSupportRefundTikcet;
	}

	public int getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(int scheduleType) {
		this.scheduleType = scheduleType;
	}

	public boolean isExpire() {
		return isExpire;
	}

	public void setExpire(boolean isExpire) {
		this.isExpire = isExpire;
	}

	/**
	 * Used by Jackson and by callers that fill the object field by field. It leaves fullPrice and
	 * halfPrice at "0" and isExpire at false.
	 */
	public ScheduleInfo() {
		super();
	}

	/**
	 * Stores every argument as given and bypasses the trimming in setDistance and setLeaveSeats.
	 * isExpire has no parameter and stays false, and a null fullPrice or halfPrice replaces the
	 * "0" default.
	 */
	public ScheduleInfo(String startTime, String saleStates, String fullPrice,
			String startDate, String scheduleStatus, String reachStationName,
			String vehicleUnit, String scheduleCode, String startCityCode,
			String scheduleId, String totalSeats, String vehicleTypeName,
			String fuelSurcharge, String distance, String endTime,
			String endStationName, String interfaceId, String viaStation,
			String endDate, String fromStationName, String routeName,
			String leaveSeats, String endCityName, String startStationCode,
			String startStationName, String endCityCode, String startCityName,
			String halfPrice, String endStationCode, int isSupportChildTicket,
			int isSupportHalfTicket, int isSupportRefundTikcet, int scheduleType) {
		super();
		this.startTime = startTime;
		this.saleStates = saleStates;
		this.fullPrice = fullPrice;
		this.startDate = startDate;
		this.scheduleStatus = scheduleStatus;
		this.reachStationName = reachStationName;
		this.vehicleUnit = vehicleUnit;
		this.scheduleCode = scheduleCode;
		this.startCityCode = startCityCode;
		this.scheduleId = scheduleId;
		this.totalSeats = totalSeats;
		this.vehicleTypeName = vehicleTypeName;
		this.fuelSurcharge = fuelSurcharge;
		this.distance = distance;
		this.endTime = endTime;
		this.endStationName = endStationName;
		this.interfaceId = interfaceId;
		this.viaStation = viaStation;
		this.endDate = endDate;
		this.fromStationName = fromStationName;
		this.routeName = routeName;
		this.leaveSeats = leaveSeats;
		this.endCityName = endCityName;
		this.startStationCode = startStationCode;
		this.startStationName = startStationName;
		this.endCityCode = endCityCode;
		this.startCityName = startCityName;
		this.halfPrice = halfPrice;
		this.endStationCode = endStationCode;
		this.isSupportChildTicket = isSupportChildTicket;
		this.isSupportHalfTicket = isSupportHalfTicket;
		this.isSupportRefundTikcet = isSupportRefundTikcet;
		this.scheduleType = scheduleType;
	}

	/**
	 * Rebuilds an instance from the bytes that writeToParcel produced: 29 strings, then 4 ints,
	 * then one byte, read in exactly the write order. Moving, adding or removing a field on one
	 * side but not the other shifts every later value into the wrong field.
	 */
	protected ScheduleInfo(Parcel in) {
		startTime = in.readString();
		saleStates = in.readString();
		fullPrice = in.readString();
		startDate = in.readString();
		scheduleStatus = in.readString();
		reachStationName = in.readString();
		vehicleUnit = in.readString();
		scheduleCode = in.readString();
		startCityCode = in.readString();
		scheduleId = in.readString();
		totalSeats = in.readString();
		vehicleTypeName = in.readString();
		fuelSurcharge = in.readString();
		distance = in.readString();
		endTime = in.readString();
		endStationName = in.readString();
		interfaceId = in.readString();
		viaStation = in.readString();
		endDate = in.readString();
		fromStationName = in.readString();
		routeName = in.readString();
		leaveSeats = in.readString();
		endCityName = in.readString();
		startStationCode = in.readString();
		startStationName = in.readString();
		endCityCode = in.readString();
		startCityName = in.readString();
		halfPrice = in.readString();
		endStationCode = in.readString();
		isSupportChildTicket = in.readInt();
		isSupportHalfTicket = in.readInt();
		isSupportRefundTikcet = in.readInt();
		scheduleType = in.readInt();
		// Any nonzero byte means true, which matches the 1 or 0 that writeToParcel writes.
		isExpire = in.readByte() != 0;
	}

	/**
	 * Android looks up this public static field to rebuild ScheduleInfo objects from a Parcel.
	 * createFromParcel delegates to the Parcel constructor, and newArray allocates typed arrays.
	 */
	public static final Creator<ScheduleInfo> CREATOR = new Creator<ScheduleInfo>() {
		@Override
		public ScheduleInfo createFromParcel(Parcel in) {
			return new ScheduleInfo(in);
		}

		@Override
		public ScheduleInfo[] newArray(int size) {
			return new ScheduleInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because every field is a String, int or boolean, so there are no file
		// descriptors to flag.
		return 0;
	}

	/**
	 * Writes the raw fields, not the getters, so fullPrice and distance go out unformatted and are
	 * formatted again when read after unparcelling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(startTime);
		dest.writeString(saleStates);
		dest.writeString(fullPrice);
		dest.writeString(startDate);
		dest.writeString(scheduleStatus);
		dest.writeString(reachStationName);
		dest.writeString(vehicleUnit);
		dest.writeString(scheduleCode);
		dest.writeString(startCityCode);
		dest.writeString(scheduleId);
		dest.writeString(totalSeats);
		dest.writeString(vehicleTypeName);
		dest.writeString(fuelSurcharge);
		dest.writeString(distance);
		dest.writeString(endTime);
		dest.writeString(endStationName);
		dest.writeString(interfaceId);
		dest.writeString(viaStation);
		dest.writeString(endDate);
		dest.writeString(fromStationName);
		dest.writeString(routeName);
		dest.writeString(leaveSeats);
		dest.writeString(endCityName);
		dest.writeString(startStationCode);
		dest.writeString(startStationName);
		dest.writeString(endCityCode);
		dest.writeString(startCityName);
		dest.writeString(halfPrice);
		dest.writeString(endStationCode);
		dest.writeInt(isSupportChildTicket);
		dest.writeInt(isSupportHalfTicket);
		dest.writeInt(isSupportRefundTikcet);
		dest.writeInt(scheduleType);
		// The boolean goes out as a single byte, 1 for true and 0 for false. It must stay last to
		// match the reading order.
		dest.writeByte((byte) (isExpire ? 1 : 0));
	}

}
