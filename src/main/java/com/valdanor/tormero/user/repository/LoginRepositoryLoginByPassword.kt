/*
 * Resolves a pddId for password login and passes it to doLoginByPassword, using the stored
 * KV_PDD_ID value when it is not blank and otherwise fetching one from the device service.
 */
package com.valdanor.tormero.user.repository

import app.common.KvStore
import app.resource.Resource
import com.valdanor.tormero.base.api.IDeviceService
import com.valdanor.tormero.network.protocol.auth.LoginResp
import com.valdanor.tormero.network.vo.Status

internal suspend fun runLoginByPassword(
    repository: LoginRepository,
    password: String,
    mobile: String,
    antiContent: String,
): Resource<LoginResp> {
    var pddId = KvStore.sDefault.getString("KV_PDD_ID", "")
    return if (pddId.isNullOrBlank()) {
        val response = IDeviceService.getDeviceService().getPddId("1", false)
        // A failed fetch returns an ERROR Resource with code -1 and a fixed message, and no login
        // request is made.
        if (response.status != Status.SUCCESS) {
            Resource(Status.ERROR, null, -1, "请求发生异常")
        } else {
            pddId = response.data!!.pddId!!
            repository.doLoginByPassword(password, mobile, antiContent, pddId)
        }
    } else {
        repository.doLoginByPassword(password, mobile, antiContent, pddId)
    }
}
