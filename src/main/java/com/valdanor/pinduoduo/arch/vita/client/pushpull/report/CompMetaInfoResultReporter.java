/*
 * Reports to group 91128 what the server said about each component the caller asked to update.
 * report() searches the server entries for each requested name. A match is reported as either a
 * new version or no new version with a local copy. A component with no match is reported as local
 * copy present or absent, depending on whether its currentVersion is empty. Each requested
 * component yields exactly one event, tagged with autoUpgrade.
 */
package com.valdanor.pinduoduo.arch.vita.client.pushpull.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.client.pushpull.V3RespCompInfo;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 业务要更新的component与服务器传回来的对比，一共有三种情况：
// 1. server传回来新版本
// 2. server无新版本, local有
// 3. server无新版本，local无
public class CompMetaInfoResultReporter {
    private static final String TAG = "Vita.PullPush.CompMetaInfoResultReporter";
    private static final int GROUP_ID = 91128;

    // 服务器有新版本
    private static void checkNewVersion(@NonNull V3RespCompInfo compInfo, boolean autoUpgrade) {
        Map<String, String> tagMap = new HashMap<>();
        Map<String, String> stringMap = new HashMap<>();

        tagMap.put("compId", CompIdUtils.getCompId(compInfo.compId));
        tagMap.put("event", "checkNewVersion");
        tagMap.put("autoUpgrade", String.valueOf(autoUpgrade));
        stringMap.put("newGrayVersion", compInfo.getGrayVersion());
        stringMap.put("newReleaseVersion", compInfo.getReleaseVersion());

        Logger.i(TAG, "checkNewVersion, tagMap : %s, stringMap : %s", tagMap, stringMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, stringMap, null, null);
    }

    // 服务器无新版本，设备上有版本
    private static void checkNoNewVersionLocalExist(@NonNull final String compId, @Nullable String localVersion, boolean autoUpgrade) {
        Map<String, String> tagMap = new HashMap<>();
        Map<String, String> stringMap = new HashMap<>();

        tagMap.put("compId", CompIdUtils.getCompId(compId));
        tagMap.put("event", "checkNoNewVersionLocalExist");
        tagMap.put("autoUpgrade", String.valueOf(autoUpgrade));
        stringMap.put("localVersion", localVersion);

        Logger.i(TAG, "checkNoNewVersionLocalExist, tagMap : %s, stringMap : %s", tagMap, stringMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, stringMap, null, null);
    }

    // 服务器无新版本，设备上无版本
    private static void checkNoNewVersionLocalNotExist(@NonNull final String compId, boolean autoUpgrade) {
        Map<String, String> tagMap = new HashMap<>();

        tagMap.put("compId", CompIdUtils.getCompId(compId));
        tagMap.put("event", "checkNoNewVersionLocalNotExist");
        tagMap.put("autoUpgrade", String.valueOf(autoUpgrade));

        Logger.i(TAG, "checkNoNewVersionLocalNotExist, tagMap : %s", tagMap);
        VitaContext.getVitaReporter().onReport(GROUP_ID, tagMap, null, null, null);
    }

    /**
     * Cost is requested times returned components, since each request scans the whole response
     * list.
     */
    public static void report(@NonNull List<UpdateComp> requestComp, boolean autoUpgrade, @NonNull final List<V3RespCompInfo> respComp){
        for (UpdateComp updateComp : requestComp){
            final String compId = updateComp.name;
            boolean isHit = false;
            for (V3RespCompInfo compInfo : respComp){
                // Components are matched by exact name equality between UpdateComp.name and the
                // server's compId.
                if(CommandCommands.equals(compId, compInfo.compId)){
                    isHit = true;
                    // 服务器命中本comp
                    // server version与local version做对比
                    if(compInfo.hasNewVersion(updateComp.currentVersion)){
                        // server 传回来新版本
                        checkNewVersion(compInfo, autoUpgrade);
                    }else {
                        // server 无新版本
                        checkNoNewVersionLocalExist(compId, updateComp.currentVersion, autoUpgrade);
                    }
                    // Stops at the first matching entry, so a compId listed twice by the server is
                    // reported once.
                    break;
                }
            }
            // Example: request [a@1, b with no version, c@2] and response [a with a newer version]
            // give checkNewVersion for a, NotExist for b and LocalExist with 2 for c.
            if(!isHit){
                // 服务器未命中本comp
                if(CommandCommands.isEmpty(updateComp.currentVersion)){
                    checkNoNewVersionLocalNotExist(compId, autoUpgrade);
                }else {
                    checkNoNewVersionLocalExist(compId, updateComp.currentVersion, autoUpgrade);
                }
            }
        }
    }
}
