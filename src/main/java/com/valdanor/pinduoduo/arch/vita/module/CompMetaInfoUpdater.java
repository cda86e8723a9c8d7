/*
 * Performs a one-time refresh of locally stored component metadata. When an experiment toggle is
 * on and the app is in the foreground, checkUpdate reads a version marker from the file manager's
 * MMKV store and, if it is below 1, schedules update on a background pool after delayMillis.
 * update sends the unique names of all local components in one FetchReq through VitaClient,
 * converts each usable remote component into a LocalComponentInfo and writes the results back
 * through LocalCompInfoManager. The marker is set to 1 when there are no local components or a
 * fetch succeeds, so later checks stop scheduling; a failed fetch leaves it unchanged so a later
 * check retries.
 */
package com.valdanor.pinduoduo.arch.vita.module;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IConfigCenter;
import com.valdanor.pinduoduo.arch.vita.IForeground;
import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.client.FetchReq;
import com.valdanor.pinduoduo.arch.vita.client.RemoteComponentInfo;
import com.valdanor.pinduoduo.arch.vita.client.UpdateComp;
import com.valdanor.pinduoduo.arch.vita.client.VitaClient;
import com.valdanor.pinduoduo.arch.vita.fs.local.LocalCompInfoManager;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.so.VirtualVersions;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CompMetaInfoUpdater {
    private static final String TAG = "Vita.CompMetaInfoUpdater";
    /**
     * MMKV key for the metadata version already applied; a missing key reads as 0, meaning not yet
     * done, and 1 is the only target the code checks against.
     */
    private static final String CURRENT_COMP_META_INFO_VERSION = "vita_current_comp_meta_info_version";

    @NonNull
    private final LocalCompInfoManager localCompInfoManager;
    @NonNull
    private final VirtualVersions virtualVersions;
    @NonNull
    private final IVitaFileManager vitaFileManager;
    @NonNull
    private final IForeground foreground;
    @NonNull
    private final IConfigCenter configCenter;
    @NonNull
    private final VitaClient vitaClient;
    /**
     * Wait before update runs once scheduled; the six-argument constructor passes 5 * 1000 = 5000
     * ms.
     */
    private final long delayMillis;

    public CompMetaInfoUpdater(@NonNull LocalCompInfoManager localCompInfoManager, @NonNull VirtualVersions virtualVersions, @NonNull IVitaFileManager vitaFileManager, @NonNull IForeground foreground, @NonNull IConfigCenter configCenter, @NonNull VitaClient vitaClient) {
        this(localCompInfoManager, virtualVersions, vitaFileManager, foreground, configCenter, vitaClient, 5 * 1000L);
    }

    public CompMetaInfoUpdater(@NonNull LocalCompInfoManager localCompInfoManager, @NonNull VirtualVersions virtualVersions, @NonNull IVitaFileManager vitaFileManager, @NonNull IForeground foreground, @NonNull IConfigCenter configCenter, @NonNull VitaClient vitaClient, long delayMillis) {
        this.localCompInfoManager = localCompInfoManager;
        this.virtualVersions = virtualVersions;
        this.vitaFileManager = vitaFileManager;
        this.foreground = foreground;
        this.configCenter = configCenter;
        this.vitaClient = vitaClient;
        this.delayMillis = delayMillis;
    }

    /**
     * The marker is only written inside update, so calls made before that write each schedule
     * another run.
     */
    public void checkUpdate() {
        final String TOGGLE = "vita_switch_check_comp_meta_info_update";
        // Only the exact string "true" enables the check; an unset toggle falls back to "false",
        // and any other value also returns here.
        if (!TextUtils.equals("true", configCenter.getExpValue(TOGGLE, "false"))) {
            return;
        }

        // Nothing is scheduled while in the background; a later call decides again.
        if (foreground.isBackground()) {
            return;
        }

        Logger.i(TAG, "checkUpdate, start");
        int currentVersion = vitaFileManager.getMmkv().getInt(CURRENT_COMP_META_INFO_VERSION, 0);
        // With a fresh store the marker is 0, and 0 < 1 schedules update; once update writes 1, 1
        // < 1 is false and this branch is skipped.
        if (currentVersion < 1) {
            Logger.i(TAG, "checkUpdate, ready to update, currentVersion: %s, targetVersion: %s", currentVersion, 1);
            ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleTask(ThreadBiz.BS, "CompMetaInfoUpdater#checkUpdate", () -> update(), delayMillis);
        }
    }

    private void update() {
        Logger.i(TAG, "update, start");
        Collection<LocalComponentInfo> allLocalComps = localCompInfoManager.getAllLocalComps();
        // With nothing to query there is no fetch; the marker is written and committed immediately
        // so the refresh counts as done.
        if (allLocalComps.isEmpty()) {
            Logger.w(TAG, "update, local component is empty!");
            vitaFileManager.getMmkv().putInt(CURRENT_COMP_META_INFO_VERSION, 1).commit();
            return;
        }

        FetchReq fetchReq = new FetchReq();
        for (LocalComponentInfo info : allLocalComps) {
            UpdateComp comp = UpdateComp.fromOnlyName(info.uniqueName);
            fetchReq.getComponents().add(comp);
        }
        // Virtual versions are looked up for the keys of the components added above, so this must
        // run after the loop fills the request.
        fetchReq.setVirtualVersions(virtualVersions.getLocalVirtualVersions(fetchReq.getComponentKeys()));

        Logger.i(TAG, "update, start fetch, fetchReq: %s", fetchReq);
        vitaClient.fetch(fetchReq, (code, resp) -> {
            // A nonzero code or a null response returns before the marker is written, so the next
            // checkUpdate still reads 0 and schedules again.
            if (code != 0 || resp == null) {
                Logger.w(TAG, "update, vita client fetch result code: %s", code);
                return;
            }

            Logger.i(TAG, "update, fetch success, fetchResp: %s", resp);
            List<LocalComponentInfo> toUpdateComps = new ArrayList<>();
            for (RemoteComponentInfo remoteCompInfo : resp.getLatestComponents()) {
                // Null entries and entries with an empty uniqueName are dropped instead of being
                // converted.
                if (remoteCompInfo == null || TextUtils.isEmpty(remoteCompInfo.uniqueName)) {
                    continue;
                }
                toUpdateComps.add(RemoteComponentInfo.toLocalComponentInfo(remoteCompInfo));
            }

            // The store is only touched when at least one usable entry came back, but the marker
            // below is written either way, so a successful empty response still completes the
            // refresh.
            if (!toUpdateComps.isEmpty()) {
                Logger.i(TAG, "update, update local comps, toUpdateComps: %s", JsonUtils.toJson(toUpdateComps));
                localCompInfoManager.updateLocalComps(toUpdateComps);
            }
            vitaFileManager.getMmkv().putInt(CURRENT_COMP_META_INFO_VERSION, 1).commit();
        });
    }
}
