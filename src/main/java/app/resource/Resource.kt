package app.resource

import com.valdanor.tormero.network.vo.Status

/**
 * 数据加载状态封装类
 *
 * @param T 返回的数据类型
 * @property status 当前状态
 * @property data 返回的数据（可能为 null）
 * @property code 错误码
 * @property message 错误信息
 */
data class Resource<T>(
    val status: Status,
    val data: T?,
    val code: Int,
    val message: String?
)
