/*
 * Per-host rules: whether a host is trusted, allowed or blocked, plus an optional resolver,
 * context and listener and an on/off switch.
 */
package app.net.dns;

import android.content.Context;

import androidx.annotation.Nullable;

import app.iris.util.DnsManager;

public interface HostPolicy {

    boolean isTrustedHost(@Nullable String host);

    boolean allowHost(@Nullable String host);

    boolean blockHost(@Nullable String host);

    @Nullable
    HostResolver getResolver();

    @Nullable
    Context getContext();

    @Nullable
    DnsManager.DnsResult getListener();

    boolean isEnabled();

}
