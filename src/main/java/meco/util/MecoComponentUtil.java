/*
 * Reads version strings from the Meco component currently held by InternalMeco, falling back to
 * fixed zero versions when none is set; the context parameters are not used.
 */
package meco.util;

import android.content.Context;

import meco.core.InternalMeco;
import meco.core.component.MecoComponent;

public class MecoComponentUtil {
    private static final String TAG = "Meco.MecoComponentUtil";

    public static String getChromiumVersion(Context context) {
        MecoComponent mecoComponent = InternalMeco.getInstance().getCurMecoComponent();
        if (mecoComponent != null) {
            return mecoComponent.getChromiumVersion();
        }
        return "0.0.0";
    }

    /**
     * The fallback has four parts here but three in getChromiumVersion, which matches each
     * method's own format.
     */
    public static String getCoreVersion(Context context) {
        MecoComponent mecoComponent = InternalMeco.getInstance().getCurMecoComponent();
        if (mecoComponent != null) {
            return mecoComponent.getVersion();
        }
        return "0.0.0.0";
    }

    /**
     * Both of these return constants, whatever the component state.
     */
    public static boolean isNewMecoComponent() {
        return false;
    }

    public static long initTime() {
        return 0;
    }
}
