package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The latest app version. Clients below needUpdateVersionCode must update; a higher
 * cacheVersion tells the app to drop its cached city and schedule data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfo {
    private int versionCode;
    private String versionName;
    private int needUpdateVersionCode;
    private String alertTitle;
    private String alertMsg;
    private String updateUrl;
    private String cacheVersion;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getNeedUpdateVersionCode() {
        return needUpdateVersionCode;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getCacheVersion() {
        return cacheVersion;
    }
}
