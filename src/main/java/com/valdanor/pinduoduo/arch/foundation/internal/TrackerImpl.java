/*
 * Routes error-tracking events to a pluggable InnerTracker. A caller takes a Builder from
 * newBuilder, fills in module, error code, message, url, server ip and extra pairs, and fire
 * passes them to track. track forwards them to whatever InnerTracker setImpl last installed, and
 * drops them while none has been set. Each builder fires once; after fire, every setter and a
 * second fire throw IllegalStateException.
 */
package com.valdanor.pinduoduo.arch.foundation.internal;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.foundation.ITracker;
import com.valdanor.pinduoduo.arch.foundation.util.Objects;

import java.util.HashMap;
import java.util.Map;

public class TrackerImpl implements ITracker {

    /**
     * Null until setImpl runs; track copies it into a local so the null check and the call use the
     * same instance.
     */
    public InnerTracker inner;

    @Override
    public IBuilder newBuilder() {
        return new Builder(this);
    }

    @Override
    public synchronized ITracker setImpl(InnerTracker tracker) {
        this.inner = Objects.requireNonNull(tracker, "tracker == null");
        return this;
    }

    @Override
    public void track(int module, int errorCode, @Nullable String errorMsg, @Nullable String url, @Nullable String serverIp, Map<String, String> extra) {
        // extra is checked before looking at the inner tracker, so a null map is rejected even
        // when events would be dropped.
        Objects.requireNonNull(extra, "extra == null");
        InnerTracker inner = this.inner;
        if (inner != null) {
            inner.doTrack(module, errorCode, errorMsg, url, serverIp, extra);
        }
    }

    /**
     * Sends to the ITracker given to its constructor, which need not be the enclosing instance;
     * unset fields stay at their defaults (module and errorCode 0, strings null).
     */
    public class Builder implements IBuilder {
        public final ITracker tracker;

        public int module;
        public int errorCode;
        public String url;
        public String errorMsg;
        public String serverIp;

        /**
         * Passed to track by reference; later puts on this builder are blocked by closed.
         */
        public final Map<String, String> extra = new HashMap<>();

        public boolean closed = false;

        public Builder(ITracker tracker) {
            this.tracker = tracker;
        }

        private void ensureOpen() {
            if (closed) {
                throw new IllegalStateException("Already closed.");
            }
        }


        @Override
        public Builder module(int module) {
            ensureOpen();
            this.module = module;
            return this;
        }

        @Override
        public Builder errorCode(int errorCode) {
            ensureOpen();
            this.errorCode = errorCode;
            return this;
        }

        @Override
        public Builder put(String key, String value) {
            ensureOpen();
            // A repeated key overwrites the earlier value.
            extra.put(key, value);
            return this;
        }

        @Override
        public Builder putAll(Map<String, String> extra) {
            ensureOpen();
            // Copies the argument's entries into this builder's map, replacing values for keys
            // already present.
            this.extra.putAll(Objects.requireNonNull(extra, "extra == null"));
            return this;
        }

        @Override
        public IBuilder url(String url) {
            ensureOpen();
            this.url = url;
            return this;
        }

        @Override
        public IBuilder errorMsg(String errorMsg) {
            ensureOpen();
            this.errorMsg = errorMsg;
            return this;
        }

        @Override
        public IBuilder serverIp(String serverIp) {
            ensureOpen();
            this.serverIp = serverIp;
            return this;
        }

        @Override
        public void fire() {
            ensureOpen();
            // Set before tracking, so if track throws, the builder still cannot be fired again.
            closed = true;
            tracker.track(module, errorCode, errorMsg, url, serverIp, extra);
        }
    }
}
