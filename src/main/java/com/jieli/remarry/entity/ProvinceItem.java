/*
 * Top wheel-picker level for a province; getName is its label and cities holds the next level.
 */
package com.jieli.remarry.entity;

import com.jieli.remarry.widget.wheelview.WheelItem;

import java.util.List;

public class ProvinceItem implements WheelItem {
    public List<CityItem> cities;
    public int code;
    public String name;

    @Override
    public String getName() {
        return name;
    }
}
