/*
 * Handles the response to a check-update request. A successful, signature-verified body is parsed
 * for its cv, which is posted with the request source as message 1001 to the trigger's handler.
 * Network errors, verification failures, empty bodies and responses without a cv each end in one
 * check_failure dispatch.
 */
package com.valdanor.pinduoduo.config.update;

import android.os.Message;
import android.util.Pair;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.config.dispatch.CvvChangeDispatcher;
import com.valdanor.pinduoduo.apollo.task.GsonUtil;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.exception.FrozenUpgradeException;
import com.valdanor.pinduoduo.arch.config.logic.MTrigger;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import app.obtedor.util.PapmUtils;
import app.util.StringHelper;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CheckUpdateCallback implements QuickCall.Callback2<ResponseBody> {
    public final MTrigger trigger;
    public final String source;

    public CheckUpdateCallback(MTrigger trigger, String source) {
        this.trigger = trigger;
        this.source = source;
    }

    @Override
    public void onFailure(IOException io) {
        String msg = "MTrigger checkUpdate fail. " + io.getMessage();
        Logger.e("Apollo.MTrigger", msg);
        // Only a FrozenUpgradeException carrying SignVerifyFailure is reported as an error code;
        // other failures are only logged before the dispatch.
        if (io instanceof FrozenUpgradeException) {
            FrozenUpgradeException exception = (FrozenUpgradeException) io;
            if (exception.errorCode == ErrorCode.SignVerifyFailure) {
                PapmUtils.reportErrorCode(ErrorCode.CheckUpdateFailure.code, "Sign verify failure", null, null);
            }
        }
        CvvChangeDispatcher.getInstance().dispatchCheckUpdate("check_failure", null);
    }

    @Override
    public void onResponse(QuickResponse<ResponseBody> response) {
        boolean successfulRequest = false;
        // The do/while(false) acts as a breakable block: each break skips the send and falls
        // through to the failure dispatch below.
        do {
            if (response == null || !response.isSuccessful()) {
                break;
            }
            Response rawResponse = response.raw;
            ResponseBody body = response.body;
            if (body == null) {
                break;
            }
            byte[] content;
            try {
                // An OkHttp body can be read only once, so the same bytes go to signature
                // verification and then to JSON parsing. An IOException from either the read or
                // the verification goes through onFailure and returns here, so check_failure is
                // dispatched only once.
                content = body.bytes();

                Pair<Response, byte[]> rawResponseAndContent = Pair.create(rawResponse, content);
                PapmUtils.verifyConfigSignature(rawResponseAndContent);

            } catch (IOException e) {
                onFailure(e);
                return;
            }

            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String jsonContent = new String(content);
            MTrigger.FetchCvResp result = GsonUtil.fromJson(jsonContent, MTrigger.FetchCvResp.class);
            if (result == null || result.cv == null) {
                break;
            }
            StringHelper.logBuilderTo(StringHelper.builderFrom("checkUpdate result: "), result.cv, "Apollo.MTrigger");
            Message message = trigger.triggerSupplier.get().obtainMessage(1001);
            message.obj = Pair.create(result.cv, source);
            // An arg1 of 0 tells CvMessageHandler not to dispatch not_update when the cv turns out
            // not to be upgradeable.
            message.arg1 = 0;
            trigger.triggerSupplier.get().handler.sendMessage(message);
            successfulRequest = true;
        } while (false);
        if (!successfulRequest) {
            String msg = "checkUpdate fail. " + (response != null && response.raw != null ? response.raw.toString() : " empty response");
            Logger.i("Apollo.MTrigger", msg);
            CvvChangeDispatcher.getInstance().dispatchCheckUpdate("check_failure", null);
        }
    }
}
