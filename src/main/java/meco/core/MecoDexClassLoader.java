package meco.core;

import android.text.TextUtils;

import dalvik.system.DexClassLoader;

/**
 * Loads Chromium, androidx and Meco core classes from the core dex before its parent, so these
 * override copies in the parent WebView loader. All other classes go to the parent first.
 */
public class MecoDexClassLoader extends DexClassLoader {

  public MecoDexClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath,
                            ClassLoader parent) {
    super(dexPath, optimizedDirectory, librarySearchPath, parent);
  }

  /**
   * An empty or null name is not a core class. A name with no dot, meaning a default-package
   * class, is treated as core, and otherwise the listed package prefixes decide. For example,
   * "org.chromium.base.Log" matches, while "java.lang.String" does not.
   */
  private static boolean isMecoCoreClass(String className) {
    if (TextUtils.isEmpty(className)) {
      return false;
    }

    if (!className.contains(".")) {
      return true;
    }

    return className.startsWith("org.chromium.")
        || className.startsWith("androidx.")
        || className.startsWith("com.android.meco.chromium.")
        || className.startsWith("com.android.webview.chromium.");
  }

  /**
   * Order: already loaded, then own dex for core names, then the parent, then own dex again. The
   * last findClass throws ClassNotFoundException when no source has the class. A core class
   * missing from the dex is still looked up in the parent.
   */
  @Override public Class<?> loadClass(String name) throws ClassNotFoundException {
    Class<?> clazz = findLoadedClass(name);
    
    // try classloader of core.jar first
    if (clazz == null) {
      if (isMecoCoreClass(name)) {
        try {
          clazz = findClass(name);
        } catch (ClassNotFoundException e) {
          clazz = null;
        }
      }

      // then classloader of webview
      if (clazz == null) {
        ClassLoader webviewParent = this.getParent();
        if (webviewParent != null) {
          try {
            clazz = webviewParent.loadClass(name);
          } catch (ClassNotFoundException e) {
            clazz = null;
          }
        }

        // at last do default classload process
        if (clazz == null) {
          clazz = findClass(name);
        }
      }
    }

    return clazz;
  }
}
