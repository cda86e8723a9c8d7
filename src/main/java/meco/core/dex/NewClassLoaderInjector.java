/*
 * Builds a second class loader over extra dex locations that reuses the native library directories
 * of the app's loader, read by reflection. triggerDex2Oat hands the context's loader to
 * createNewClassLoader. That method reads BaseDexClassLoader's private pathList and its
 * nativeLibraryDirectories through findField, joins paths with File.pathSeparator and, when asked,
 * constructs a DelegateLastClassLoader. The result is null below API 27, when pathList is null, or
 * when no delegate is requested. Reflection failures propagate as Throwable.
 */
package meco.core.dex;

import android.content.Context;
import android.os.Build;

import dalvik.system.DelegateLastClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import meco.logger.MLog;

public class NewClassLoaderInjector {
    private static final String TAG = "Meco.NewClassLoaderInjector";

    /**
     * Throwing here blocks instantiation, including through reflection.
     */
    private NewClassLoaderInjector() {
        throw new UnsupportedOperationException();
    }

    private static ClassLoader createNewClassLoader(ClassLoader oldLoader,
                                                    File dexDir,
                                                    boolean createDelegate,
                                                    boolean shouldCreateDefiningContext,
                                                    String... extraLocations) throws Throwable {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            MLog.i(TAG, "createNewClassLoader: api is lower than 26, return null");
            return null;
        }
        // The class is loaded without running its static initializers. The get call below throws
        // if oldLoader is not a BaseDexClassLoader.
        Class<?> loaderClass = Class.forName("dalvik.system.BaseDexClassLoader", false, oldLoader);

        Field pathListField = findField(loaderClass, "pathList");
        Object oldPathList = pathListField.get(oldLoader);
        if (oldPathList == null) {
            MLog.i(TAG, "createNewClassLoader: oldPathList is null, return null");
            return null;
        }

        // Joins the extra locations into one dex path. For example, {"a.dex", "b.dex"} becomes
        // "a.dex:b.dex" with Android's ':' separator.
        StringBuilder sb = new StringBuilder();
        if (extraLocations != null && extraLocations.length > 0) {
            for (int i = 0; i < extraLocations.length; ++i) {
                if (i > 0) {
                    sb.append(File.pathSeparator);
                }
                sb.append(extraLocations[i]);
            }
        }
        String extraDexPaths = sb.toString();

        Field nativeLibDirField = findField(oldPathList.getClass(), "nativeLibraryDirectories");

        List<File> libDirs;
        // Handles the field being declared either as a File[] or as a List<File>.
        if (nativeLibDirField.getType().isArray()) {
            File[] fList = (File[]) nativeLibDirField.get(oldPathList);
            libDirs = Arrays.asList(fList);
        } else {
            libDirs = (List<File>) nativeLibDirField.get(oldPathList);
        }
        StringBuilder sb1 = new StringBuilder();
        boolean isFirst = true;
        for (File file : libDirs) {
            // Null entries are skipped, so they add neither a path nor a separator. For example,
            // [/x, null, /y] gives "/x:/y".
            if (null == file) {
                continue;
            }

            if (isFirst) {
                isFirst = false;
            } else {
                sb1.append(File.pathSeparator);
            }
            sb1.append(file.getAbsolutePath());
        }
        String libPath = sb1.toString();

        ClassLoader loader = null;

        if (createDelegate) {
            // From API 27, a DelegateLastClassLoader looks up a class in the boot class path, then
            // in its own dex path, and only then in its parent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    // Below API 31 the parent is the system class loader, so the app's own classes
                    // are not visible through the new loader. From API 31 the app's loader becomes
                    // the parent.
                    loader = new DelegateLastClassLoader(extraDexPaths, libPath, ClassLoader.getSystemClassLoader());
                } else {
                    loader = new DelegateLastClassLoader(extraDexPaths, libPath, oldLoader);
                }
            }
        }

        if (shouldCreateDefiningContext && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Field definingContextField = findField(oldPathList.getClass(), "definingContext");
            definingContextField.set(oldPathList, loader);
        }

        return loader;
    }

    /**
     * Walks from startClass up through its superclasses and makes the first declared field with
     * that name accessible. For example, a field declared on the parent class is found on the
     * second pass. If Object itself lacks the field, a NoSuchFieldException naming the starting
     * class is thrown.
     */
    private static Field findField(Class<?> startClass, String fieldName) throws Throwable {
        Class<?> originClazz = startClass;
        Class<?> clazz = originClazz;

        do {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (Throwable e) {
                if (clazz == Object.class) {
                    throw new NoSuchFieldException(new StringBuilder("Cannot find field ")
                            .append(fieldName)
                            .append(" in class ")
                            .append(originClazz.getName())
                            .append(" and its super classes.")
                            .toString());
                }
            }

            clazz = clazz.getSuperclass();
        } while (true);
    }

    /**
     * Passes false for shouldCreateDefiningContext, so the app loader's pathList is only read,
     * never written.
     */
    public static ClassLoader triggerDex2Oat(Context context, File dexDir, boolean createDelegate, String... extraLocations) throws Throwable {
        ClassLoader oldLoader = context.getClassLoader();
        return createNewClassLoader(oldLoader, dexDir, createDelegate, false, extraLocations);
    }
}
