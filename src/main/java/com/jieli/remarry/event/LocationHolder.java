package com.jieli.remarry.event;

/**
 * 地理位置事件持有者
 */
public class LocationHolder {
    private com.baidu.location.b_2 location;

    /**
     * The reference is stored as given, and the getter returns it unchanged, including null.
     */
    public LocationHolder(com.baidu.location.b_2 location) {
        this.location = location;
    }

    public com.baidu.location.b_2 getLocation() {
        return location;
    }
}
