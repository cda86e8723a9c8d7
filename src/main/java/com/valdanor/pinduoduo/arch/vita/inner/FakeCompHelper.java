/*
 * Holds the fake components given to init and merges them into the list of components sent for an
 * update check. assembleFakeComps may raise a fake component's version to the one stored in
 * VersionBlockHelper's fake store. It keeps a fake component when the server list lacks it or has
 * an older version, removing the server entry in that case. It then adds blocked fake keys not yet
 * included. The list is static and is read and written without locking.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.function.VersionBlockHelper;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FakeCompHelper {
    private static final String TAG = "Vita.FakeCompHelper";

    /**
     * init replaces this list's contents, and assembleFakeComps rewrites entry versions in place,
     * so raised versions persist across calls.
     */
    private static final List<LocalComponentInfo> fakeComps = new ArrayList<>();

    @Nullable
    public static String getVersionFromList(List<UpdateComp> comps, String key) {
        UpdateComp comp = getCompFromList(comps, key);
        return comp != null ? comp.currentVersion : null;
    }

    @Nullable
    public static UpdateComp getCompFromList(List<UpdateComp> comps, String key) {
        // Linear scan returning the first entry whose name equals key; TextUtils.equals treats two
        // nulls as equal.
        if (null != comps && comps.size() > 0) {
            for (UpdateComp comp : comps) {
                if (TextUtils.equals(comp.name, key)) {
                    return comp;
                }
            }
        }
        return null;
    }

    public static List<UpdateComp> assembleFakeComps(List<UpdateComp> serverComps) {
        // With no fake components from init the result is empty, and the fake store is not
        // consulted.
        if (fakeComps.size() == 0) {
            return new ArrayList<>(0);
        }
        List<UpdateComp> ret = new ArrayList<>(fakeComps.size());
        for (LocalComponentInfo fakeComp : fakeComps) {
            if (fakeComp == null) {
                continue;
            }

            if (ABUtils.enableSoRequestOptimize()) {
                String curVersion = VersionBlockHelper.get().getFakeCompVersion(fakeComp.uniqueName);
                // 版本被阻塞, 更新到该版本
                if (!TextUtils.isEmpty(curVersion)
                        && VitaUtils.largerVersion(fakeComp.version, curVersion)) {
                    Logger.d(TAG, "update so version, so:%s oldVer:%s newVer:%s",
                            fakeComp.uniqueName,
                            fakeComp.version,
                            curVersion);
                    fakeComp.version = curVersion;
                }
            }

            UpdateComp serverComp = getCompFromList(serverComps, fakeComp.uniqueName);
            // Example: server "1.1" with fake "1.2" removes the server entry from the caller's
            // list and adds the fake one. Server "1.3" leaves the server entry and skips the fake.
            if (serverComp == null || VitaUtils.largerVersion(serverComp.currentVersion, fakeComp.version)) {
                if (serverComp != null) {
                    Logger.d(TAG, "Fake comp has larger version, remove origin comp");
                    serverComps.remove(serverComp);
                }
                Logger.d(TAG, "Add Fake comp to checkUpdate: %s; version: %s",
                        fakeComp.uniqueName,
                        fakeComp.version);
                ret.add(UpdateComp.fromLocalComp(fakeComp));
            }
        }

        if (ABUtils.enableSoRequestOptimize()) {
            // 加入版本阻塞记录中尚未包含的假组件
            HashSet<String> compSet = new HashSet<>();
            for (UpdateComp comp : ret) {
                if (comp == null) {
                    continue;
                }
                compSet.add(comp.name);
            }
            List<String> blockedFakeComps = VersionBlockHelper.get().getAllFakeComp();
            for (String key : blockedFakeComps) {
                if (compSet.contains(key)) {
                    continue;
                }
                String curVersion = VersionBlockHelper.get().getFakeCompVersion(key);
                // Blocked keys whose stored version is empty are skipped.
                if (!TextUtils.isEmpty(curVersion)) {
                    Logger.d(TAG, "add fake component by version block: key=%s ver=%s", key, curVersion);
                    ret.add(UpdateComp.fromFakeComp(key, curVersion));
                }
            }
        }

        return ret;
    }

    @Nullable
    public static LocalComponentInfo getFakeComp(@NonNull String keyName) {
        for (LocalComponentInfo comp : fakeComps) {
            if (comp != null && TextUtils.equals(comp.uniqueName, keyName)) {
                return comp;
            }
        }
        return null;
    }

    public static void init(List<LocalComponentInfo> initComps) {
        // Replaces the whole list. initComps must be non-null, since addAll throws
        // NullPointerException on null.
        fakeComps.clear();
        fakeComps.addAll(initComps);
    }
}
