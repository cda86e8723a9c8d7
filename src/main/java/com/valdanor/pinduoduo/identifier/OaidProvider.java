/*
 * Shared base for OAID suppliers: subclasses fetch the OAID on a worker thread, store it in oaid,
 * pass it to saveOaid, then set fetched. saveOaid writes the value to the "identifier" MMKV module
 * and, outside the Titan process, broadcasts message_oaid_complete at most once per day for an
 * unchanged value.
 */
package com.valdanor.pinduoduo.identifier;

import android.text.TextUtils;

import com.valdanor.pinduoduo.oaid.interfaces.message.Message0;
import com.valdanor.pinduoduo.oaid.interfaces.mmkv.IMMKV;
import com.valdanor.pinduoduo.oaid.proxy.DateUtils;
import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.oaid.proxy.MMKVCompat;
import com.valdanor.pinduoduo.oaid.proxy.MessageCenter;
import com.valdanor.pinduoduo.oaid.proxy.RuntimeInfo;
import com.valdanor.pinduoduo.oaid.proxy.TimeStamp;

public abstract class OaidProvider implements OaidSupplier {
    /**
     * Set by worker threads after each attempt, success or failure; volatile so other threads see
     * the update.
     */
    public volatile boolean fetched;
    public String oaid;

    public void saveOaid(String value) {
        if (!TextUtils.isEmpty(value)) {
            IMMKV module = MMKVCompat.module("identifier", true);
            // In the Titan process only the value is written: no timestamp and no message, so the
            // daily check below is not refreshed there.
            if (RuntimeInfo.instance().isTitanProcess()) {
                module.putString("OAID", value);
                Logger.i("Identifier", "get oaid not from main\uff0c oaid: %s", value);
            } else {
                String lastOaid = module.getString("OAID");
                long lastTime = module.getLong("OAID_update", 0);
                long timeStamp = TimeStamp.instance().getRealLocalTimeV2();
                // Example: if "abc" was saved at 09:00 and "abc" arrives again at 15:00 the same
                // day, nothing is written or sent; the next day, or a different value, rewrites
                // both keys and notifies. A missing timestamp reads as 0.
                if (value.equals(lastOaid) && DateUtils.instance().isSameDay(lastTime, timeStamp)) {
                    Logger.i("Identifier", "skip notify %s, value: %s", "OAID", value);
                } else {
                    module.putString("OAID", value);
                    module.putLong("OAID_update", timeStamp);

                    Message0 message0 = new Message0("message_oaid_complete");
                    MessageCenter.instance().send(message0, true);
                    Logger.i("Identifier", "notify %s complete, value: %s", "OAID", value);

                }
            }
        }

    }
}
