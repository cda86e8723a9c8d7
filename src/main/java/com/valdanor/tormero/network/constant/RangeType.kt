/*
 * Assigns integer codes 0 to 6 to product attributes such as prices, commission, coupon value,
 * promotion time and sales.
 */
package com.valdanor.tormero.network.constant

enum class RangeType(val value: Int) {
    /**
     * 拼团价
     */
    MINIMUM_GROUP_PRICE(0),

    /**
     * 券后价格
     */
    AFTER_COUPON_PRICE(1),

    /**
     * 佣金比例
     */
    COMMISSION_RATE(2),

    /**
     * 优惠券面值
     */
    COUPON_PRICE(3),

    /**
     * 推广时间
     */
    ADVERTISEMENT_CREATION_TIME(4),

    /**
     * 销量
     */
    SALES(5),

    /**
     * 佣金
     */
    COMMISSION_AMOUNT(6)
}
