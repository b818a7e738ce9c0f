/*
 * Stand-in for the location SDK's location result (a device and a server that can't be had),
 * written for this project: the fix LocationClient reports.
 */
package com.baidu.location;

public class BDLocation {

    /**
     * A fix found through the network.
     */
    public static final int TypeNetWorkLocation = 161;
    /**
     * No fix could be found.
     */
    public static final int TypeServerError = 167;

    int locType = TypeServerError;
    String province;
    String city;
    String district;
    double latitude;
    double longitude;

    public int getLocType() {
        return locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
