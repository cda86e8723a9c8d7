/*
 * Each constant carries a lowercase string value matching its name; for example, REVENUE_DATA
 * holds "revenue_data".
 */
package com.valdanor.tormero.base.vo

enum class TabTag(val value: String) {
    HOME("home"),                       // 首页
    FAVORITE("favorite"),               // 收藏
    COLLEGE("college"),                 // 学院
    REVENUE_DATA("revenue_data"),       // 营收数据
    USER("user"),                       // 用户
    MESSAGE("message")                  // 消息
    ;
}
