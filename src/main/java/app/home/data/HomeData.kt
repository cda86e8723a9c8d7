/*
 * Holds a service created with each HomeData instance and a mutable list of registered listeners.
 */
package app.home.data

import app.home.common.listener.ResultListener
import app.home.network.api.HomeDataApi
import com.valdanor.tormero.home.network.HomeServiceImpl

class HomeData {
    val homeService: HomeDataApi = HomeServiceImpl()
    var goodsGroups: MutableList<ResultListener> = ArrayList()
}
