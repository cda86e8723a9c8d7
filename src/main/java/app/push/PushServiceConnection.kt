/*
 * Service connection callbacks that only log under the PushProcessService tag; the binder passed
 * on connect is ignored.
 */
package app.push

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.valdanor.core.log.Logger

class PushServiceConnection : ServiceConnection {
    
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        Logger.i("PushProcessService", "onServiceConnected")
    }
    
    /**
     * Android calls this when the bound service's process is lost, not on a normal unbind.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        Logger.i("PushProcessService", "onServiceDisconnected")
    }
    
}
