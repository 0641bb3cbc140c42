// Stand-in for the AMap SDK class: a fix reported by AMapLocationClient. It is an Android
// Location; city, province and address come from the Location's extras ("city", "province",
// "address") when present, else are empty. A non-zero error code means there was no fix.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private final String city;
    private final String province;
    private final String address;

    AMapLocation(Location fix) {
        super(fix);
        Bundle extras = fix.getExtras();
        city = extra(extras, "city");
        province = extra(extras, "province");
        address = extra(extras, "address");
        errorCode = 0;
        errorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        city = "";
        province = "";
        address = "";
    }

    private static String extra(Bundle extras, String key) {
        String value = extras == null ? null : extras.getString(key);
        return value == null ? "" : value;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getAddress() {
        return address;
    }
}
