/*
 * Creates the CacheStorage by reflectively instantiating storageClass, falling back to a new
 * CacheStorageImpl when the class is null or its no-argument construction throws, after printing
 * the stack trace.
 */
package com.valdanor.pinduoduo.common.storage;

import app.bridge.StorageDirProvider;

public class CacheStorageLoader {

    public static Class<CacheStorage> storageClass = (Class<CacheStorage>) (Class) StorageDirProvider.class;

    public static CacheStorage createStorage() {
        if (storageClass != null) {
            try {
                return storageClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new CacheStorageImpl();
    }

}
