/*
 * Answers host config queries from app state: the agreement flag is read from KvStore and is false
 * when unset, and each log goes to Logger.i with level used as the tag.
 */
package app.common;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import sdk.host.config.HostConfig;

public final class JsResponder implements HostConfig {

    @Override
    public boolean isUserProtocolAgreed() {
        return KvStore.getBoolean("KV_USER_PROTOCOL_AGREE", false);
    }

    @Override
    public void log(String level, @Nullable String message) {
        Logger.i(level, message);
    }

}
