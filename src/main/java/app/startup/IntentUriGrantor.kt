package app.startup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompatApi21
import com.valdanor.app_upgrade.ApkInstallHandler
import java.io.File

/**
 * 为安装 Intent 设置文件 Uri 与类型，Android N 及以上授予 Uri 读（可选写）权限
 */
object IntentUriGrantor : ApkInstallHandler {
    override fun launchInstall(
            context: Context,
            installIntent: Intent,
            type: String,
            file: File,
            grantWrite: Boolean
    ) {
        // Read and write grants apply only from Android N; earlier versions skip both flags and
        // just set data and type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (grantWrite) installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // The data Uri and MIME type are set for every version, so the installer always receives
        // the file.
        val data: Uri = PlaybackStateCompatApi21.getUriForFile(context, file)
        installIntent.setDataAndType(data, type)
    }
}
