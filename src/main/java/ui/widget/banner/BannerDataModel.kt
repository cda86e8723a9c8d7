/*
 * Banner image source: URLs or resource ids, chosen by isResourceId.
 */
package ui.widget.banner

data class BannerDataModel(val imageUrls: List<String>?, val imageResIds: List<Int>? = null,
                           val isResourceId: Boolean)
