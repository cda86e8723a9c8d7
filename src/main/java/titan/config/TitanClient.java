/*
 * Forwards foreground changes to Titan.onForeground, holding the class lock so that concurrent
 * calls reach Titan one at a time. The static block reads the version name and the stored duo id
 * at class load and discards both results.
 */
package titan.config;

import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.appcore.app.AppInfo;

import app.common.KvStore;

public class TitanClient {
    public static final int DEFAULT = 0;

    static {
        AppInfo.getVersionName();
        KvStore.sDefault.getString("KV_DUO_ID", "");
    }


    public static void setForeground(boolean isForeground) {
        synchronized (TitanClient.class) {
            Logger.i("TitanClient", "setForeground isForeground: " + isForeground);
            Titan.onForeground(isForeground);
        }
    }
}
