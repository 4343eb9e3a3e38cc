/*
 * Represents a traveller with name, id, certificate type and number, phone and owning user, plus
 * selection state, and is moved between Android components as a Parcel and bound from JSON by
 * Jackson. toString(boolean, int) turns one passenger into a comma-separated record ending in a
 * semicolon, with only the name URL-encoded in UTF-8.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Passenger implements Parcelable {

    public static final Creator<Passenger> CREATOR = new Creator<Passenger>() {
        @Override
        public Passenger createFromParcel(Parcel in) {
            return new Passenger(in);
        }

        @Override
        public Passenger[] newArray(int size) {
            return new Passenger[size];
        }
    };

    /**
     * 旅客姓名
     */
    private String passengerName;
    /**
     * 旅客编号
     */
    private String passengerId;
    /**
     * 旅客证件类型
     */
    private long certificateType;
    /**
     * 旅客所关联的用户信息
     */
    private long userId;

    /**
     * 旅客证件号
     */
    private String certificateNo;

    /**
     * 旅客手机号码
     */
    private String mobilePhone;

    private long defaultOne;

    /**
     * Defaults to 1 for instances built with the no-argument constructor; toString uses it as the
     * count field when flag is false and birthday is positive.
     */
    private int instancenum = 1;

    /**
     * checked starts false and userType 0 unless set or restored from a Parcel.
     */
    private boolean checked = false;

    private int userType = 0;

    public Passenger() {
    }

    /**
     * Reads in the same order writeToParcel writes, with checked coming back from a single byte
     * where any nonzero value means true.
     */
    protected Passenger(Parcel in) {
        passengerName = in.readString();
        passengerId = in.readString();
        certificateType = in.readLong();
        userId = in.readLong();
        certificateNo = in.readString();
        mobilePhone = in.readString();
        defaultOne = in.readLong();
        instancenum = in.readInt();
        checked = in.readByte() != 0;
        userType = in.readInt();
    }


    public String getPassengerName() {
        return passengerName;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
    }

    public long getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(long certificateType) {
        this.certificateType = certificateType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public long getDefaultOne() {
        return defaultOne;
    }

    public void setDefaultOne(long defaultOne) {
        this.defaultOne = defaultOne;
    }

    public int getInstancenum() {
        return instancenum;
    }

    public void setInstancenum(int instancenum) {
        this.instancenum = instancenum;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * The count field is chosen by case: flag true always gives 1; otherwise a positive birthday
     * gives instancenum, and zero or a negative birthday gives 0. Example: name "A B", phone
     * "123", certificate "X9", instancenum 2, flag false, birthday 5 yields "A+B,123,X9,01,2,5;".
     * Phone and certificate are not encoded, and a null name makes URLEncoder throw
     * NullPointerException, which is not caught.
     */
    public String toString(boolean flag, int birthday) {
        try {
            if (flag) {
                return URLEncoder.encode(this.passengerName, "utf-8") + "," + this.mobilePhone + "," + this.certificateNo + "," +
                        "01," + 1 + "," + birthday + ";";
            } else {
                if (birthday > 0) {
                    return URLEncoder.encode(this.passengerName, "utf-8") + "," + this.mobilePhone + "," + this.certificateNo + "," +
                            "01," + this.instancenum + "," + birthday + ";";
                } else {
                    return URLEncoder.encode(this.passengerName, "utf-8") + "," + this.mobilePhone + "," + this.certificateNo + "," +
                            "01," + 0 + "," + birthday + ";";
                }

            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected;
            // if reached, the method falls through and returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the parcel format that the Parcel constructor reads back; checked is
        // stored as byte 1 or 0.
        dest.writeString(passengerName);
        dest.writeString(passengerId);
        dest.writeLong(certificateType);
        dest.writeLong(userId);
        dest.writeString(certificateNo);
        dest.writeString(mobilePhone);
        dest.writeLong(defaultOne);
        dest.writeInt(instancenum);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(userType);
    }
}
