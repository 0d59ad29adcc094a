/*
 * Stand-in for HMS GRS (not served by a public registry): the app name and serving country that
 * GrsApi is initialised with.
 */
package com.huawei.hms.framework.network.grs;

public class GrsBaseInfo {
    private String appName;
    private String serCountry;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }
}
