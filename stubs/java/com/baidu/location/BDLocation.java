// Stand-in for Baidu location SDK: one location (coordinates in the client's coordinate type, address, city code) or, by its type, why there is none.
package com.baidu.location;

public class BDLocation {
    /** Located by GPS. */
    public static final int TypeGpsLocation = 61;
    /** No location: the device gives nothing to locate by (e.g. no location permission). */
    public static final int TypeCriteriaException = 62;
    /** Located by the network. */
    public static final int TypeNetWorkLocation = 161;

    int locType;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String coorType = "";
    String addrStr;
    String city;
    String cityCode;
    String district;
    String street;
    String streetNumber;
    long time;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCoorType() {
        return coorType;
    }

    /** The address when the option asked for one, else null. */
    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public long getTime() {
        return time;
    }
}
