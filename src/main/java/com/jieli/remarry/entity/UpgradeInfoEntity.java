/*
 * Entity describing an available app upgrade, whether it is forced, its title, notes and download
 * location.
 */
package com.jieli.remarry.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class UpgradeInfoEntity extends BaseEntity {
    /**
     * Returns null, so this entity supplies no unique key.
     */
    @Override
    public String[] uniqueKey() {
        return null;
    }

    /**
     * 是否有新版本
     */
    public boolean hasNewVersion;
    /**
     * 是否强制升级
     */
    public boolean isForceUpgrade;
    /**
     * 新版本标题
     */
    public String newVersionName;
    /**
     * 升级信息
     */
    public String upgradeInfo;
    /**
     * 下载地址
     */
    public String downloadUrl;
}
