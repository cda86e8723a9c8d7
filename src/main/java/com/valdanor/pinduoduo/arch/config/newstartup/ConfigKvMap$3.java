/*
 * Receives a broadcast carrying the boolean extra "check_mmkv_success", which defaults to false
 * when missing, and logs it. It clears the saveFailed flag of the ConfigKvMap given at
 * construction only when that extra is true; a false result never sets the flag.
 */
package com.valdanor.pinduoduo.arch.config.newstartup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valdanor.pinduoduo.arch.config.newstartup.ConfigKvMap;

import app.util.StringHelper;

public class ConfigKvMap$3 extends BroadcastReceiver {
    public final ConfigKvMap kvMap;

    public ConfigKvMap$3(ConfigKvMap configKvMap) {
        this.kvMap = configKvMap;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isSuccess = intent.getBooleanExtra("check_mmkv_success", false);
        StringHelper.logInfoBoolean("registerCheckListener isSuccess: ", isSuccess, "Apollo.ConfigKvMap");
        if (isSuccess) {
            this.kvMap.saveFailed = false;
        }
    }
}
