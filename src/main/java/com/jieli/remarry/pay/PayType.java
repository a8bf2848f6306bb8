/*
 * Payment methods keyed by the server's numeric payType.
 */
package com.jieli.remarry.pay;

/**
 * 支付方式，value 与服务端 /product/payType.do 返回的 payType 对应
 */
public enum PayType {
    AliPay(1), WeChatPay(2), UnionPay(3), AliWapPay(4), Unknown(0);

    public final int value;

    PayType(int value) {
        this.value = value;
    }

    public static PayType typeOfValue(int value) {
        // Linear search; a value with no match, such as 7, gives Unknown, as does 0.
        for (PayType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Unknown;
    }
}
