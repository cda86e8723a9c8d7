/*
 * Lazily built singleton holding the names of Titan inner messages that
 * NetLogRecordUtils.recordTitanInnerInfo skips. The set is read once, when the instance is built:
 * a JSON array from the configuration key, or the built-in list when the key has no value. The
 * nested holder class creates the instance on the first getInstance call.
 */
package com.valdanor.basiccomponent.titan.service;

import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NetLogRecordConfig {
    private static final String TAG = "NetLog.TitanRecordConfig";
    private static final String PROCESS_INNER_CONFIG_KEY = "net_logger.titaninner";
    /**
     * Copy-on-write set, read by the record utilities and filled only in the constructor.
     */
    private Set<String> processInnerSet;

    public static NetLogRecordConfig getInstance() {
        return SingletonHolder.instance;
    }

    public Set<String> getProcessInnerSet() {
        return processInnerSet;
    }

    private NetLogRecordConfig() {
        processInnerSet = new CopyOnWriteArraySet<>();

        String defaultInnerProcessListStr =
                "[\n"
                        + "    \"NtfDataLiteAck\",\"MLiteAck\", \"MNotifyAck\", \"NotifyInnerAck\", \"MNotifyInnerAck\", \"SvrPong\", \"MSyncAck\", \"Ack\"\n"
                        + "]";

        List<String> processInnerList =
                JsonUtils.fromJson(Configuration.getInstance().getConfiguration(PROCESS_INNER_CONFIG_KEY, defaultInnerProcessListStr), List.class);
        Logger.i(TAG, "get processInnerList: %s", processInnerList);
        // If the JSON cannot be turned into a list, the set stays empty and no inner message is
        // skipped.
        if (processInnerList != null) {
            processInnerSet.addAll(processInnerList);
        }
    }

    public static class SingletonHolder {
        private static final NetLogRecordConfig instance = new NetLogRecordConfig();

        private SingletonHolder() {}
    }
}
