// Stand-in for the Baidu location SDK's BDLocation: one location fix with its result type and
// the province, city and district names.
package com.baidu.location;

public class BDLocation {

    private final int locType;
    private final String province;
    private final String city;
    private final String district;

    public BDLocation(int locType, String province, String city, String district) {
        this.locType = locType;
        this.province = province;
        this.city = city;
        this.district = district;
    }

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
}
