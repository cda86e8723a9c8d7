package com.valdanor.pinduoduo.basekit.util

/**
 * The phone maker's system on this device, as the identifier library reads it.
 */
object RomOsUtil {

    /**
     * A maker's own system (EMUI, MIUI, Flyme, ColorOS, Funtouch), whose changed toast code can
     * throw while a toast is shown.
     */
    @JvmStatic
    fun isAffectedRom(): Boolean {
        // With no identifier-library instance, no system counts as affected.
        val rom = com.valdanor.pinduoduo.oaid.proxy.RomOsUtil.instance() ?: return false
        return rom.isEmui || rom.isMiui || rom.isFlyme || rom.isOppo || rom.isVivo
    }

    @JvmStatic
    fun isHuawei(): Boolean = rom()?.isEmui == true

    @JvmStatic
    fun isOppo(): Boolean = rom()?.isOppo == true

    @JvmStatic
    fun isVivo(): Boolean = rom()?.isVivo == true

    /** Whether the system is the one named as the identifier library names it (FLYME, SAMSUNG, ...). */
    @JvmStatic
    fun isRom(name: String): Boolean = rom()?.name == name

    /**
     * Null when the identifier library has no instance, and every check above then answers false.
     * isRom compares names exactly, case included.
     */
    private fun rom() = com.valdanor.pinduoduo.oaid.proxy.RomOsUtil.instance()
}
