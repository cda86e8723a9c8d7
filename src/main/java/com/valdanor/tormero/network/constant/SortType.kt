/*
 * The magnitude of value picks the attribute and its sign picks the direction: positive is
 * descending and the negation ascending, so sales is 3 descending and -3 ascending. COMPREHENSIVE,
 * 1, has no negative counterpart.
 */
package com.valdanor.tormero.network.constant

enum class SortType(val value: Int) {
    /**
     * 综合排序
     */
    COMPREHENSIVE(1),

    /**
     * 佣金比例（降序）
     */
    DESCENDING_ORDER_OF_COMMISSION_PROPORTION(2),

    /**
     * 佣金比例（升序）
     */
    ASCENDING_ORDER_OF_COMMISSION_PROPORTION(-2),

    /**
     * 销量（降序）
     */
    DESCENDING_ORDER_OF_SALES(3),

    /**
     * 销量（升序）
     */
    ASCENDING_ORDER_OF_SALES(-3),

    /**
     * 价格（降序）
     */
    DESCENDING_ORDER_OF_GROUP_PRICE(4),

    /**
     * 价格（升序）
     */
    ASCENDING_ORDER_OF_GROUP_PRICE(-4),

    /**
     * 优惠券（降序）
     */
    DESCENDING_ORDER_OF_COUPON_PRICE(5),

    /**
     * 优惠券（升序）
     */
    ASCENDING_ORDER_OF_COUPON_PRICE(-5),

    /**
     * 券后价格（降序）
     */
    DESCENDING_ORDER_OF_AFTER_COUPON_PRICE(6),

    /**
     * 券后价格（升序）
     */
    ASCENDING_ORDER_OF_AFTER_COUPON_PRICE(-6)
}
