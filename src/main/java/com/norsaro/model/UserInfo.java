/*
 * Describes the logged-in user as read from JSON. Most fields are read-only, but real name,
 * certificate number, address, photo and the charter flag have setters, so the app can change them
 * on the loaded object. JSON keys the class does not declare are skipped.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The logged-in user, as the server returns it and as cached under "USERINFO". type 0 is an
 * account registered in the app; rentState marks a pending charter order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {
    private String userId;
    private String userName;
    private String nickName;
    private String realName;
    private String mobilePhone;
    private String certificateNo;
    private String address;
    private String photo;
    private String registerTime;
    /**
     * Has no setter, so it keeps the value it was read with.
     */
    private String accToken;
    /**
     * Reads as 0 when the key is absent, which is the same value that marks an in-app account.
     */
    private int type;
    /**
     * Reads as false when the key is absent.
     */
    private boolean rentState;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * Each setter below only changes this instance; an earlier stored copy is left unchanged until
     * this object is written again.
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getCertificateNo() {
        return certificateNo;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public String getAccToken() {
        return accToken;
    }

    public int getType() {
        return type;
    }

    public boolean isRentState() {
        return rentState;
    }

    /**
     * Lets the pending-charter flag change here without building a new UserInfo from the server.
     */
    public void setRentState(boolean rentState) {
        this.rentState = rentState;
    }
}
