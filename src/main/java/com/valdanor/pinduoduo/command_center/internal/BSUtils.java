/*
 * Holds a group id constant and resolves the cache directory for the basic-support scene, through
 * a storage object that CacheStorageLoader creates anew on each call.
 */
package com.valdanor.pinduoduo.command_center.internal;

import android.content.Context;

import androidx.annotation.Keep;

import com.valdanor.pinduoduo.sensitive_api.storage.SceneType;
import com.valdanor.pinduoduo.common.storage.CacheStorageLoader;

import java.io.File;

@Keep
public class BSUtils {

    public static final long GROUP_ID = 90822;
    public static File getCacheDir(Context context){
        return CacheStorageLoader.createStorage().getCacheDirectory(context,SceneType.BASIC_SUPPORT);
    }
}
