/*
 * Holds one city entry with its province, start city name and several pinyin fields for both, plus
 * a numeric id and a schedule type. Values arrive either from JSON, where unknown keys are skipped
 * and the string setters trim surrounding whitespace, or through the constructors, which store
 * strings as given. As a Parcelable it is written field by field by writeToParcel and rebuilt in
 * the same order by the private Parcel constructor that CREATOR calls.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norsaro.util.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Citys implements Parcelable {
    /**
     * Android finds this public static field by the name CREATOR to rebuild Citys objects; it is
     * the only way in to the private Parcel constructor.
     */
    public static final Parcelable.Creator<Citys> CREATOR = new Parcelable.Creator<Citys>() {
        @Override
        public Citys createFromParcel(Parcel in) {
            return new Citys(in);
        }

        @Override
        public Citys[] newArray(int size) {
            return new Citys[size];
        }
    };
    private Long id;
    private String province;
    private String startCityName;
    private String provinceFullPinYin;
    private String provinceShouPin;
    private String provinceSimplePinYin;
    private String startCityFullPinYin;
    private String startCitySimplePinYin;
    private String startCityShouPin;
    private Integer scheduleType;

    public Citys() {
    }

    /**
     * Sets only the id; every other field stays null.
     */
    public Citys(Long id) {
        this.id = id;
    }

    /**
     * Assigns every argument straight to its field, so unlike the setters it does not trim the
     * strings.
     */
    public Citys(Long id, String province, String startCityName, String provinceFullPinYin,
                 String provinceShouPin, String provinceSimplePinYin, String startCityFullPinYin,
                 String startCitySimplePinYin, String startCityShouPin, Integer scheduleType) {
        this.id = id;
        this.province = province;
        this.startCityName = startCityName;
        this.provinceFullPinYin = provinceFullPinYin;
        this.provinceShouPin = provinceShouPin;
        this.provinceSimplePinYin = provinceSimplePinYin;
        this.startCityFullPinYin = startCityFullPinYin;
        this.startCitySimplePinYin = startCitySimplePinYin;
        this.startCityShouPin = startCityShouPin;
        this.scheduleType = scheduleType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    /**
     * A non-empty value is trimmed with String.trim, so " abc " is stored as "abc".
     */
    public void setProvince(String value) {
        // Like the other setters, empty values (null included) are stored unchanged.
        this.province = StringUtils.isEmpty(value) ? value : value.trim();
    }

    public String getStartCityName() {
        return startCityName;
    }

    public void setStartCityName(String value) {
        this.startCityName = StringUtils.isEmpty(value) ? value : value.trim();
    }

    public String getProvinceFullPinYin() {
        return provinceFullPinYin;
    }

    public void setProvinceFullPinYin(String value) {
        this.provinceFullPinYin = StringUtils.isEmpty(value) ? value : value.trim();
    }

    public String getProvinceShouPin() {
        return provinceShouPin;
    }

    public void setProvinceShouPin(String value) {
        this.provinceShouPin = StringUtils.isEmpty(value) ? value : value.trim();
    }

    public String getProvinceSimplePinYin() {
        return provinceSimplePinYin;
    }

    public void setProvinceSimplePinYin(String value) {
        this.provinceSimplePinYin = StringUtils.isEmpty(value) ? value : value.trim();
    }

    public String getStartCityFullPinYin() {
        return startCityFullPinYin;
    }

    public void setStartCityFullPinYin(String value) {
        this.startCityFullPinYin = StringUtils.isEmpty(value) ? value : value.trim();
    }

    public String getStartCitySimplePinYin() {
        return startCitySimplePinYin;
    }

    public void setStartCitySimplePinYin(String value) {
        this.startCitySimplePinYin = StringUtils.isEmpty(value) ? value : value.trim();
    }

    public String getStartCityShouPin() {
        return startCityShouPin;
    }

    public void setStartCityShouPin(String value) {
        this.startCityShouPin = StringUtils.isEmpty(value) ? value : value.trim();
    }

    public Integer getScheduleType() {
        return scheduleType;
    }

    /**
     * Stored as given, with no trimming or check, and may be null.
     */
    public void setScheduleType(Integer scheduleType) {
        this.scheduleType = scheduleType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null id survives the round trip, which a
        // plain writeLong could not do.
        dest.writeValue(this.id);
        dest.writeString(this.province);
        dest.writeString(this.startCityName);
        dest.writeString(this.provinceFullPinYin);
        dest.writeString(this.provinceShouPin);
        dest.writeString(this.provinceSimplePinYin);
        dest.writeString(this.startCityFullPinYin);
        dest.writeString(this.startCitySimplePinYin);
        dest.writeString(this.startCityShouPin);
        // Written with writeValue for the same reason as the id: scheduleType may be null.
        dest.writeValue(this.scheduleType);
    }

    /**
     * Reads back exactly the ten values writeToParcel wrote, in the same order; readValue returns
     * the boxed Long or Integer, or null, and the casts keep null as it is.
     */
    private Citys(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.province = in.readString();
        this.startCityName = in.readString();
        this.provinceFullPinYin = in.readString();
        this.provinceShouPin = in.readString();
        this.provinceSimplePinYin = in.readString();
        this.startCityFullPinYin = in.readString();
        this.startCitySimplePinYin = in.readString();
        this.startCityShouPin = in.readString();
        this.scheduleType = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
