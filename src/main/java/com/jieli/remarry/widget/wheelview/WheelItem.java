package com.jieli.remarry.widget.wheelview;

/**
 * An entry that a WheelView shows by its name.
 */
public interface WheelItem {
    String getName();
}
