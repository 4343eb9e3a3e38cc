package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The signed arguments of a WeChat pay request, as the server prepares them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WXproductArgs {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * "package" is a Java keyword, so the JSON key is mapped onto this field.
     */
    @JsonProperty("package")
    private String packageValue;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackage() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
