/*
 * Carries one bus schedule record, filled from JSON through the no-argument constructor and
 * setters, with keys that match no property skipped. It can also be passed between Android
 * components as a Parcelable: writeToParcel flattens every field, then CREATOR rebuilds a copy
 * through the Parcel constructor, which reads the values back in exactly the order they were
 * written. Label and via-station entries travel the same way through their own CREATOR objects, so
 * they must be Parcelable as well. Only the expire flag has a default set here; every other field
 * starts at the Java default.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BusSchedule implements Parcelable {
	/**
	 * Android looks up this static field by the name CREATOR to rebuild BusSchedule objects from a
	 * Parcel, so it must stay public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<BusSchedule> CREATOR = new Parcelable.Creator<BusSchedule>() {
		@Override
		public BusSchedule createFromParcel(Parcel in) {
			// Delegates to the Parcel constructor, which consumes the values in the order
			// writeToParcel produced them.
			return new BusSchedule(in);
		}

		@Override
		public BusSchedule[] newArray(int size) {
			// Returns an array of the requested size with every slot null, used when Android
			// unparcels arrays of schedules.
			return new BusSchedule[size];
		}
	};
    private String arrivalPlace;
    private int count;
    private String createTime;
    private int customerId;
    private String customerType;
    private int distance;
    private String driver;
    private int driverId;
    private String endCity;
    private String endCityPinyin;
    private String endCitySimplePinyin;
    /**
     * Kept as a String, not a boolean, so it travels through the Parcel with writeString and
     * readString.
     */
    private String isBack;
    private int leaveSeat;
    private String lineSource;
    private String mobilePhone;
    private int orderCount;
    private String plateNumber;
    /**
     * The price is kept as text; any arithmetic on it needs parsing first.
     */
    private String price;
    private String province;
    private String remark;
    private String scheduleCode;
    private int scheduleId;
    private String scheduleType;
    private String startCity;
    private String startCityPinyin;
    private String startCitySimplePinyin;
    private String startDate;
    private String startTime;
    private int startPlaceId;
    private int status;
    private String vehicleType;
    /**
     * Declared as a List, but after a trip through a Parcel it comes back as the ArrayList built
     * by createTypedArrayList.
     */
    private List<LabelEntity> busLabelList;
    private ArrayList<StationEntity> viaStationList;
    /**
     * Defaults to false; under Jackson's getter and setter naming, isExpire() and setExpire()
     * expose it as the property expire.
     */
    private boolean isExpire = false;

    /**
     * Jackson creates an empty instance through this constructor and then calls the setter for
     * each JSON key it recognises.
     */
    public BusSchedule() {
	}
    /**
     * Each read must match the type and position of the corresponding write in writeToParcel;
     * reading an int where a String was written, or skipping one value, shifts every later field
     * and corrupts the copy.
     */
    protected BusSchedule(Parcel in) {
        this.arrivalPlace = in.readString();
        this.count = in.readInt();
        this.createTime = in.readString();
        this.customerId = in.readInt();
        this.customerType = in.readString();
        this.distance = in.readInt();
        this.driver = in.readString();
        this.driverId = in.readInt();
        this.endCity = in.readString();
        this.endCityPinyin = in.readString();
        this.endCitySimplePinyin = in.readString();
        this.isBack = in.readString();
        this.leaveSeat = in.readInt();
        this.lineSource = in.readString();
        this.mobilePhone = in.readString();
        this.orderCount = in.readInt();
        this.plateNumber = in.readString();
        this.price = in.readString();
        this.province = in.readString();
        this.remark = in.readString();
        this.scheduleCode = in.readString();
        this.scheduleId = in.readInt();
        this.scheduleType = in.readString();
        this.startCity = in.readString();
        this.startCityPinyin = in.readString();
        this.startCitySimplePinyin = in.readString();
        this.startDate = in.readString();
        // startPlaceId follows startDate here, even though startTime is declared between them,
        // because that is the order writeToParcel uses.
        this.startPlaceId = in.readInt();
        this.status = in.readInt();
        this.vehicleType = in.readString();
        this.startTime = in.readString();
        // Rebuilds the label list with LabelEntity.CREATOR; a list written as null comes back
        // null.
        this.busLabelList = in.createTypedArrayList(LabelEntity.CREATOR);
        // The flag travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        this.isExpire = in.readByte() != 0;
        // Read last because writeToParcel writes the via-station list last.
        this.viaStationList = in.createTypedArrayList(StationEntity.CREATOR);
    }


    public String getArrivalPlace() {
        return arrivalPlace;
    }

    public void setArrivalPlace(String arrivalPlace) {
        this.arrivalPlace = arrivalPlace;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public String getEndCity() {
        return endCity;
    }

    public void setEndCity(String endCity) {
        this.endCity = endCity;
    }

    public String getEndCityPinyin() {
        return endCityPinyin;
    }

    public void setEndCityPinyin(String endCityPinyin) {
        this.endCityPinyin = endCityPinyin;
    }

    public String getEndCitySimplePinyin() {
        return endCitySimplePinyin;
    }

    public void setEndCitySimplePinyin(String endCitySimplePinyin) {
        this.endCitySimplePinyin = endCitySimplePinyin;
    }

    public String getIsBack() {
        return isBack;
    }

    public void setIsBack(String isBack) {
        this.isBack = isBack;
    }

    public int getLeaveSeat() {
        return leaveSeat;
    }

    public void setLeaveSeat(int leaveSeat) {
        this.leaveSeat = leaveSeat;
    }

    public String getLineSource() {
        return lineSource;
    }

    public void setLineSource(String lineSource) {
        this.lineSource = lineSource;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getScheduleCode() {
        return scheduleCode;
    }

    public void setScheduleCode(String scheduleCode) {
        this.scheduleCode = scheduleCode;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getStartCity() {
        return startCity;
    }

    public void setStartCity(String startCity) {
        this.startCity = startCity;
    }

    public String getStartCityPinyin() {
        return startCityPinyin;
    }

    public void setStartCityPinyin(String startCityPinyin) {
        this.startCityPinyin = startCityPinyin;
    }

    public String getStartCitySimplePinyin() {
        return startCitySimplePinyin;
    }

    public void setStartCitySimplePinyin(String startCitySimplePinyin) {
        this.startCitySimplePinyin = startCitySimplePinyin;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getStartPlaceId() {
        return startPlaceId;
    }

    public void setStartPlaceId(int startPlaceId) {
        this.startPlaceId = startPlaceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this schedule.
     */
    public List<LabelEntity> getBusLabelList() {
        return busLabelList;
    }

	public void setBusLabelList(List<LabelEntity> busLabelList) {
		this.busLabelList = busLabelList;
	}

    /**
     * Typed as ArrayList, the concrete type createTypedArrayList returns when the schedule is
     * unparcelled.
     */
    public ArrayList<StationEntity> getViaStationList() {
		return viaStationList;
	}

	public void setViaStationList(ArrayList<StationEntity> viaStationList) {
		this.viaStationList = viaStationList;
	}

    /**
     * Returns 0 because nothing written to the Parcel is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isExpire() {
		return isExpire;
	}

	public void setExpire(boolean isExpire) {
		this.isExpire = isExpire;
	}

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.arrivalPlace);
        dest.writeInt(this.count);
        dest.writeString(this.createTime);
        dest.writeInt(this.customerId);
        dest.writeString(this.customerType);
        dest.writeInt(this.distance);
        dest.writeString(this.driver);
        dest.writeInt(this.driverId);
        dest.writeString(this.endCity);
        dest.writeString(this.endCityPinyin);
        dest.writeString(this.endCitySimplePinyin);
        dest.writeString(this.isBack);
        dest.writeInt(this.leaveSeat);
        dest.writeString(this.lineSource);
        dest.writeString(this.mobilePhone);
        dest.writeInt(this.orderCount);
        dest.writeString(this.plateNumber);
        dest.writeString(this.price);
        dest.writeString(this.province);
        dest.writeString(this.remark);
        dest.writeString(this.scheduleCode);
        dest.writeInt(this.scheduleId);
        dest.writeString(this.scheduleType);
        dest.writeString(this.startCity);
        dest.writeString(this.startCityPinyin);
        dest.writeString(this.startCitySimplePinyin);
        dest.writeString(this.startDate);
        dest.writeInt(this.startPlaceId);
        dest.writeInt(this.status);
        dest.writeString(this.vehicleType);
        // startTime is written here, after vehicleType, rather than next to startDate; the Parcel
        // constructor reads it at this same spot.
        dest.writeString(this.startTime);
        // writeTypedList writes the element count and then each LabelEntity's own fields, or -1
        // for a null list, which createTypedArrayList turns back into null.
        dest.writeTypedList(this.busLabelList);
        dest.writeByte(this.isExpire ? (byte) 1 : (byte) 0);
        // Written last, after the expire byte, matching the final read in the Parcel constructor.
        dest.writeTypedList(this.viaStationList);
    }
}
