/*
 * Holds the settings of an analytics client as mutable fields that are read and written through
 * plain getters and setters, with no validation and no required call order. Only a few members do
 * more than store a value: the host list is copied on the way in and out, the version getter falls
 * back from one field to another, and two level getters share one field.
 */
package com.huawei.hianalytics.config;

import android.content.Context;
import android.text.TextUtils;

public class AnalyticsConfig {
    private String signature;
    private String serverUrl;
    private String version;
    private String appId;
    private String serviceKey;
    private String regionCode;
    private String securityToken;
    private String countryCode;
    private String channelId;
    private String userId;
    private String packageName;
    private String preferredVersion;
    private String sdkVersion;
    private String cachePath;
    /**
     * Reporting starts switched on; only setEnabled(false) turns it off.
     */
    private boolean isEnabled = true;
    private boolean isDebugMode;
    /**
     * Defaults to 5 until setReportLevel changes it; getReportLevel and getMaxLevel both read this
     * one field.
     */
    private int maxLevel = 5;
    /**
     * Starts as an empty array rather than null, so getAllowedHosts can always clone it.
     */
    private String[] allowedHosts = new String[0];
    private Context context;

    public int getReportLevel() {
        return maxLevel;
    }

    public void setReportLevel(int logLevel) {
        maxLevel = logLevel;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    /**
     * A null argument is ignored and the previous hosts are kept. Otherwise the array is cloned,
     * so later changes the caller makes to its own array do not reach this config.
     */
    public void setAllowedHosts(String[] hosts) {
        if (hosts != null) {
            allowedHosts = hosts.clone();
        }
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The value is stored in regionCode and read back by getRegion.
     */
    public void setRegion(String region) {
        this.regionCode = region;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getRegion() {
        return regionCode;
    }

    public void setVersionName(String version) {
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPreferredVersion(String preferredVersion) {
        this.preferredVersion = preferredVersion;
    }

    public String getVersionName() {
        return version;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Returns preferredVersion unless it is null or empty, and version otherwise. For example,
     * preferred "" with version "2.1" gives "2.1", while preferred "3.0" gives "3.0" whatever
     * version holds.
     */
    public String getEffectiveVersion() {
        return TextUtils.isEmpty(this.preferredVersion) ? this.version : this.preferredVersion;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The value is stored in securityToken and returned by getToken.
     */
    public void setToken(String token) {
        this.securityToken = token;
    }

    public void setServiceKey(String serviceKey) {
        this.serviceKey = serviceKey;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    public String getUserId() {
        return userId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getToken() {
        return securityToken;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    /**
     * Returns a fresh copy, so callers can change the result without changing the stored list.
     */
    public String[] getAllowedHosts() {
        return allowedHosts.clone();
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Returns the Context exactly as passed to setContext, or null if it was never set.
     */
    public Context getContext() {
        return context;
    }

    public String getSignature() {
        return signature;
    }
}
