/*
 * Chooses one of two OAID paths at init: for debug builds or when the ab_hw_oaid_new_method_5150
 * flag is on (default true) it queues HmsAdIdTask; otherwise it binds the OpenIDs service named on
 * the intent, whose HmsServiceConnection queues HmsOaidTask once connected. Either task fills
 * oaid, which getOaid returns, and sets fetched.
 */
package com.valdanor.pinduoduo.identifier.huawei;

import android.content.Context;
import android.content.Intent;

import com.valdanor.pinduoduo.oaid.proxy.AppBuildInfo;
import com.valdanor.pinduoduo.oaid.proxy.DeprecatedAb;
import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.oaid.proxy.ThreadPool;
import com.valdanor.pinduoduo.identifier.OaidProvider;
import com.valdanor.pinduoduo.identifier.OaidSupplier;

public class HmsOaidProvider extends OaidProvider implements OaidSupplier {

    @Override
    public String getOaid() {
        return super.oaid;
    }

    @Override
    public void init(Context context) {
        boolean isOpenAdId = DeprecatedAb.instance().isFlowControl("ab_hw_oaid_new_method_5150", true);
        if (AppBuildInfo.instance().isDEBUG() || isOpenAdId) {
            ThreadPool.instance().computeTask("hw_oaid", new HmsAdIdTask(this, context));
        } else {
            Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
            intent.setPackage("com.huawei.hwid");
            try {
                // If binding throws, no task ever runs and fetched stays false.
                context.bindService(intent, new HmsServiceConnection(this), Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                Logger.e("Identifier", e);
            }
        }
    }
}
