/*
 * Receives tag taps and option choices; the option argument is nullable, so implementations must
 * accept null.
 */
package app.goods.callback

import com.valdanor.tormero.network.protocol.home.GoodsInfo
import com.valdanor.tormero.network.protocol.home.QueryOptListResp

interface GoodsOptionCallback {
    fun onTagClicked(tag: GoodsInfo.NetworkUnifiedTagVO.TagDTO)
    fun onOptionSelected(opt: QueryOptListResp.Opt?)
}
