/*
 * Appends an extra dex or apk path to an existing class loader through reflection on
 * BaseDexClassLoader internals. patchClassLoaderWithoutInstallAbi is the entry point; above
 * Android Q it calls the hidden addDexPath method, otherwise it builds a new DexPathList element
 * and appends it to the dexElements array. Since lookup walks the elements in order and the new
 * one goes last, classes already on the loader keep precedence.
 */
package meco.core.pkg;

import android.os.Build;

import com.android.meco.base.utils.ReflectionUtil;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

import meco.logger.MLog;

public class BaseDexClassLoaderHookHelper {
    private static final String TAG = "Meco.BaseDexClassLoaderHookHelper";

    private static void addDexPathByReflectField(ClassLoader classLoader, String dexFilePath) throws Exception {
        MLog.i(TAG, "addDexPathByReflectField");
        // DexClassLoader's superclass is BaseDexClassLoader, whose pathList field holds the
        // dexElements array.
        Object pathList = ReflectionUtil.getFieldValue(DexClassLoader.class.getSuperclass(), "pathList", classLoader);
        Object[] dexElements= (Object[])ReflectionUtil.getFieldValue(pathList.getClass(), "dexElements", pathList);

        Object[] dexes = (Object[])Array.newInstance(dexElements.getClass().getComponentType(), dexElements.length + 1);

        Constructor<?> constructor;
        // The element constructor differs by API level: Oreo and later take only a DexFile, older
        // releases take a File, boolean, File and DexFile, filled below with the path twice and
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            constructor = dexElements.getClass().getComponentType().getConstructor(DexFile.class);
        } else {
            constructor = dexElements.getClass().getComponentType().getConstructor(File.class, boolean.class, File.class, DexFile.class);
        }

        DexFile dexFile = null;
        try {
            dexFile = new DexFile(dexFilePath);
        } catch (IOException e) {
            MLog.e(TAG, "addDexPathByReflectField, e:", e);
        }

        Object dexElement;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dexElement = constructor.newInstance(dexFile);
        } else {
            File file = new File(dexFilePath);
            dexElement = constructor.newInstance(file, false, file, dexFile);
        }

        Object[] newElements = {dexElement};

        // Old elements keep their positions and the new one takes the last slot: three existing
        // entries give an array of four with the addition at index 3.
        System.arraycopy(dexElements, 0, dexes, 0, dexElements.length);
        System.arraycopy(newElements, 0, dexes, dexElements.length, newElements.length);


        ReflectionUtil.setObjectField(pathList, pathList.getClass(), "dexElements", dexes);
    }

    private static void addDexPathByReflectMethod(ClassLoader loader, String zipPath) throws Exception {
        MLog.i(TAG, "addDexPathByReflectMethod");
        ReflectionUtil.invokeMethod(loader, DexClassLoader.class.getSuperclass(), "addDexPath",
                new Class[] {String.class}, new Object[] {zipPath});
    }

    private static void addDexPathNew(ClassLoader classLoader, String tempDexDir, String optimizeDir) throws Exception {
        MLog.i(TAG, "addDexPathNew: before add dex %s, classloader is %s", tempDexDir, classLoader);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            addDexPathByReflectMethod(classLoader, tempDexDir);
        } else {
            addDexPathByReflectField(classLoader, tempDexDir);
        }

        MLog.i(TAG, "addDexPathNew: after add dex classloader is %s", classLoader);
    }

    public static void patchClassLoaderWithoutInstallAbi(ClassLoader classLoader, String apkPath, String optimizeDir) throws Exception {
        addDexPathNew(classLoader, apkPath, optimizeDir);
    }

}
