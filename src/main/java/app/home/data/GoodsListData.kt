/*
 * Holds one goods-list query's state: a service created with each instance, an optional result
 * callback, a mutable listener list and an optional search keyword.
 */
package app.home.data

import app.home.common.listener.ResultCallback
import app.home.common.listener.ResultListener
import app.home.network.api.HomeDataApi
import com.valdanor.tormero.home.network.HomeServiceImpl
import com.valdanor.tormero.network.protocol.home.QueryGoodsListResp

class GoodsListData {
    val homeService: HomeDataApi = HomeServiceImpl()
    var goodsListResult: ResultCallback<QueryGoodsListResp.Result>? = null
    var goodsItems: MutableList<ResultListener> = ArrayList()
    var searchKeyword: String? = null
}
