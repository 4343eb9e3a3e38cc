/*
 * Holds one departure city record, read from JSON by Jackson with unknown properties ignored, and
 * passed between Android components as a Parcelable. The number fields are boxed Integer or Long,
 * so any of them may be null. writeToParcel sends them with writeValue, which tags each value with
 * its type so a null comes back as null, and it sends the text fields with writeString. The
 * private Parcel constructor reads the 23 fields in that same order, which follows the long
 * constructor's parameter list rather than the declaration order. Only getServiceFee changes a
 * value on the way out.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norsaro.util.StringUtils;

/**
 * 出发城市
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartCity implements Parcelable {

	private String aliasName;
	/**
	 * Boxed, so it stays null when the JSON omits it instead of defaulting to 0. The same holds
	 * for every Integer field here.
	 */
	private Integer baoXianFee;
	/**
	 * 合同状态
	 */
	private Integer contractStatus;
	private String insuranceCompany;
	/**
	 * 查询票的接口ID
	 */
	private Integer interfaceId;
	/**
	 * 是否热门城市
	 */
	private Integer isHot;
	/**
	 * 是否开启网上订票与改签
	 */
	private Integer isOpen;
	/**
	 * 限制售票时间
	 */
	private Integer limitOrderTime;
	/**
	 * 出发城市名称
	 */
	private String name;
	/**
	 * 网络状态
	 */
	private Integer networkStatus;
	/**
	 * 排序
	 */
	private Integer orderby;
	/**
	 * 拼音
	 */
	private String pinyin;
	/**
	 * 天数倒推
	 */
	private Integer preDate;
	private String remark;
	/**
	 * 代码
	 */
	private String startCityCode;
	/**
	 * The only Long field; like the Integer fields, it is null until assigned.
	 */
	private Long startCityId;
	private String shoupin;
	/**
	 * 服务费
	 */
	private String serviceFee;
	/**
	 * 简拼
	 */
	private String simplepy;
	private Integer status;

	private Integer ticketNum;
	private Integer typeNo;
	private String provinceName;
	
	/**
	 * Used by Jackson; every field starts as null.
	 */
	public StartCity() {
	}

	/**
	 * Sets only the id and leaves the other 22 fields null, so getters such as getName return null
	 * until their setters run.
	 */
	public StartCity(Long startCityId) {
		this.startCityId = startCityId;
	}

	/**
	 * Stores all 23 arguments as given, nulls included, in the order that writeToParcel later
	 * uses. serviceFee is kept raw and is formatted only by its getter.
	 */
	public StartCity(Integer isHot, Integer orderby, String simplepy,
			String serviceFee, String provinceName, Integer ticketNum,
			String remark, String pinyin, Long startCityId,
			String insuranceCompany, Integer interfaceId, Integer typeNo,
			String startCityCode, Integer limitOrderTime, String name,
			Integer baoXianFee, String aliasName, Integer isOpen,
			Integer contractStatus, Integer status, Integer networkStatus,
			Integer preDate, String shoupin) {
		super();
		this.isHot = isHot;
		this.orderby = orderby;
		this.simplepy = simplepy;
		this.serviceFee = serviceFee;
		this.provinceName = provinceName;
		this.ticketNum = ticketNum;
		this.remark = remark;
		this.pinyin = pinyin;
		this.startCityId = startCityId;
		this.insuranceCompany = insuranceCompany;
		this.interfaceId = interfaceId;
		this.typeNo = typeNo;
		this.startCityCode = startCityCode;
		this.limitOrderTime = limitOrderTime;
		this.name = name;
		this.baoXianFee = baoXianFee;
		this.aliasName = aliasName;
		this.isOpen = isOpen;
		this.contractStatus = contractStatus;
		this.status = status;
		this.networkStatus = networkStatus;
		this.preDate = preDate;
		this.shoupin = shoupin;
	}

	public Integer getIsHot() {
		return isHot;
	}

	public void setIsHot(Integer isHot) {
		this.isHot = isHot;
	}

	public Integer getOrderby() {
		return orderby;
	}

	public void setOrderby(Integer orderby) {
		this.orderby = orderby;
	}

	public String getSimplepy() {
		return simplepy;
	}

	public void setSimplepy(String simplepy) {
		this.simplepy = simplepy;
	}

	/**
	 * Unlike the other getters, this passes the stored fee through StringUtils.formatMoney on every
	 * call. The setter and the parcel keep the raw string.
	 */
	public String getServiceFee() {
		return StringUtils.formatMoney(serviceFee);
	}

	public void setServiceFee(String serviceFee) {
		this.serviceFee = serviceFee;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public Integer getTicketNum() {
		return ticketNum;
	}

	public void setTicketNum(Integer ticketNum) {
		this.ticketNum = ticketNum;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public Long getStartCityId() {
		return startCityId;
	}

	public void setStartCityId(Long startCityId) {
		this.startCityId = startCityId;
	}

	public String getInsuranceCompany() {
		return insuranceCompany;
	}

	public void setInsuranceCompany(String insuranceCompany) {
		this.insuranceCompany = insuranceCompany;
	}

	public Integer getInterfaceId() {
		return interfaceId;
	}

	public void setInterfaceId(Integer interfaceId) {
		this.interfaceId = interfaceId;
	}

	public Integer getTypeNo() {
		return typeNo;
	}

	public void setTypeNo(Integer typeNo) {
		this.typeNo = typeNo;
	}

	public String getStartCityCode() {
		return startCityCode;
	}

	public void setStartCityCode(String startCityCode) {
		this.startCityCode = startCityCode;
	}

	public Integer getLimitOrderTime() {
		return limitOrderTime;
	}

	public void setLimitOrderTime(Integer limitOrderTime) {
		this.limitOrderTime = limitOrderTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getBaoXianFee() {
		return baoXianFee;
	}

	public void setBaoXianFee(Integer baoXianFee) {
		this.baoXianFee = baoXianFee;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public Integer getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(Integer isOpen) {
		this.isOpen = isOpen;
	}

	public Integer getContractStatus() {
		return contractStatus;
	}

	public void setContractStatus(Integer contractStatus) {
		this.contractStatus = contractStatus;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getNetworkStatus() {
		return networkStatus;
	}

	public void setNetworkStatus(Integer networkStatus) {
		this.networkStatus = networkStatus;
	}

	public Integer getPreDate() {
		return preDate;
	}

	public void setPreDate(Integer preDate) {
		this.preDate = preDate;
	}

	public String getShoupin() {
		return shoupin;
	}

	public void setShoupin(String shoupin) {
		this.shoupin = shoupin;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the fields are only strings and boxed numbers, none of them file
		// descriptors.
		return 0;
	}

	/**
	 * Strings go through writeString and boxed numbers through writeValue. This sequence of 23
	 * calls is the wire format, so it must match the Parcel constructor below one for one.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.isHot);
		dest.writeValue(this.orderby);
		dest.writeString(this.simplepy);
		// The raw fee is parcelled, not the getter's formatted result, so formatting happens again
		// each time getServiceFee is called after unparcelling.
		dest.writeString(this.serviceFee);
		dest.writeString(this.provinceName);
		dest.writeValue(this.ticketNum);
		dest.writeString(this.remark);
		dest.writeString(this.pinyin);
		dest.writeValue(this.startCityId);
		dest.writeString(this.insuranceCompany);
		dest.writeValue(this.interfaceId);
		dest.writeValue(this.typeNo);
		dest.writeString(this.startCityCode);
		dest.writeValue(this.limitOrderTime);
		dest.writeString(this.name);
		dest.writeValue(this.baoXianFee);
		dest.writeString(this.aliasName);
		dest.writeValue(this.isOpen);
		dest.writeValue(this.contractStatus);
		dest.writeValue(this.status);
		dest.writeValue(this.networkStatus);
		dest.writeValue(this.preDate);
		dest.writeString(this.shoupin);
	}

	/**
	 * Private, so only CREATOR builds instances from a Parcel. Each readValue gets a class loader,
	 * and its result is cast to the type written at that position. If the order drifted, a Long
	 * slot read as an Integer would throw ClassCastException.
	 */
	private StartCity(Parcel in) {
		this.isHot = (Integer) in.readValue(Integer.class.getClassLoader());
		this.orderby = (Integer) in.readValue(Integer.class.getClassLoader());
		this.simplepy = in.readString();
		this.serviceFee = in.readString();
		this.provinceName = in.readString();
		this.ticketNum = (Integer) in.readValue(Integer.class.getClassLoader());
		this.remark = in.readString();
		this.pinyin = in.readString();
		// startCityId was written as a Long, so this is the one slot that is cast to Long.
		this.startCityId = (Long) in.readValue(Long.class.getClassLoader());
		this.insuranceCompany = in.readString();
		this.interfaceId = (Integer) in.readValue(Integer.class.getClassLoader());
		this.typeNo = (Integer) in.readValue(Integer.class.getClassLoader());
		this.startCityCode = in.readString();
		this.limitOrderTime =(Integer) in.readValue(Integer.class.getClassLoader());
		this.name = in.readString();
		this.baoXianFee = (Integer) in.readValue(Integer.class.getClassLoader());
		this.aliasName = in.readString();
		this.isOpen = (Integer) in.readValue(Integer.class.getClassLoader());
		this.contractStatus = (Integer) in.readValue(Integer.class.getClassLoader());
		this.status = (Integer) in.readValue(Integer.class.getClassLoader());
		this.networkStatus = (Integer) in.readValue(Integer.class.getClassLoader());
		this.preDate = (Integer) in.readValue(Integer.class.getClassLoader());
		// This is the last value read. Any new field must be written after shoupin in
		// writeToParcel and read here after it, or every value that follows shifts.
		this.shoupin = in.readString();
	}

	/**
	 * createFromParcel delegates to the private Parcel constructor, and newArray allocates typed
	 * arrays; Android finds this public static field to unparcel StartCity.
	 */
	public static final Creator<StartCity> CREATOR = new Creator<StartCity>() {
		public StartCity createFromParcel(Parcel source) {
			return new StartCity(source);
		}

		public StartCity[] newArray(int size) {
			return new StartCity[size];
		}
	};
}
