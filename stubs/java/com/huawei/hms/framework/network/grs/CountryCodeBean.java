/*
 * Stand-in for HMS GRS (not served by a public registry): the country GrsApi found.
 */
package com.huawei.hms.framework.network.grs;

public class CountryCodeBean {
    private final String countryCode;

    CountryCodeBean(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
