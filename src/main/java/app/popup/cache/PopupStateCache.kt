/*
 * Keeps popup shown-state in memory; the map keeps insertion order.
 */
package app.popup.cache

object PopupStateCache {
    //存储弹窗是否展示过
    val popupShownMap: MutableMap<Int, Boolean> = LinkedHashMap()
    //存储某些弹窗已经展示过的id
    val shownIdList: MutableList<Int> = mutableListOf()
}
