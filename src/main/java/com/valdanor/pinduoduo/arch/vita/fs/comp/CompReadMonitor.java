/*
 * Turns each stage of a component read into a report under a caller-chosen group, plus a verbose
 * log line. The group id is fixed at construction and is the only state. Each CompReadListener
 * callback builds tags keyed by the normalized compId and a type naming the stage, then adds
 * stage-specific tags and sometimes a numeric map. Float maps go in the fourth argument of
 * onReport and the Long map in the fifth. onReadRelease reads the version and file lists from the
 * component, and ReadableVitaCompImpl answers those with "0.0.0" and an empty list once released.
 */
package com.valdanor.pinduoduo.arch.vita.fs.comp;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.V3CompUtils;

import java.util.HashMap;
import java.util.Map;

public class CompReadMonitor implements CompReadListener {

    /**
     * Report group passed to every onReport call made by this listener.
     */
    private final long groupId;
    private static final String TAG = "Vita.ComponentReadMonitor";

    public CompReadMonitor(long reportGroup) {
        this.groupId = reportGroup;
    }

    @Override
    public void onReadBegin(final @NonNull String compId) {
        Map<String, String> tags = new HashMap<>();
        tags.put("compId", CompIdUtils.getCompId(compId));
        tags.put("type", "onReadBegin");
        VitaContext.getVitaReporter()
                .onReport(
                        groupId,
                        tags,
                        null,
                        null,
                        null
                );
        Logger.v(TAG, "onReadBegin, compId: %s", compId);
    }

    @Override
    public void onReadLocalCompExist(@NonNull String compId,
                                     @NonNull String compVersion,
                                     boolean doExtractBackup,
                                     long lockReadCost) {
        Map<String, String> tags = new HashMap<>();
        tags.put("compId", CompIdUtils.getCompId(compId));
        tags.put("type", "onReadLocalCompExist");
        tags.put("compVersion", compVersion);
        tags.put("doExtractBackup", String.valueOf(doExtractBackup));
        // isV3Update records the boolean that V3CompUtils.isCompHitV3 gives for the raw compId,
        // computed on each call.
        tags.put("isV3Update", String.valueOf(V3CompUtils.isCompHitV3(compId)));
        Map<String, Long> widgets = new HashMap<>();
        // The lock wait cost is the only Long widget, which is why it goes in the fifth onReport
        // argument rather than the fourth.
        widgets.put("lockReadCost", lockReadCost);
        VitaContext.getVitaReporter()
                .onReport(
                        groupId,
                        tags,
                        null,
                        null,
                        widgets
                );
        Logger.v(TAG, "onReadLocalCompExist, compId: %s, lockCost: %s",
                compId,
                lockReadCost
        );
    }

    @Override
    public void onReadRelease(@NonNull String compId, @NonNull ReadableVitaComp comp) {
        Map<String, String> tags = new HashMap<>();
        tags.put("compId", CompIdUtils.getCompId(compId));
        tags.put("type", "onReadRelease");
        tags.put("compVersion", comp.getVersion());
        Map<String, Float> widgets = new HashMap<>();
        // compFileCount and readFileRate each call listFiles; ReadableVitaCompImpl serves both
        // from its cache after the first non-empty build.
        widgets.put("compFileCount", (float) comp.listFiles().size());
        widgets.put("readFileCount", (float) comp.getReadFiles().size());
        // Share of listed files that were handed out: 3 read of 12 listed gives 3f / 12 = 0.25.
        // The float cast before dividing avoids integer division truncating to 0.
        widgets.put("readFileRate", (float) comp.getReadFiles().size() / comp.listFiles().size());
        // Milliseconds since the component object was built; both values come from
        // SystemClock.uptimeMillis, so time in deep sleep is not counted.
        widgets.put("lifeTime", (float) (SystemClock.uptimeMillis() - comp.getTimeOfBirth()));
        VitaContext.getVitaReporter()
                .onReport(
                        groupId,
                        tags,
                        null,
                        widgets,
                        null
                );
        Logger.v(TAG, "onReadRelease, compId: %s, readFiles: %s",
                compId,
                comp.getReadFiles().size()
        );
    }

    @Override
    public void onReadValidateFail(@NonNull String compId, @NonNull ReadableVitaComp comp) {
        Map<String, String> tags = new HashMap<>();
        tags.put("compId", CompIdUtils.getCompId(compId));
        tags.put("type", "onReadValidateFail");
        tags.put("compVersion", comp.getVersion());
        tags.put("dirName", comp.getDirName());
        tags.put("mcmGroup", comp.getMcmGroup());
        // independentStore is whatever isIndependentStore returns; in this failure case the size
        // goes only to the log, not the report.
        tags.put("independentStore", String.valueOf(comp.isIndependentStore()));
        VitaContext.getVitaReporter()
                .onReport(
                        groupId,
                        tags,
                        null,
                        null,
                        null
                );
        Logger.v(TAG, "onReadValidateFail, compId: %s, compSize: %s",
                compId,
                comp.getCompSize() / 1024.0f
        );
    }

    @Override
    public void onReadValidatePass(@NonNull String compId, @NonNull ReadableVitaComp comp) {
        Map<String, String> tags = new HashMap<>();
        tags.put("compId", CompIdUtils.getCompId(compId));
        tags.put("type", "onReadValidatePass");
        tags.put("compVersion", comp.getVersion());
        tags.put("dirName", comp.getDirName());
        tags.put("mcmGroup", comp.getMcmGroup());
        tags.put("independentStore", String.valueOf(comp.isIndependentStore()));
        Map<String, Float> widgets = new HashMap<>();
        // The size sum is divided by 1024 and sent as a Float widget: 5120 becomes 5.0.
        widgets.put("compSize", comp.getCompSize() / 1024.0f);
        VitaContext.getVitaReporter()
                .onReport(
                        groupId,
                        tags,
                        null,
                        widgets,
                        null
                );
        Logger.v(TAG, "onReadValidatePass, compId: %s, compSize: %s",
                compId,
                comp.getCompSize() / 1024.0f
        );
    }
}
