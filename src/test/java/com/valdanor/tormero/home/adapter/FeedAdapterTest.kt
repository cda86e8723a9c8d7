package com.valdanor.tormero.home.adapter

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valdanor.tormero.network.protocol.home.QueryChannelConfigResp
import com.valdanor.tormero.network.protocol.home.QueryChannelGoodsListResp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeedAdapterTest {

    @Test
    fun onlyValidChannelsWithGoodsGetARowTheFirstAsTheHotSaleRow() {
        val context = RuntimeEnvironment.getApplication()
        // The adapter is built with null for its last three arguments.
        val adapter = FeedAdapter(context, RecyclerView(context), null, null, null)
        val configs = Gson().fromJson(
            """{"selectionPageConfig":[{"key":"off","isValid":false},{"key":"sale","isValid":true},
               {"key":"empty","isValid":true},{"key":"picks","isValid":true}]}""",
            QueryChannelConfigResp.Result::class.java
        ).selectionPageConfig!!
        val goods = Gson().fromJson(
            """{"goodsMap":{"off":[{"goodsId":1}],"sale":[{"goodsId":2}],"empty":[],"picks":[{"goodsId":3}]}}""",
            QueryChannelGoodsListResp.Result::class.java
        ).goodsMap!!

        adapter.setConfigList(configs)
        adapter.setGoodsMap(goods)

        // "off" is not valid and "empty" has no goods, so only "sale" (type 5, the hot-sale row)
        // and "picks" (type 6) get rows.
        assertEquals(listOf(5, 6), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        // The hot-sale row holds only the first channel's goods, goodsId 2.
        assertEquals(listOf(2L), adapter.hotSaleData.single().goods.map { it.goodsId })
    }
}
