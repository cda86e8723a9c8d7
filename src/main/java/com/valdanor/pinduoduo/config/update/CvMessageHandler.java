/*
 * Runs as the callback of a handler and acts on a cv announced in message 1001 as a (cv, source)
 * pair. Under the fetcher's monitor it asks ConfigUpdateFetcher.isUpgradeable about the cv. If the
 * cv is not upgradeable, it marks the config as up to date. Otherwise it announces the cv change
 * against the local cv, marks the config as stale and queues a CvProcessTask on the fetcher's
 * executor. Messages with another code, or with a payload of other types, are ignored.
 */
package com.valdanor.pinduoduo.config.update;

import android.os.Message;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.config.dispatch.CvvChangeDispatcher;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.task.ConfigUpdateStatus;
import com.valdanor.pinduoduo.apollo.task.ProcessUtils;
import com.valdanor.pinduoduo.apollo.cost.CvInfo;
import com.valdanor.pinduoduo.e.a.localcache.LocalConfigFile;
import com.valdanor.pinduoduo.arch.config.internal.util.UpdateToDate;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;

import java.security.Key;

public class CvMessageHandler implements ThreadHandler.MessageCallback {

    public CvMessageHandler(CvPreProcessorSupplier supplier) {

    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 1001:
                if (msg.obj instanceof Pair) {
                    Pair cvInfo = (Pair) msg.obj;
                    if (cvInfo.first instanceof String && cvInfo.second instanceof String) {
                        String cv = (String) cvInfo.first;
                        String source = (String) cvInfo.second;

                        // lazily create the fetcher singleton
                        if (ConfigUpdateFetcher.sInstance == null) {
                            synchronized (ConfigUpdateFetcher.class) {
                                if (ConfigUpdateFetcher.sInstance == null) {
                                    ConfigUpdateFetcher.sInstance = new ConfigUpdateFetcher();
                                }
                            }
                        }
                        ConfigUpdateFetcher fetcher = ConfigUpdateFetcher.sInstance;
                        Pair<String, String> pair = Pair.create(cv, source);
                        // CheckUpdateCallback sends arg1 0, so not_update is dispatched only for
                        // senders that set arg1 to 1.
                        boolean reportNotUpdate = msg.arg1 == 1;
                        // The upgrade decision and the enqueue happen under the fetcher's monitor,
                        // so they do not interleave with other code synchronized on the same
                        // fetcher.
                        synchronized (fetcher) {
                            // reading the key makes sure KeyHolder is initialized
                            Key key = ConfigUtils.aesKey;
                            // A fetch may be queued only in the main process or the process that
                            // ProcessUtils.isTitanProcess marks. In any other process the cv is
                            // logged and dropped, and the up-to-date flags stay unchanged.
                            if (!ProcessUtils.isMainProcess && !ProcessUtils.isTitanProcess) {
                                Logger.e("Apollo.MFetcher", "not support to enqueue in non-Main process or non-longLink process");
                            } else {
                                String newCv = pair.first;
                                Logger.d("Apollo.MFetcher", "[MFetcher] Try to enqueue IncomingCv: " + newCv);
                                String localCv = LocalConfigFile.getInstance().getLocalConfigVer().cv;
                                if (!fetcher.isUpgradeable(newCv)) {
                                    Logger.d("Apollo.MFetcher", "IncomingCv isn't upgradeable. newCv %s, localCv: %s", newCv, localCv);
                                    // Both the data_update_status store and UpdateToDate for
                                    // "config" are set, so readers of either one see the config as
                                    // current.
                                    ConfigUpdateStatus.getInstance().setConfigUpToDate(true);
                                    UpdateToDate.getInstance("config").setUpdated(true);
                                    if (reportNotUpdate) {
                                        CvvChangeDispatcher.getInstance().dispatchCheckUpdate("not_update", null);
                                    }
                                } else {
                                    Logger.d("Apollo.MFetcher", "Perceive new upgradable IncomingCv: " + newCv);
                                    CvvChangeDispatcher.getInstance()
                                            .dispatchCvvChange(new CvInfo(newCv), new CvInfo(localCv));
                                    ConfigUpdateStatus.getInstance().setConfigUpToDate(false);
                                    fetcher.fetchExecutor.clear();
                                    // CvProcessTask checks isUpgradeable again when it runs,
                                    // because the local version can change while the task waits in
                                    // the queue.
                                    fetcher.fetchExecutor.post("RemoteConfig#MFetcher", new CvProcessTask(fetcher, pair));
                                }
                            }
                        }
                    }
                }
            default:
                break;
        }
    }
}
