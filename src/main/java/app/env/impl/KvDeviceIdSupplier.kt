/*
 * Supplies a device id from the default KvStore, or an empty string when none is stored.
 */
package app.env.impl

import app.common.KvStore
import com.valdanor.pinduoduo.arch.foundation.function.Supplier

object KvDeviceIdSupplier : Supplier<String?> {
    override fun get(): String? {
        return KvStore.sDefault.getString("KV_PDD_ID", "")
    }
}
