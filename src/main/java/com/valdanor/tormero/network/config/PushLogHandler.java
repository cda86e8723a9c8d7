/*
 * Push handler that takes Titan push messages, parses the body with Gson into a PushLogModel and
 * hands the result to the listener. A model is kept only if its user id or pdd id matches this
 * device's, and a timestamp already seen makes it a repeat. handleMessage returns false only for a
 * null message or an empty body; any later failure is logged and still returns true.
 */
package com.valdanor.tormero.network.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.valdanor.basiccomponent.titan.push.ITitanPushHandler;
import com.valdanor.basiccomponent.titan.push.TitanPushMessage;
import com.valdanor.tormero.network.model.PushLogModel;
import com.valdanor.pinduoduo.logger.Log;

import h.l.b.d.e.IdGenerator;
import h.l.b.m.b.PushLogTypeToken;
import h.l.b.m.f.PushLogCallbacks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushLogHandler implements ITitanPushHandler {

    public PushLogCallbacks.Listener callback;

    /**
     * Records every accepted message timestamp; entries are never removed, so each timestamp is
     * accepted once for this handler's lifetime.
     */
    public Set<Long> timestamps = Collections.synchronizedSet(new HashSet<Long>());

    @Override
    public boolean handleMessage(TitanPushMessage titanPushMessage) {
        try {
            if (titanPushMessage == null) {
                Log.e("PushLogHandler", "handleMessage titanPushMessage is null");
                return false;
            }
            String msgBody = titanPushMessage.msgBody;
            if (TextUtils.isEmpty(msgBody)) {
                Log.e("PushLogHandler", "handleMessage msgBody is empty");
                return false;
            }

            if (callback != null) {
                // The listener may receive null: on a parse failure, a message for another user,
                // or a repeated timestamp.
                callback.onPushLog(parseMessageForPushLogModel(msgBody));
            }

            Log.i("PushLogHandler", "handleMessage msgBody: " + msgBody);

        } catch (Throwable t) {
            Log.printErrorStackTrace("PushLogHandler", "handleMessage onReceivePushMessage:", t);
        }
        return true;
    }

    public final PushLogModel parseMessageForPushLogModel(String msgBody) {
        if (TextUtils.isEmpty(msgBody)) {
            Log.w("PushLogHandler", "parseMessageForPushLogModel, message is empty");
            return null;
        }

        PushLogModel pushLogModel = null;
        try {
            if (!TextUtils.isEmpty(msgBody)) {
                try {
                    Gson gson = new Gson();
                    pushLogModel = gson.fromJson(msgBody, new PushLogTypeToken(this).getType());
                } catch (Exception ex) {
                    Log.printErrorStackTrace("PushLogHandler", "fromJson", ex);
                }
            }
            if (pushLogModel == null) {
                return null;
            }

            // Rejects only when both ids differ; a match on either the user id or the pdd id is
            // enough.
            if (!TextUtils.equals(pushLogModel.getUserId(), IdGenerator.getUserId()) && !TextUtils.equals(pushLogModel.getPddId(), IdGenerator.getPddId())) {
                return null;
            }

            Long timestamp = pushLogModel.getTimestamp();
            // A message without a timestamp skips the repeat check and is never recorded.
            if (timestamp != null) {
                if (timestamps.contains(timestamp)) {
                    Log.i("PushLogHandler", "getPushLogModel, timestamp:" + timestamp);
                    return null;
                }
                timestamps.add(timestamp);
            }

        } catch (Exception ex) {
            // An exception after parsing still returns whatever model was parsed, unfiltered by
            // the later checks.
            Log.printErrorStackTrace("PushLogHandler", "getPushLogModel:", ex);
        }
        return pushLogModel;
    }
}
