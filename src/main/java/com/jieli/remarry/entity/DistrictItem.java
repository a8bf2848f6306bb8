/*
 * Wheel-picker entry for a district, the level below a city, labelled by name.
 */
package com.jieli.remarry.entity;

import com.jieli.remarry.widget.wheelview.WheelItem;

public class DistrictItem implements WheelItem {
    public int code;
    public String name;

    @Override
    public String getName() {
        return name;
    }
}
