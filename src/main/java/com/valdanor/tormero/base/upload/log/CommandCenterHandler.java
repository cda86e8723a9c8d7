/*
 * Receives push messages and hands those of biz type 180001 to the command receiver that the first
 * constructor call installs in the shared CommandCenter. The constructor does the one-time setup;
 * handleMessage then reads the installed pair, compares its integer with the message's bizType and
 * passes body and type on.
 */
package com.valdanor.tormero.base.upload.log;

import android.util.Pair;

import com.valdanor.basiccomponent.titan.push.ITitanPushHandler;
import com.valdanor.basiccomponent.titan.push.TitanPushMessage;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.commandcenter.CommandCenter;
import com.valdanor.pinduoduo.commandcenter.CommandReceiver;
import com.valdanor.pinduoduo.commandcenter.RemoteCommandProvider;
import com.valdanor.pinduoduo.titan_annotations.TitanHandler;
import com.valdanor.pinduoduo.titan_annotations.TitanPushProcess;

import java.util.concurrent.atomic.AtomicBoolean;

@TitanHandler(biztypes = {180001}, pushMsgReceiveProc = TitanPushProcess.MAIN, pushProcBackUp = true)
public class CommandCenterHandler implements ITitanPushHandler {
    public static final Object lock = new Object();
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    public CommandCenterHandler() {
        // Double-checked: the outer read skips the lock once setup is done, and the inner read
        // stops a thread that waited on the lock from installing a second time.
        if (!initialized.get()) {
            synchronized (lock) {
                if (!initialized.get()) {
                    CommandCenter commandCenter = CommandCenter.getInstance();
                    CommandCenter.TYPE_USER_DEFINED = 180001;
                    commandCenter.callback = Pair.create(180001, new CommandReceiver(commandCenter));
                    // Set last, so any thread that sees true also sees the callback assigned
                    // above.
                    initialized.set(true);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(TitanPushMessage msg) {
        if (null == msg) {
            // A null message counts as handled.
            return true;
        }

        Pair<Integer, RemoteCommandProvider.Callback2> callback = CommandCenter.getInstance().callback;
        if (callback.first == msg.bizType) {
            if (callback.second != null) {
                Logger.i("CommandCenter.CommandCenterHandler", "Receive CommandCenter push message. %s", msg.msgBody);
                callback.second.onCommandReceived(msg.msgBody, msg.bizType);
            }
            // Returns true for a matching type even when no receiver is set.
            return true;
        }
        return false;
    }
}
