package app.env.impl

import app.util.StringHelper
import com.tencent.mmkv.MMKVHandler
import com.tencent.mmkv.MMKVLogLevel
import com.tencent.mmkv.MMKVRecoverStrategic
import com.valdanor.core.log.Logger

class MmkvLogHandler : MMKVHandler {
    /**
     * Returning true makes MMKV send its internal log output to mmkvLog instead of printing it
     * itself.
     */
    override fun wantLogRedirecting(): Boolean {
        return true
    }

    override fun mmkvLog(
        level: MMKVLogLevel,
        file: String,
        line: Int,
        function: String,
        message: String,
    ) {
        val logInfo = StringHelper.appendThreeStrings(
            StringBuilder().append('<').append(file).append(':').append(line).append("::"),
            function,
            "> ",
            message
        )
        when (level) {
            MMKVLogLevel.LevelDebug -> Logger.d(
                "AppInit",
                "redirect logging MMKV:$logInfo"
            )

            MMKVLogLevel.LevelInfo -> Logger.i(
                "AppInit",
                StringHelper.concatTwo("redirect logging MMKV:", logInfo)
            )

            MMKVLogLevel.LevelWarning -> Logger.w(
                "AppInit",
                "redirect logging MMKV:$logInfo"
            )

            // LevelNone has no branch of its own and is logged at error level with LevelError.
            MMKVLogLevel.LevelError, MMKVLogLevel.LevelNone -> Logger.e(
                "AppInit",
                "redirect logging MMKV:$logInfo"
            )
        }
    }

    override fun onMMKVCRCCheckFail(mmapID: String): MMKVRecoverStrategic {
        return MMKVRecoverStrategic.OnErrorRecover
    }

    override fun onMMKVFileLengthError(mmapID: String): MMKVRecoverStrategic {
        return MMKVRecoverStrategic.OnErrorRecover
    }

    /**
     * Only the id is logged here; size and the other numbers, here and in the callbacks below, are
     * not logged.
     */
    override fun onFileSizeOverflow(mmapId: String, size: Long) {
        Logger.e("AppInit", "onFileSizeOverflow: $mmapId")
    }

    override fun onFileExpandTooLarge(
        mmapId: String?,
        oldSize: Long,
        newSize: Long,
        size: Int,
        position: Int,
        byteOrder: Int,
        cmd: Int,
    ) {
        Logger.e("AppInit", "onFileExpandTooLarge: $mmapId")
    }

    override fun onLoadFromFileError(mmapId: String, error_code: Int, native_error_code: Int) {
        Logger.e("AppInit", "onLoadFromFileError: $mmapId")
    }

    override fun onMemoryKVError(mmapId: String, native_error_code: Int) {
        Logger.e("AppInit", "onMemoryKVError: $mmapId")
    }

    override fun onPermissionChanged(info: String?) {
        Logger.e("AppInit", "onPermissionChanged: $info")
    }
}
