/*
 * Pairs a key string with a value string, both given to the only constructor and left public so
 * they can be changed later. uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.recommend.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class ProfileValue extends BaseEntity{


    private static final long serialVersionUID = 6276982511826619858L;
    
    public String key;
    public String value;


    public ProfileValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
