/*
 * Models a message-overview response: a success flag, an error code and text, and a nullable
 * result carrying an announcement, rule, message, presence flag and total.
 */
package com.valdanor.tormero.network.protocol.message

data class QueryMessageOverviewResp(
    val success: Boolean,
    val errorCode: Int,
    val errorMsg: String?,
    val result: Result?
) {

    data class Result(
        val announcement: Announcement?,
        val rule: Rule?,
        val hasMessage: Boolean,
        val message: Message?,
        val messageTotal: Long
    ) {

        data class Announcement(
            val type: Int,
            val messageId: Int,
            val topic: String?,
            val content: String?,
            val receiveTime: Long
        )

        /**
         * Has the same fields as Announcement but is a separate type, so the two are not
         * interchangeable.
         */
        data class Rule(
            val type: Int,
            val messageId: Int,
            val topic: String?,
            val content: String?,
            val receiveTime: Long
        )

        /**
         * Unlike Announcement and Rule, ids here are Long, and mallId, readTime and status are
         * added.
         */
        data class Message(
            val id: Long,
            val messageId: Long,
            val mallId: Long,
            val topic: String?,
            val content: String?,
            val receiveTime: Long,
            val readTime: Long,
            val status: Int
        )

    }
}
