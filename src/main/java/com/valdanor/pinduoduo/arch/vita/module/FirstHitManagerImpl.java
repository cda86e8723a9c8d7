/*
 * Reports the first hit of each component id once per process through ApmTool.metricCompFirstHit.
 * Both compFirstHitProcess overloads share the in-memory firstHitCompId set, so an id reported by
 * one is skipped by the other. The list overload runs on a background pool behind the first-hit
 * switch and judges existence by a stored LocalComponentInfo. The name overload maps a name and
 * represent to real component ids, always records that usage, then reports either the web
 * component under its own name or a mapping that yields exactly one id, judging existence by a
 * non-empty filePath.
 */
package com.valdanor.pinduoduo.arch.vita.module;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.vita.CompIndexHelper;
import com.valdanor.pinduoduo.arch.vita.IVitaFileManager;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.inner.CompResourceVisitHelper;
import com.valdanor.pinduoduo.arch.vita.model.LocalComponentInfo;
import com.valdanor.pinduoduo.arch.vita.utils.ABUtils;
import com.valdanor.pinduoduo.arch.vita.utils.ApmTool;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirstHitManagerImpl implements FirstHitManager {
    @NonNull
    private final IVitaFileManager vitaFileManager;
    /**
     * Ids already reported; held only in memory, so a restart allows each id to be reported again.
     */
    @NonNull
    private final Set<String> firstHitCompId = new CopyOnWriteArraySet<>();

    public FirstHitManagerImpl(@NonNull IVitaFileManager vitaFileManager) {
        this.vitaFileManager = vitaFileManager;
    }

    @Override
    public void compFirstHitProcess(@NonNull List<String> compNameList) {
        if (!ABUtils.isCompFirstHitUpdateSwitch()) {
            return;
        }
        ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "FirstHitManagerImpl#compFirstHitProcess", () -> {
            for (String compId : compNameList) {
                if (firstHitCompId.contains(compId)) {
                    continue;
                }
                firstHitCompId.add(compId);

                // Time in ms from the provider's app start time to this hit.
                long startCost = System.currentTimeMillis() - VitaContext.getVitaProvider().appStartTime();
                LocalComponentInfo info = vitaFileManager.getLocalComponent(compId);
                boolean isExist = info != null;
                // A component with no local record is reported as not existing with version
                // "0.0.0".
                String version = isExist ? info.version : "0.0.0";
                ApmTool.metricCompFirstHit(compId, isExist, "", version, startCost, true);
            }
        });
    }

    @Override
    public void compFirstHitProcess(@NonNull String compName, @Nullable String filePath, @Nullable String represent) {
        List<String> compLists = CompIndexHelper.getInstance().findRealNameByCompRepresent(compName, represent);

        // Usage is recorded on every call, before the switch and the duplicate checks below.
        CompResourceVisitHelper.getInstance().updateUsedCompId(compLists, compName);

        // The web component is reported under the name it was hit by, whatever compLists holds,
        // and only when the switch is on; with the switch off it falls through to the mapping rule
        // below.
        if (TextUtils.equals(compName, "com.valdanor.pinduoduo.web") && ABUtils.isCompFirstHitUpdateSwitch()) {
            if (firstHitCompId.contains(compName)) {
                return;
            }
            firstHitCompId.add(compName);

            long startCost = System.currentTimeMillis() - VitaContext.getVitaProvider().appStartTime();
            String version = vitaFileManager.getVersion(compName);
            ApmTool.metricCompFirstHit(compName, !TextUtils.isEmpty(filePath), represent, version, startCost, false);
            return;
        }

        // A null result, no match, or more than one match, such as two real names for one
        // represent, produces no metric.
        if (compLists == null || compLists.size() != 1) {
            return;
        }

        String targetCompName = compLists.get(0);
        if (firstHitCompId.contains(targetCompName)) {
            return;
        }
        firstHitCompId.add(targetCompName);

        long startCost = System.currentTimeMillis() - VitaContext.getVitaProvider().appStartTime();
        String version = vitaFileManager.getVersion(targetCompName);
        ApmTool.metricCompFirstHit(targetCompName, !TextUtils.isEmpty(filePath), represent, version, startCost, false);
    }
}
