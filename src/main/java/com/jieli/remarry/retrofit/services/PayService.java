/*
 * Retrofit endpoints for pricing, pay methods, order creation and order checks. The three reads
 * take no arguments.
 */
package com.jieli.remarry.retrofit.services;

import com.jieli.remarry.network.retrofit.ZAResponse;
import com.jieli.remarry.pay.entity.PayOrder;
import com.jieli.remarry.pay.entity.PayTypeEntity;
import com.jieli.remarry.ui.identify.entity.AuthProductEntity;
import com.jieli.remarry.ui.payment.entity.CheckOrderEntity;
import com.jieli.remarry.ui.payment.entity.ProductWrapEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * createOrder sends the pay type under payTypeId and the channel under paymentChannel;
 * PayPresenter always passes a count of 1.
 */
public interface PayService {
    /**
     * 查询商品定价
     *
     * @return
     */
    @POST("/product/checkstand.do")
    Observable<ZAResponse<ProductWrapEntity>> getProduct();

    /**
     * 获取支付方式
     * @return
     */
    @POST("/product/payType.do")
    Observable<ZAResponse<PayTypeEntity>> getPayType();

    /**
     * 获取认证商品
     * @return
     */
    @POST("/identify/checkstand.do")
    Observable<ZAResponse<AuthProductEntity>> getAuthProduct();

    /**
     * 创建订单
     *
     * @param payType
     * @param payChannel 渠道id
     * @param count
     * @param productId
     * @return
     */
    @FormUrlEncoded
    @POST("/payment/create.do")
    Observable<ZAResponse<PayOrder>> createOrder(@Field("payTypeId") int payType, @Field("paymentChannel") String payChannel,
                                                 @Field("count") int count, @Field("productId") int productId);

    /**
     * Looks up one order by id; PayPresenter treats the reply's success flag as proof of payment.
     */
    @FormUrlEncoded
    @POST("/payment/check.do")
    Observable<ZAResponse<CheckOrderEntity>> checkOrder(@Field("orderId") String orderId);

}
