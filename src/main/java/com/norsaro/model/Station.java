/*
 * Holds one station record as a mutable bean that Jackson fills from JSON through the no-argument
 * constructor and the setters. Android can also pass it between components as a Parcelable.
 * writeToParcel flattens the image list and then every scalar field in a fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order. Both
 * sides must stay in lockstep: adding, removing or reordering a field on one side without the
 * other shifts every later value. Fields that the JSON omits stay at Java defaults, which is 0 for
 * numbers and null for strings and the list.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Unknown JSON properties are skipped instead of making Jackson throw, so the server can send
 * fields this class does not declare.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Station implements Parcelable {

	/**
	 * Returns 0 because nothing written to the parcel is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public long getIsNewOpen() {
		return isNewOpen;
	}
	/** 是否新开车，1表示是 */
	public void setIsNewOpen(long isNewOpen) {
		this.isNewOpen = isNewOpen;
	}
	public List<StationImage> getStationImageList() {
		return stationImageList;
	}
	public void setStationImageList(List<StationImage> stationImageList) {
		this.stationImageList = stationImageList;
	}
	public String getCityJianPin() {
		return cityJianPin;
	}
	public void setCityJianPin(String cityJianPin) {
		this.cityJianPin = cityJianPin;
	}
	/**站点地址 */
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**站点公交路线 */
	public String getPublicBusRoute() {
		return publicBusRoute;
	}
	public void setPublicBusRoute(String publicBusRoute) {
		this.publicBusRoute = publicBusRoute;
	}
	/**站点所在省 */
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	/**预留站点预售天数 */
	public String getPreDate() {
		return preDate;
	}
	public void setPreDate(String preDate) {
		this.preDate = preDate;
	}
	/**ID */
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	/**站点总评论量 */
	public long getTotalEvaluationCount() {
		return totalEvaluationCount;
	}
	public void setTotalEvaluationCount(long totalEvaluationCount) {
		this.totalEvaluationCount = totalEvaluationCount;
	}
	/**uid */
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**联合查询站点id */
	public long getStationId() {
		return stationId;
	}
	public void setStationId(long stationId) {
		this.stationId = stationId;
	}
	/**站点查询量 */
	public long getQueryCount() {
		return queryCount;
	}
	public void setQueryCount(long queryCount) {
		this.queryCount = queryCount;
	}
	/**站点类型 */
	public long getTypeNo() {
		return typeNo;
	}
	public void setTypeNo(long typeNo) {
		this.typeNo = typeNo;
	}
	/**站点联系电话 */
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	/**站点顺序，越小越靠前 */
	public long getOrderBy() {
		return orderBy;
	}
	public void setOrderBy(long orderBy) {
		this.orderBy = orderBy;
	}
	/**隶属城市 */
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	/**站点可起售时间（分钟），如15 */
	public long getStartSaleMin() {
		return startSaleMin;
	}
	public void setStartSaleMin(long startSaleMin) {
		this.startSaleMin = startSaleMin;
	}
	/**隶属城市代码 */
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	/**站点简称 */
	public String getByname() {
		return byname;
	}
	public void setByname(String byname) {
		this.byname = byname;
	}
	/**创建时间 */
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**停售接口id */
	public long getInterfaceId() {
		return interfaceId;
	}
	public void setInterfaceId(long interfaceId) {
		this.interfaceId = interfaceId;
	}
	/**修改时间 */
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	/**可能是起售开始时间 */
	public String getStartCloseTime() {
		return startCloseTime;
	}
	public void setStartCloseTime(String startCloseTime) {
		this.startCloseTime = startCloseTime;
	}
	/**今日可购买标志 */
	public String getExtend2() {
		return extend2;
	}
	public void setExtend2(String extend2) {
		this.extend2 = extend2;
	}
	/**地区代码? */
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	/**站点存在是否取消标识.1 站点有效；0 站点无效 */
	public long getIsCloseFlag() {
		return isCloseFlag;
	}
	public void setIsCloseFlag(long isCloseFlag) {
		this.isCloseFlag = isCloseFlag;
	}
	/**可能是站点等级 */
	public String getExtend1() {
		return extend1;
	}
	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}
	/**站点总评分 */
	public long getTotalEvaluationStarNum() {
		return totalEvaluationStarNum;
	}
	public void setTotalEvaluationStarNum(long totalEvaluationStarNum) {
		this.totalEvaluationStarNum = totalEvaluationStarNum;
	}
	/**隶属城市拼音（外地乘车增加项） */
	public String getCityPinYin() {
		return cityPinYin;
	}
	public void setCityPinYin(String cityPinYin) {
		this.cityPinYin = cityPinYin;
	}
	/**是否存在站点图片 */
	public long getHasImage() {
		return hasImage;
	}
	public void setHasImage(long hasImage) {
		this.hasImage = hasImage;
	}
	/**站点经度 */
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**可能是起售结束时间 */
	public String getEndCloseTime() {
		return endCloseTime;
	}
	public void setEndCloseTime(String endCloseTime) {
		this.endCloseTime = endCloseTime;
	}
	/**站点介绍 */
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**站点代码 */
	public String getBelongStationCode() {
		return belongStationCode;
	}
	public void setBelongStationCode(String belongStationCode) {
		this.belongStationCode = belongStationCode;
	}
	/**站点名 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * Writes isNewOpen, then the images, then the remaining fields in exactly the order the
	 * private Parcel constructor reads them. Strings may be null, since Parcel.writeString accepts
	 * null and readString returns it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// isNewOpen leads the parcel, ahead of the images, so it is also the first value the
		// constructor reads.
		dest.writeLong(isNewOpen);
		// a missing image list is written as an empty array
		Parcelable[] stationImagePa = new Parcelable[stationImageList == null ? 0 : stationImageList.size()];
		// Copies each element into the array by index. With three images the array has length 3,
		// and the reader rebuilds the same three in the same order.
		for (int i = 0; i < stationImagePa.length; i++) {
			stationImagePa[i] = stationImageList.get(i);
		}
		// writeParcelableArray records the length and each element's class name, so the reader
		// needs a class loader that can find StationImage.
		dest.writeParcelableArray(stationImagePa, flags);
		dest.writeString(cityJianPin);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeString(publicBusRoute);
		dest.writeString(provinceName);
		dest.writeString(preDate);
		// A parcel carries no field names or markers, so reading a long where a string was
		// written, or the reverse, misaligns every value after it.
		dest.writeLong(id);
		dest.writeLong(totalEvaluationCount);
		dest.writeString(uid);
		dest.writeLong(stationId);
		dest.writeLong(queryCount);
		dest.writeLong(typeNo);
		dest.writeString(tel);
		dest.writeLong(orderBy);
		dest.writeString(cityName);
		dest.writeLong(startSaleMin);
		dest.writeString(cityCode);
		dest.writeString(byname);
		dest.writeString(createTime);
		dest.writeLong(interfaceId);
		dest.writeString(updateTime);
		dest.writeString(startCloseTime);
		dest.writeString(extend2);
		dest.writeString(areaCode);
		dest.writeLong(isCloseFlag);
		dest.writeString(extend1);
		dest.writeLong(totalEvaluationStarNum);
		dest.writeString(cityPinYin);
		dest.writeLong(hasImage);
		dest.writeDouble(longitude);
		dest.writeString(endCloseTime);
		dest.writeString(description);
		dest.writeString(belongStationCode);
		// name is the last value written, so any new field added after it must also be read after
		// name in the constructor.
		dest.writeString(name);
	}
	/**
	 * Android looks up this public static field by the name CREATOR to rebuild single Station
	 * objects and arrays of them from a parcel.
	 */
	public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>(){

		@Override
		public Station createFromParcel(Parcel source) {
			return new Station(source);
		}
		@Override
		public Station[] newArray(int size) {
			return new Station[size];
		}
	};
	/**
	 * Gives Jackson and other callers an empty instance to fill through setters. The image list
	 * stays null until it is set.
	 */
	public Station(){

	}
	/**
	 * Returns an array of the given size whose slots are all null, the same result as
	 * CREATOR.newArray.
	 */
	public Station[] newArray(int size) {
		return new Station[size];
	}
	/**
	 * Being private, this constructor is reached only through CREATOR. Each read mirrors one write
	 * in writeToParcel, in the same position.
	 */
	private Station(Parcel source){
		isNewOpen = source.readLong();
		// The StationImage class loader lets the parcel instantiate each stored element from the
		// class name written with it.
		Parcelable[] stationImagPas = source.readParcelableArray(StationImage.class.getClassLoader());
		// Always builds a new list, so a station written with a null list comes back with an empty
		// list rather than null.
		stationImageList =  new ArrayList<>();
		for (int i = 0; i < stationImagPas.length; i++) {
			// The cast holds because the writer stores only elements taken from the list of
			// StationImage.
			stationImageList.add((StationImage) stationImagPas[i]);
		}
		cityJianPin = source.readString();
		address = source.readString();
		latitude = source.readDouble();
		publicBusRoute = source.readString();
		provinceName = source.readString();
		preDate = source.readString();
		id = source.readLong();
		totalEvaluationCount = source.readLong();
		uid = source.readString();
		stationId = source.readLong();
		queryCount = source.readLong();
		typeNo = source.readLong();
		tel = source.readString();
		orderBy = source.readLong();
		cityName = source.readString();
		startSaleMin = source.readLong();
		cityCode = source.readString();
		byname = source.readString();
		createTime = source.readString();
		interfaceId = source.readLong();
		updateTime = source.readString();
		startCloseTime = source.readString();
		extend2 = source.readString();
		areaCode = source.readString();
		isCloseFlag = source.readLong();
		extend1 = source.readString();
		totalEvaluationStarNum = source.readLong();
		cityPinYin = source.readString();
		hasImage = source.readLong();
		longitude = source.readDouble();
		endCloseTime = source.readString();
		description = source.readString();
		belongStationCode = source.readString();
		name = source.readString();
	}
	/** 是否新开车，1表示是 */
	private long isNewOpen;
	/**
	 * Null until Jackson or a setter assigns it. It is never null on an instance read back from a
	 * parcel.
	 */
	private List<StationImage> stationImageList;
	private String cityJianPin;
	/**站点地址 */
	private String address;
	private double latitude;
	/**站点公交路线 */
	private String publicBusRoute;
	/**站点所在省 */
	private String provinceName;
	/**预留站点预售天数 */
	private String preDate;
	/**ID */
	private long id;
	/**站点总评论量 */
	private long totalEvaluationCount;
	/**uid */
	private String uid;
	/**联合查询站点id */
	private long stationId;
	/**站点查询量 */
	private long queryCount;
	/**站点类型 */
	private long typeNo;
	/**站点联系电话 */
	private String tel;
	/**站点顺序，越小越靠前 */
	private long orderBy;
	/**隶属城市 */
	private String cityName;
	/**站点可起售时间（分钟），如15 */
	private long startSaleMin;
	/**隶属城市代码 */
	private String cityCode;
	/**站点简称 */
	private String byname;
	/**创建时间 */
	private String createTime;
	/**停售接口id */
	private long interfaceId;
	/**修改时间 */
	private String updateTime;
	/**可能是起售开始时间 */
	private String startCloseTime;
	/**今日可购买标志 */
	private String extend2;
	/**地区代码? */
	private String areaCode;
	/**站点存在是否取消标识.1 站点有效；0 站点无效 */
	private long isCloseFlag;
	/**可能是站点等级 */
	private String extend1;
	/**站点总评分 */
	private long totalEvaluationStarNum;
	/**隶属城市拼音（外地乘车增加项） */
	private String cityPinYin;
	/**是否存在站点图片 */
	private long hasImage;
	/**站点经度 */
	private double longitude;
	/**可能是起售结束时间 */
	private String endCloseTime;
	/**站点介绍 */
	private String description;
	/**站点代码 */
	private String belongStationCode;
	/**站点名 */
	private String name;

}
