/*
 * Keeps the Meco component supplied by VitaManager up to date and lends its on-disk file to the
 * Meco kernel. init stores the component description, registers an app-lifecycle listener and a
 * VitaManager update listener, then schedules a fetch; comp is null until init runs. Each fetch
 * runs 10 seconds after it is posted, and it is put off while the component is locked or the app
 * is in background. A provider's lock blacklists the component and resolves its path, and release
 * undoes both and runs any fetch that was put off. lock is refused while VitaManager reports the
 * component as updating.
 */
package com.valdanor.tormero.app.meco;

import android.text.TextUtils;

import com.android.meco.base.provider.FlatMecoComponentInput;
import com.android.meco.base.provider.MecoComponentInput;
import com.android.meco.base.provider.MecoComponentProvider;
import com.valdanor.core.log.Logger;
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager;
import com.valdanor.pinduoduo.arch.vita.IFetcherListener;
import com.valdanor.pinduoduo.arch.vita.VitaManager;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.lifecycle.AppStateListener;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import garnolix.core.Meco;

public class ReleaseProvider {
    private static final String TAG = "Uno.ReleaseProvider";

    private static final ReleaseProvider instance = new ReleaseProvider();

    private CompRelease comp;
    /**
     * Set when a fetch was skipped or failed while the app was in background; onAppFront uses it
     * to start a new fetch.
     */
    private volatile boolean needFetchMecoComp;
    /**
     * Set when a fetch found the component blacklisted by lock; release runs that fetch once the
     * component is unlocked.
     */
    private volatile boolean updateAfterRelease;
    /**
     * True between VitaManager's start and finish update callbacks for this component; lock
     * refuses while it is set.
     */
    private final AtomicBoolean isVitaUpdating = new AtomicBoolean(false);

    /**
     * 10 * 1000 = 10000 ms, the delay applied to every fetch attempt, including retries after a
     * failure.
     */
    private static final int UPDATE_COMP_DELAY_MILLIS = 10 * 1000;

    private ReleaseProvider() {

    }

    private final AppStateListener lifecycleCallback = new AppStateListener() {
        @Override
        public void onAppFront() {
            // retry a fetch that was skipped while in background
            if (needFetchMecoComp) {
                fetchMecoComp();
                // Clearing the flag after posting is enough, because the posted task runs 10
                // seconds later and sets it again if the app has gone back to background by then.
                needFetchMecoComp = false;
            }
        }

        @Override
        public void onAppBackground() {

        }

        @Override
        public void onAppStart() {

        }

        @Override
        public void onAppExit() {

        }
    };

    private void fetchMecoComp() {
        ThreadHandler backgroundHandler = ThreadPoolDelegate.InstanceHolder.INSTANCE.getBackgroundHandler(ThreadBiz.Meco);
        backgroundHandler.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The blacklist check comes first, so while a provider holds the lock the fetch is
                // resumed by release, not by a return to foreground.
                if (VitaManager.get().getBlacklistComps().contains(comp.getVitaId())) {
                    Logger.i(TAG, "fetchMecoComp: meco in vita black list, try after release");
                    updateAfterRelease = true;
                    return;
                }

                if (!AppLifecycleManager.INSTANCE.isForeground) {
                    Logger.i(TAG, "stop fetch comps: app is not in foreground");
                    needFetchMecoComp = true;
                    return;
                }

                Logger.i(TAG, "begin fetch comps");
                VitaManager.get().fetchLatestComps(Collections.singletonList(comp.getVitaId()), new IFetcherListener() {
                    @Override
                    public void onFetchEnd(String componentId, IFetcherListener.UpdateResult result, String message) {
                        String version = VitaManager.get().getComponentVersion(comp.getVitaId());
                        Logger.i(TAG, "onFetchEnd componentId: %s, result: %s, msg: %s, vitaVersion: %s", componentId, result.name(), message, version);

                        // Cleared for every result, then set again below only when a failure
                        // happens while the app is in background.
                        needFetchMecoComp = false;
                        if (result == IFetcherListener.UpdateResult.FAIL) {
                            Logger.i(TAG, "fetchMecoComp, fetchCompErr: %s", message);
                            // In foreground a failure posts a new fetch at once, so repeated
                            // failures give one attempt about every 10 seconds until one succeeds
                            // or the app leaves the foreground.
                            if (AppLifecycleManager.INSTANCE.isForeground) {
                                fetchMecoComp();
                            } else {
                                needFetchMecoComp = true;
                            }
                        } else if (result == IFetcherListener.UpdateResult.SUCCESS) {
                            // notify downloaded
                            Meco.notifyMecoComponentUpdate();
                        } else {
                            // For any result other than FAIL or SUCCESS, the kernel is notified
                            // only when VitaManager reports a version that is neither empty nor
                            // "0.0.0", the case the log below describes as an existing component.
                            if (!TextUtils.isEmpty(version)) {
                                if (!TextUtils.equals(version, "0.0.0")) {
                                    Logger.i(TAG, "onFetchEnd: component exists in vita, need update");
                                    // notify installed
                                    Meco.notifyMecoComponentUpdate();
                                }
                            }
                        }
                    }
                });
            }
        }, UPDATE_COMP_DELAY_MILLIS);
    }

    public static ReleaseProvider getInstance() {
        return instance;
    }

    public MecoComponentProvider getMecoComponentProvider() {
        // Each call returns a new provider with its own path, but all of them share one
        // VitaManager blacklist entry and the isVitaUpdating flag, so a release by any of them
        // removes that entry.
        return new MecoComponentProvider() {
            // Non-empty only between a successful lock and the next release; it also marks this
            // provider as locked.
            private volatile String path;

            @Override
            public synchronized MecoComponentInput getComponentInput() throws IOException {
                Logger.i(TAG, "getMecoComponentProvider.MecoComponentProvider.getInputStream: comp path %s", path);
                // Returns null rather than throwing when lock has not succeeded, so callers must
                // lock first.
                if (TextUtils.isEmpty(path)) {
                    Logger.i(TAG, "getComponentInput: path is null");
                    return null;
                }
                return new FlatMecoComponentInput(new File(path));
            }

            @Override
            public synchronized long lastModifyTimestamp() {
                if (!TextUtils.isEmpty(path)) {
                    return new File(path).lastModified();
                }

                // 0 stands for no locked component.
                return 0;
            }

            @Override
            public synchronized boolean lock() {
                // A second lock without a release in between is refused, which keeps lock and
                // release paired.
                if (!TextUtils.isEmpty(path)) {
                    Logger.w(TAG, "getMecoComponentProvider.MecoComponentProvider.lock: call release() before lock again");
                    return false;
                }
                if (isVitaUpdating.get()) {
                    Logger.i(TAG, "getMecoComponentProvider.MecoComponentProvider.lock: vita is updating meco comp, wait for update finish");
                    return false;
                }
                // The component is blacklisted before its directory is read, so fetchMecoComp
                // skips it while the kernel reads it; an empty directory removes the entry again,
                // so a failed lock leaves nothing held.
                VitaManager.get().addBlacklistComps(comp.getVitaId());
                Logger.i(TAG, "lock: addBlacklistComps: %s", comp.getVitaId());
                String compDir = VitaManager.get().getComponentDir(comp.getVitaId());
                if (TextUtils.isEmpty(compDir)) {
                    Logger.i(TAG, "lock fail cause vita_id: %s root dir not exist", comp.getVitaId());
                    VitaManager.get().removeBlacklistComps(comp.getVitaId());
                    return false;
                }
                // The component file is the vita name inside the component's vita directory.
                path = new File(compDir, comp.getVitaName()).getAbsolutePath();
                Logger.i(TAG, "getMecoComponentProvider.MecoComponentProvider.lock: get comp path %s", path);
                return true;
            }

            @Override
            public void release(MecoComponentInput input, String checkSum, boolean fromForceUpdate) {
                Logger.i(TAG, "getMecoComponentProvider.MecoComponentProvider.release: comp path %s", path);
                // input may be null, e.g. when getComponentInput returned null; the blacklist
                // entry and the path are cleared either way.
                if (input != null) {
                    input.release();
                }
                VitaManager.get().removeBlacklistComps(comp.getVitaId());
                Logger.i(TAG, "release: removeBlacklistComps: %s", comp.getVitaId());
                path = null;
                // A fetch skipped by the blacklist check runs now, again after the usual 10-second
                // delay.
                if (updateAfterRelease) {
                    Logger.i(TAG, "getMecoComponentProvider.release: update after release");
                    updateAfterRelease = false;
                    fetchMecoComp();
                }
            }

            @Override
            public void deleteVitaComponent(Map<String, String> extra) {

            }
        };
    }

    public void init(CompRelease comp) {
        this.comp = comp;

        // The lifecycle listener lets fetches skipped in background resume on the next return to
        // foreground.
        AppLifecycleManager.INSTANCE.addListener(lifecycleCallback);
        VitaManager.get().addOnCompUpdateListener(new VitaManager.OnCompUpdateListener() {
            @Override
            public void onCompFinishUpdate(List<String> list, boolean b) {
                // Only a finish for this component clears the flag, and only if a start has been
                // seen; finishes for other components are ignored.
                if (isVitaUpdating.get() && list.contains(comp.getVitaId())) {
                    Logger.i(TAG, "onCompFinishUpdate: meco %s", comp.getVitaId());
                    isVitaUpdating.set(false);
                }
            }

            @Override
            public void onCompStartUpdate(Set<String> set, boolean b) {
                // A null set is ignored, leaving the flag unchanged.
                if (set != null && set.contains(comp.getVitaId())) {
                    Logger.i(TAG, "onCompStartUpdate: meco %s", comp.getVitaId());
                    isVitaUpdating.set(true);
                }
            }

            @Override
            public void beforeCompUpdate(String s, String s1, String s2) {

            }

            @Override
            public void onCompUpdated(String s) {

            }
        });

        // The first fetch is scheduled last, after both listeners are in place.
        fetchMecoComp();
    }
}
