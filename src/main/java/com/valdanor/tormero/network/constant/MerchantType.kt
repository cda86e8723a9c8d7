/*
 * Lists merchant categories, each carrying a fixed integer in value that runs from 0 for NONE to 6
 * for ORDINARY.
 */
package com.valdanor.tormero.network.constant

enum class MerchantType(val value: Int) {
    /**
     * 未知
     */
    NONE(0),

    /**
     * 个人
     */
    INDIVIDUAL(1),

    /**
     * 公司门店
     */
    ENTERPRISE(2),

    /**
     * 旗舰店
     */
    FLAGSHIP(3),

    /**
     * 专营店
     */
    EXCLUSIVE(4),

    /**
     * 专卖店
     */
    FRANCHISED(5),

    /**
     * 普通店
     */
    ORDINARY(6)
}
