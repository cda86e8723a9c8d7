/*
 * Implements UpgradeService by sending the upgrade-info query through a Retrofit-made UpgradeApi
 * and handing the response to parseResponse, which produces the ApiResult.
 */
package com.valdanor.tormero.network.service.impl

import app.shared.base.network.api.UpgradeApi
import app.shared.base.network.result.ApiResult
import app.shared.base.network.service.UpgradeService
import app.shared.base.utils.http.response.parseResponse
import com.valdanor.tormero.network.config.RetrofitFactory
import com.valdanor.tormero.network.protocol.upgrade.QueryUpgradeInfoResp

class UpgradeServiceImpl : UpgradeService {

    /**
     * Built once, when the service is constructed, from the factory called with null; every query
     * on this instance reuses it.
     */
    val upgradeApi: UpgradeApi = RetrofitFactory.getInstance(null).create(UpgradeApi::class.java)

    override suspend fun queryUpgradeInfo(): ApiResult<QueryUpgradeInfoResp> {
        return parseResponse(upgradeApi.queryUpgradeInfo(), "UpgradeServiceImpl  queryNeedUpgrade", true)
    }
}
