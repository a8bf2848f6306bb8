/*
 * Holds pictures plus online and VIP flags for the locked part of a RecommendData.
 * RecommendNextCard reads only its first picture, and uniqueKey returns null.
 */
package com.jieli.remarry.ui.recommend.entity;

import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

public class LockedData extends BaseEntity {


    public List<Picture> pictures;
    public boolean online;
    public boolean isDivorceVip;

    @Override
    public String[] uniqueKey() { return null;}

}
