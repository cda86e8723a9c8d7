/*
 * Loads the system WebView's GraphicsUtils class and calls its static native methods by reflection
 * to fetch the GL and software draw function tables as long values. Both methods follow the same
 * steps. They get the system WebView class loader, fail if it is null, load the class by its fully
 * qualified name, and invoke the no-argument static method with a null receiver.
 */
package meco.delegate;

import com.android.meco.base.utils.ReflectionUtil;

import meco.core.MecoClassLoader;

/*
 * 获取 com.android.webview.chromium.GraphicsUtils 类中相关方法
 */
public class MecoGraphicsUtilsDelegate {
  private static final String TAG = "Meco.MecoGraphicsUtilsDelegate";

  public static final String NATIVE_GET_DRAW_GL_FUNCTION_TABLE = "nativeGetDrawGLFunctionTable";
  public static final String NATIVE_GET_DRAW_SW_FUNCTION_TABLE = "nativeGetDrawSWFunctionTable";
  public static final String CHROMIUM_GRAPHICSUTILS = "com.android.webview.chromium.GraphicsUtils";

  // 获取系统WebView版本GraphicsUtils#nativeGetDrawGLFunctionTable方法
  public static long getDrawGLFunctionTable() throws Exception {
    ClassLoader classLoader = MecoClassLoader.getSystemWebViewClassLoader();
    // Without a loader the class cannot be resolved, so this fails early with a checked exception
    // rather than a NullPointerException.
    if (classLoader == null) {
      throw new IllegalAccessException("Can't get System WebView ClassLoader");
    }

    // A ClassNotFoundException from here propagates through the method's throws clause.
    Class<?> graphicsUtilsClass = classLoader.loadClass(CHROMIUM_GRAPHICSUTILS);
    // The receiver is null because the target method is static; the returned object is cast to
    // Long and unboxed into the primitive return type.
    return (Long) ReflectionUtil.invokeMethod(null, graphicsUtilsClass, NATIVE_GET_DRAW_GL_FUNCTION_TABLE,
            null, null);
  }

  // 获取系统WebView版本GraphicsUtils#nativeGetDrawSWFunctionTable方法
  public static long getDrawSWFunctionTable() throws Exception {
    ClassLoader classLoader = MecoClassLoader.getSystemWebViewClassLoader();
    if (classLoader == null) {
      throw new IllegalAccessException("Can't get System WebView ClassLoader");
    }

    Class<?> graphicsUtilsClass = classLoader.loadClass(CHROMIUM_GRAPHICSUTILS);
    return (Long) ReflectionUtil.invokeMethod(null, graphicsUtilsClass, NATIVE_GET_DRAW_SW_FUNCTION_TABLE,
            null, null);
  }
}
