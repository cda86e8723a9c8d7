package app.lib.main.report

import com.valdanor.tormero.base.api.IDeviceService

/**
 * Sends the device's ids to the server once the OAID is known, and stores the pdd id it answers
 * with (IDeviceService hands it to its listeners).
 */
object DeviceInfoReporter {

    /** The report scene of a device whose OAID has been read (1 is the start, 2 a permission, 4 a login change). */
    private const val SCENE_OAID_READY = "3"

    suspend fun report() {
        IDeviceService.getDeviceService().getPddId(SCENE_OAID_READY, true)
    }
}
