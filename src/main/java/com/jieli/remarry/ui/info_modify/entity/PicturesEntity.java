/*
 * Entity holding a list of Picture objects, whose uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.info_modify.entity;

import com.jieli.remarry.entity.Picture;
import com.jieli.remarry.network.entities.BaseEntity;

import java.util.List;

public class PicturesEntity extends BaseEntity {

    public List<Picture> pictures;

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
