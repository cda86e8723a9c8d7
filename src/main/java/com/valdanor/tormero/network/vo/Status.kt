package com.valdanor.tormero.network.vo

/**
 * Status of a resource that is provided to the UI.
 */
enum class Status {
    /**
     * Reordering these constants changes their ordinals and their comparison order.
     */
    SUCCESS,
    ERROR,
    LOADING,
    // 当接口异常时，使用该状态
    EXCEPTION
}
