package app.personal.service

import app.network.api2.PersonalApi
import com.valdanor.tormero.network.service.impl.PersonalServiceImpl

/**
 * Personal 模块的数据仓库，持有个人服务实例
 */
class PersonalRepository {
    /**
     * Each repository builds its own service instance, so it is not shared between repositories.
     */
    val service: PersonalApi = PersonalServiceImpl()
}
