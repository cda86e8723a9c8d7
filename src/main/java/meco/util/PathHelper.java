/*
 * Builds the Meco data directory inside the app's private storage, adding a per-process suffix
 * from WebViewFactory on P and later, and derives the cookie file path under it.
 */
package meco.util;

import android.content.Context;
import android.os.Build;

import com.android.meco.base.utils.ReflectionUtil;

import java.io.File;
import java.lang.reflect.Method;

import meco.logger.MLog;
import meco.webkit.WebViewFactory;

public class PathHelper {
    private static final String WEBVIEW_DIR_BASENAME = "meco_webview";
    private static final String MECO_MECO_PATH = "Default/Cookies";
    private static final String TAG = "PreloadHelper";

    public static String getMecoDataPath(Context context) {
        String dirBase = WEBVIEW_DIR_BASENAME;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Method method = ReflectionUtil.getMethod(WebViewFactory.class, "getDataDirectorySuffix");
                // A static call; any non-String result keeps the bare base, while a suffix "x"
                // gives "meco_webview_x".
                Object invokeResult = method.invoke(null);
                if (invokeResult instanceof String) {
                    dirBase = WEBVIEW_DIR_BASENAME + "_" + (String) invokeResult;
                }
            }
            return context.getDir(dirBase, Context.MODE_PRIVATE).getPath();
        } catch (Throwable t) {
            MLog.w(TAG, "PathHelper.getMecoDataPath:", t);
            // On failure this is the bare directory name, not an absolute path, so
            // getMecoCookiePath then yields the relative "meco_webview/Default/Cookies".
            return dirBase;
        }
    }

    public static String getMecoCookiePath(Context context) {
        File file = new File(getMecoDataPath(context), MECO_MECO_PATH);
        return file.getPath();
    }
}
