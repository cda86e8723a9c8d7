package app.page

import java.util.UUID

/**
 * Page ids: one per showing of a page, so that the events of one visit can be told from another's.
 */
object PageUtil {

    /** A new id for a showing of the page with this sn: the sn, the time and a random part. */
    @JvmStatic
    fun createPageId(pageSn: String): String =
        pageSn + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8)
}
