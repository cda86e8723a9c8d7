package sdk.host.config;

import androidx.annotation.Nullable;

/**
 * What an embedded module asks of the host app.
 */
public interface HostConfig {
    /** Whether the user has agreed to the user protocol. */
    boolean isUserProtocolAgreed();

    /**
     * The level is a plain string, and the message may be null.
     */
    void log(String level, @Nullable String message);
}
