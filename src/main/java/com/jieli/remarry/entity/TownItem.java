/*
 * Wheel-picker entry for a town; getName is its label and zones holds the level below.
 */
package com.jieli.remarry.entity;

import com.jieli.remarry.widget.wheelview.WheelItem;

import java.util.List;

public class TownItem implements WheelItem {
    public List<ZoneItem> zones;
    public int code;
    public String name;

    @Override
    public String getName() {
        return name;
    }
}
