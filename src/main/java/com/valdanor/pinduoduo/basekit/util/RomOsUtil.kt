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
        val rom = com.valdanor.pinduoduo.oaid.proxy.RomOsUtil.instance() ?: return false
        return rom.isEmui || rom.isMiui || rom.isFlyme || rom.isOppo || rom.isVivo
    }

    /** Huawei's EMUI. */
    @JvmStatic
    fun isHuaweiRom(): Boolean = com.valdanor.pinduoduo.oaid.proxy.RomOsUtil.instance()?.isEmui == true

    /** OPPO's ColorOS. */
    @JvmStatic
    fun isOppoRom(): Boolean = com.valdanor.pinduoduo.oaid.proxy.RomOsUtil.instance()?.isOppo == true

    /** vivo's Funtouch OS. */
    @JvmStatic
    fun isVivoRom(): Boolean = com.valdanor.pinduoduo.oaid.proxy.RomOsUtil.instance()?.isVivo == true
}
