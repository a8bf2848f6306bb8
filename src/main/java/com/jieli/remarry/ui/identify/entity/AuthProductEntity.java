/*
 * Data holder for a purchasable auth product: name, id, sale and original price as strings, a
 * storage bucket and a signature; uniqueKey returns an empty array.
 */
package com.jieli.remarry.ui.identify.entity;

import com.jieli.remarry.network.entities.BaseEntity;

public class AuthProductEntity extends BaseEntity {
    public String bucket;//鉴定存储桶名称
    public String name;//产品名
    public int productId;//产品id
    public String realPrice;//售价
    public String originalPrice;//原价
    public String sign;//签名

    @Override
    public String[] uniqueKey() {
        return new String[0];
    }
}
