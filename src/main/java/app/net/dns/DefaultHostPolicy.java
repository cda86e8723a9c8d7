/*
 * Abstract base that answers each HostPolicy check permissively: no host is trusted, every host is
 * allowed, none is blocked, no resolver or listener is given, and the policy is enabled.
 * Subclasses must still supply getContext.
 */
package app.net.dns;

import androidx.annotation.Nullable;

import app.iris.util.DnsManager;

public abstract class DefaultHostPolicy implements HostPolicy {

    @Override
    public boolean isTrustedHost(@Nullable String host) {
        return false;
    }

    @Override
    public boolean allowHost(@Nullable String host) {
        return true;
    }

    @Override
    public boolean blockHost(@Nullable String host) {
        return false;
    }

    @Nullable
    @Override
    public HostResolver getResolver() {
        return null;
    }

    @Nullable
    @Override
    public DnsManager.DnsResult getListener() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
