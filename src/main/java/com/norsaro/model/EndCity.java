/*
 * Holds one destination city record with its ids, display names, pinyin forms, province data, sort
 * value and codes, and moves it between Android components as a Parcel. Jackson can bind it from
 * JSON through the no-argument constructor and setters, skipping any property the class does not
 * declare. Writing and reading a Parcel depend on one fixed field order shared by writeToParcel
 * and the private Parcel constructor, so those two must always change together.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EndCity implements Parcelable{

    /**
     * Android looks up this static CREATOR field by name to rebuild instances; createFromParcel
     * delegates to the private Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<EndCity> CREATOR = new Creator<EndCity>() {
        public EndCity createFromParcel(Parcel source) {
            return new EndCity(source);
        }

        public EndCity[] newArray(int size) {
            return new EndCity[size];
        }
    };

    /**
     * Boxed so it can stay null; writeToParcel sends it through writeValue, which keeps a null
     * through a round trip.
     */
    private Long endCityId;
    /**
     * pinyin
     */
    private String pinyin;
    /**
     * city simple py
     */
    private String citySimplepy;
    /**
     * cityname
     */
    private String cityName;
    /**
     * province fullpinyin
     */
    private String provinceFullPinyin;
    /**
     * province name
     */
    private String provinceName;
    /**
     * city full pinyin
     */
    private String cityFullPinyin;

    /**
     * city simple pinyin
     */
    private String simplepy;

    /**
     * city名称
     */
    private String name;
    /**
     * order by
     */
    private Integer orderby;

    private String endCityCode;

    private String provinceSimplepy;

    private String shoupin;

    private Long startCityId;

    /**
     * Left empty so Jackson and callers can create an instance and fill it through setters; every
     * field then starts null.
     */
    public EndCity() {

    }

    /**
     * The parameter order differs from the field order: startCityId comes second, right after
     * endCityId, so positional calls must follow this signature rather than the field list.
     */
    public EndCity(
            Long endCityId,
            Long startCityId,
            String pinyin,
            String citySimplepy,
            String cityName,
            String provinceFullPinyin,
            String provinceName,
            String cityFullPinyin,
            String simplepy,
            String name,
            Integer orderby,
            String endCityCode,
            String provinceSimplepy,
            String shoupin) {

        this.endCityId = endCityId;
        this.startCityId = startCityId;
        this.pinyin = pinyin;
        this.citySimplepy = citySimplepy;
        this.cityName = cityName;
        this.provinceFullPinyin = provinceFullPinyin;
        this.provinceName = provinceName;
        this.cityFullPinyin = cityFullPinyin;
        this.simplepy = simplepy;
        this.name = name;
        this.orderby = orderby;
        this.endCityCode = endCityCode;
        this.provinceSimplepy = provinceSimplepy;
        this.shoupin = shoupin;

    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getCitySimplepy() {
        return citySimplepy;
    }

    public void setCitySimplepy(String citySimplepy) {
        this.citySimplepy = citySimplepy;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvinceFullPinyin() {
        return provinceFullPinyin;
    }

    public void setProvinceFullPinyin(String provinceFullPinyin) {
        this.provinceFullPinyin = provinceFullPinyin;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }


    public Long getEndCityId() {
        return endCityId;
    }

    public void setEndCityId(Long endCityId) {
        this.endCityId = endCityId;
    }

    public String getCityFullPinyin() {
        return cityFullPinyin;
    }

    public void setCityFullPinyin(String cityFullPinyin) {
        this.cityFullPinyin = cityFullPinyin;
    }

    /**
     * Trims on read, so the stored value keeps any surrounding spaces while callers get them
     * stripped, e.g. " ab " returns "ab"; a null simplepy makes this getter throw
     * NullPointerException.
     */
    public String getSimplepy() {
        return simplepy.trim();
    }

    public void setSimplepy(String simplepy) {
        this.simplepy = simplepy;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrderby() {
        return orderby;
    }

    public void setOrderby(Integer orderby) {
        this.orderby = orderby;
    }

    public String getEndCityCode() {
        return endCityCode;
    }

    public void setEndCityCode(String endCityCode) {
        this.endCityCode = endCityCode;
    }

    public String getProvinceSimplepy() {
        return provinceSimplepy;
    }

    public void setProvinceSimplepy(String provinceSimplepy) {
        this.provinceSimplepy = provinceSimplepy;
    }

    public String getShoupin() {
        return shoupin;
    }

    public void setShoupin(String shoupin) {
        this.shoupin = shoupin;
    }

    public Long getStartCityId() {
        return startCityId;
    }

    public void setStartCityId(Long startCityId) {
        this.startCityId = startCityId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor needing special marshalling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel format: strings go through writeString, and the boxed Long
        // and Integer fields through writeValue, which records a type tag so null survives.
        // endCityId sits sixth, between provinceName and cityFullPinyin, and startCityId comes
        // last.
        dest.writeString(this.pinyin);
        dest.writeString(this.citySimplepy);
        dest.writeString(this.cityName);
        dest.writeString(this.provinceFullPinyin);
        dest.writeString(this.provinceName);
        dest.writeValue(this.endCityId);
        dest.writeString(this.cityFullPinyin);
        dest.writeString(this.simplepy);
        dest.writeString(this.name);
        dest.writeValue(this.orderby);
        dest.writeString(this.endCityCode);
        dest.writeString(this.provinceSimplepy);
        dest.writeString(this.shoupin);
        dest.writeValue(this.startCityId);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; swapping or inserting a step
     * shifts every later value. readValue returns Object, hence the casts, and the boxed class's
     * loader lets it rebuild the Long or Integer.
     */
    private EndCity(Parcel in) {
        this.pinyin = in.readString();
        this.citySimplepy = in.readString();
        this.cityName = in.readString();
        this.provinceFullPinyin = in.readString();
        this.provinceName = in.readString();
        this.endCityId = (Long) in.readValue(Long.class.getClassLoader());
        this.cityFullPinyin = in.readString();
        this.simplepy = in.readString();
        this.name = in.readString();
        this.orderby = (Integer) in.readValue(Integer.class.getClassLoader());
        this.endCityCode = in.readString();
        this.provinceSimplepy = in.readString();
        this.shoupin = in.readString();
        this.startCityId = (Long) in.readValue(Long.class.getClassLoader());
    }

}
