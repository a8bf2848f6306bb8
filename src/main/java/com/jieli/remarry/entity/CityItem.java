/*
 * Wheel-picker entry for a city; getName supplies the label and districts holds the next level.
 */
package com.jieli.remarry.entity;

import com.jieli.remarry.widget.wheelview.WheelItem;

import java.util.List;

public class CityItem implements WheelItem {
    public List<DistrictItem> districts;
    public int code;
    public String name;

    @Override
    public String getName() {
        return name;
    }
}
