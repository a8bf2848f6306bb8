/*
 * Event wrapping a location result from the Baidu location SDK, stored exactly as passed with no
 * null check.
 */
package com.jieli.remarry.event;

/**
 * 地理位置事件持有者
 */
public class LocationHolder {
    private com.baidu.location.BDLocation location;

    public LocationHolder(com.baidu.location.BDLocation location) {
        this.location = location;
    }

    public com.baidu.location.BDLocation getLocation() {
        return location;
    }
}
